/*
 * Holds one income entry: when it was recorded, the paid and reward amounts, and the paying user's
 * avatar, age, nickname, username and sex code. There are no setters or constructor, so the fields
 * are filled only by reflection.
 */
package com.zenvenor.finddoctor.bean;

/**
 * 一条收益记录：付费问诊的患者和金额（分）
 */
public class IncomeRecordBean {

    private String recordTime;
    /**
     * A long count of the smallest money unit. Tool.MoneyFormate takes a String, so pass
     * String.valueOf(money) to show it.
     */
    private long money;
    private long rewardMoney;
    private String avatar;
    private String age;
    private String nick_name;
    private String username;
    /** 1 男，2 女，其他 保密 */
    private int sex;

    public String getRecordTime() {
        return recordTime;
    }

    public long getMoney() {
        return money;
    }

    public long getRewardMoney() {
        return rewardMoney;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAge() {
        return age;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getUsername() {
        return username;
    }

    public int getSex() {
        return sex;
    }
}
