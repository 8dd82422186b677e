/*
 * Serializable record of one patient of a doctor, with getters only, so it can be passed whole in
 * an intent extra.
 */
package com.zenvenor.finddoctor.bean;

import java.io.Serializable;

/**
 * 医生的患者：id 是患者的 id，mineOrderCount 在该医生处的问诊数，consumeMoney 消费（分），isNotDirect 直通车申请状态
 */
public class DoctorPatientsBean implements Serializable {

    private String id;
    private String avatar;
    private String name;
    private String mobile;
    private String age;
    private String sex;
    private String createTime;
    /**
     * Count and money are strings and must be parsed before any arithmetic; Integer.parseInt on
     * null throws rather than giving zero.
     */
    private String mineOrderCount;
    private String consumeMoney;
    private String isNotDirect;

    public String getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getMineOrderCount() {
        return mineOrderCount;
    }

    public String getConsumeMoney() {
        return consumeMoney;
    }

    public String getIsNotDirect() {
        return isNotDirect;
    }
}
