/*
 * Inherits every doctor field from MainPageListItem and adds two string codes. Tool.getCheckStatus
 * turns checkStatus into display text.
 */
package com.zenvenor.finddoctor.bean;

/**
 * 我的医生：列表里的医生，加上关系类型（30 关注，31 直通医生）和直通申请的状态
 */
public class MyDoctorBean extends MainPageListItem {

    private String type;
    private String checkStatus;

    public String getType() {
        return type;
    }

    public String getCheckStatus() {
        return checkStatus;
    }
}
