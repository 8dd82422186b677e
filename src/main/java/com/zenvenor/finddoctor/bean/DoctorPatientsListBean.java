/*
 * Wrapper for a list of patients; data is returned as stored, with no empty-list default.
 */
package com.zenvenor.finddoctor.bean;

import java.util.List;

/**
 * 医生的患者列表
 */
public class DoctorPatientsListBean {

    private List<DoctorPatientsBean> data;

    public List<DoctorPatientsBean> getData() {
        return data;
    }
}
