/*
 * Holds the doctor shown on a video profile: profile strings, the fan and like counts as text, and
 * the follow flag. Only the follow flag has a setter, so a screen can flip it locally after a
 * follow or unfollow while every other field stays as loaded.
 */
package com.zenvenor.finddoctor.bean;

/** 医生视频主页上的医生：资料、粉丝数、获赞数，以及我是否关注了他（isNotFllow 为 "0" 表示未关注） */
public class VideoDoctorInfoBean {

    private String userId;
    private String name;
    private String avatar;
    private String mobile;
    private String onlineStatus;
    private String specialty;
    private String areaName;
    private String address;
    /**
     * The fan and like counts arrive as strings, so parse them before doing arithmetic on them.
     */
    private String fllowCount;
    private String thumbsCount;
    private String isNotFllow;

    public String getUserId() { return userId; }
    public String getName() { return name; }
    public String getAvatar() { return avatar; }
    public String getMobile() { return mobile; }
    public String getOnlineStatus() { return onlineStatus; }
    public String getSpecialty() { return specialty; }
    public String getAreaName() { return areaName; }
    public String getAddress() { return address; }
    public String getFllowCount() { return fllowCount; }
    public String getThumbsCount() { return thumbsCount; }
    public String getIsNotFllow() { return isNotFllow; }
    public void setIsNotFllow(String isNotFllow) { this.isNotFllow = isNotFllow; }
}
