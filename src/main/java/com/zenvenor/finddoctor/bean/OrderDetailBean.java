/*
 * Extends an order list row with the patient's name, mobile and avatar, the other party's profile
 * fields, and payment details. Everything is kept as strings for the Tool formatters.
 */
package com.zenvenor.finddoctor.bean;

/**
 * 问诊订单详情：在列表项之外，member 开头的是患者，nickName、avatar、online 是医生，age、sex 是对方的
 */
public class OrderDetailBean extends OrderItemBean {

    private String memberName;
    private String memberMobile;
    private String memberAvatar;
    private String nickName;
    private String avatar;
    private String age;
    /**
     * Tool.getSex maps "1" and "2" to labels and leaves any other value blank.
     */
    private String sex;
    private String online;
    private String useScoreMoney;
    /**
     * Tool.getPayType maps "3" and "4" to names; any other value, null included, gets the
     * placeholder text.
     */
    private String payType;

    public String getMemberName() {
        return memberName;
    }

    public String getMemberMobile() {
        return memberMobile;
    }

    public String getMemberAvatar() {
        return memberAvatar;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    public String getOnline() {
        return online;
    }

    public String getUseScoreMoney() {
        return useScoreMoney;
    }

    public String getPayType() {
        return payType;
    }
}
