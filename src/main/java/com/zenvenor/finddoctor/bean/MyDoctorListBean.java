/*
 * Holds one page of MyDoctorBean items and the total page count used to stop paging.
 */
package com.zenvenor.finddoctor.bean;

import java.util.List;

/**
 * 我的医生，一页
 */
public class MyDoctorListBean {

    private int pageCount;
    private List<MyDoctorBean> data;

    public int getPageCount() {
        return pageCount;
    }

    public List<MyDoctorBean> getData() {
        return data;
    }
}
