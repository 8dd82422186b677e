/*
 * Read-only doctor profile except for isDirect and isNotCollect. These are the only fields with
 * setters, so they are the only two a screen can change in place after the profile is built.
 */
package com.zenvenor.finddoctor.bean;

/**
 * 医生主页的信息；isDirect 直通医生状态（0 无，1 申请中，2 已同意，3 未同意），isNotCollect 为 2 时已关注
 */
public class DoctorInfoBean {

    private String nickName;
    private String name;
    private String mobile;
    private String avatar;
    private String title;
    private String specialty;
    private String description;
    private String age;
    private String online;
    /**
     * The three counters are ints and default to 0; the other fields, including age, online and
     * the coordinates, are strings.
     */
    private int orderCount;
    private int commentCount;
    private int goodNumber;
    /**
     * Status codes are strings, so compare them as text, for example
     * "2".equals(getIsNotCollect()).
     */
    private String isDirect;
    private String isNotCollect;
    private String latitude;
    private String longitude;
    private String address;

    public String getNickName() { return nickName; }
    public String getName() { return name; }
    public String getMobile() { return mobile; }
    public String getAvatar() { return avatar; }
    public String getTitle() { return title; }
    public String getSpecialty() { return specialty; }
    public String getDescription() { return description; }
    public String getAge() { return age; }
    public String getOnline() { return online; }
    public int getOrderCount() { return orderCount; }
    public int getCommentCount() { return commentCount; }
    public int getGoodNumber() { return goodNumber; }
    public String getIsDirect() { return isDirect; }
    public void setIsDirect(String isDirect) { this.isDirect = isDirect; }
    public String getIsNotCollect() { return isNotCollect; }
    public void setIsNotCollect(String isNotCollect) { this.isNotCollect = isNotCollect; }
    public String getLatitude() { return latitude; }
    public String getLongitude() { return longitude; }
    public String getAddress() { return address; }
}
