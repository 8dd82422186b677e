/*
 * Serializable record of one order's comment, read from an intent extra and shown field by field
 * in OrderCommentDetailActivity; every field is a string with a getter only.
 */
package com.zenvenor.finddoctor.bean;

import java.io.Serializable;

/**
 * 已完成订单的评价：nickName、username、avatar 是评价的患者，带 s 的和 targetName 是医生，id 是医生的 id；commentStatus 0 未评价，1 已评价
 */
public class CommentOrderBean implements Serializable {

    private String id;
    private String orderId;
    private String orderCode;
    private String commentStatus;
    private String commentContent;
    /**
     * The detail screen compares this to the string "1"; any other value reads as unsatisfied.
     */
    private String commentStar;
    /**
     * Shown by the detail screen as stored, without reformatting.
     */
    private String createTime;
    private String nickName;
    private String username;
    private String avatar;
    /**
     * The detail screen shows nickNames and falls back to usernames when it is empty.
     */
    private String nickNames;
    private String usernames;
    private String avatars;
    private String ages;
    private String online;
    /**
     * Kept as a string and formatted by Tool.MoneyFormate for display.
     */
    private String inquiryMoney;
    private String targetName;

    public String getId() {
        return id;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getCommentStatus() {
        return commentStatus;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getCommentStar() {
        return commentStar;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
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

    public String getOnline() {
        return online;
    }

    public String getInquiryMoney() {
        return inquiryMoney;
    }

    public String getTargetName() {
        return targetName;
    }
}
