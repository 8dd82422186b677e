/*
 * Holds one doctor row for the search and list screens: identity, profile text, counts and online
 * state. The fields are read-only, and most are strings even when numeric, so formatting is left
 * to Tool helpers.
 */
package com.zenvenor.finddoctor.bean;

/**
 * 列表里的一位医生：id 为医生编号，userId 为医生的用户 id；distance 单位米
 */
public class MainPageListItem {

    private String id;
    private String userId;
    private String avatar;
    private String name;
    private String age;
    private int goodNumber;
    private int inquiryNumber;
    private String specialty;
    private String address;
    /**
     * Holds meters as text. Tool.getDistance shows 850.4 as "850m" and 2345 as "2.3km", and
     * returns an empty string when the value does not parse.
     */
    private String distance;
    /**
     * Tool.getOnOffLine treats only the exact string "true" as online; anything else, null
     * included, shows offline.
     */
    private String online;

    public String getId() { return id; }
    public String getUserId() { return userId; }
    public String getAvatar() { return avatar; }
    public String getName() { return name; }
    public String getAge() { return age; }
    public int getGoodNumber() { return goodNumber; }
    public int getInquiryNumber() { return inquiryNumber; }
    public String getSpecialty() { return specialty; }
    public String getAddress() { return address; }
    public String getDistance() { return distance; }
    public String getOnline() { return online; }
}
