/*
 * Holds one consultation order row as strings: the ids of the order, doctor and member, the other
 * party's profile, status codes, money and times. The status, money and time fields are meant for
 * Tool.getStatus, Tool.getPrice and Tool.getTime, which turn the raw codes into labels, yuan and a
 * countdown.
 */
package com.zenvenor.finddoctor.bean;

/**
 * 问诊订单列表的一项；带 s 的字段是对方（患者看到医生，医生看到患者）的资料，userMemberId 是对方的聊天账号
 */
public class OrderItemBean {

    private String id;
    private String orderCode;
    private String doctorId;
    private String doctorName;
    private String memberId;
    private String userMemberId;
    private String nickNames;
    private String usernames;
    private String avatars;
    private String ages;
    private String sexs;
    /**
     * Compared against "true" by Tool.getOnOffLine; any other value shows offline.
     */
    private String onlines;
    /**
     * Tool.getStatus maps "-2" through "6" to labels. Any other value, null included, yields an
     * empty label.
     */
    private String orderStatus;
    private String commentStatus;
    /**
     * Holds the amount in the smallest unit, as text. Tool.getPrice shows "1250" as "12.50" and an
     * empty value as "0.00".
     */
    private String orderMoney;
    private String payMoney;
    /**
     * Tool.getTime parses this as yyyy-MM-dd HH:mm:ss and counts down 24 hours from it. A null or
     * unparseable value gives 0 remaining.
     */
    private String payTime;
    private String createTime;

    public String getId() {
        return id;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getUserMemberId() {
        return userMemberId;
    }

    public String getNickNames() {
        return nickNames;
    }

    public String getUsernames() {
        return usernames;
    }

    public String getAvatars() {
        return avatars;
    }

    public String getAges() {
        return ages;
    }

    public String getSexs() {
        return sexs;
    }

    public String getOnlines() {
        return onlines;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getCommentStatus() {
        return commentStatus;
    }

    public String getOrderMoney() {
        return orderMoney;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getCreateTime() {
        return createTime;
    }
}
