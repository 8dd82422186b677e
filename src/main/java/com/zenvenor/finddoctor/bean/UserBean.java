/*
 * Maps the logged-in user's profile to the xUtils table user, one column per field.
 * SqlUtil.getUser reads it back with findFirst, so the screens see whichever row comes first.
 * Unlike the response beans, every column has a getter and a setter, so code can build or edit the
 * user before writing it. type and nameVerified are int codes; the other fields are strings,
 * including sex and birthday.
 */
package com.zenvenor.finddoctor.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 当前登录用户，保存在 SqlUtil.db 的 user 表
 */
@Table(name = "user")
public class UserBean {

    /**
     * The primary key is supplied by the app, not generated, so the id must be set before saving.
     * Saving with an existing id addresses that same row.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private String id;
    @Column(name = "ownerId")
    private String ownerId;
    /** 1 医生，3 患者 */
    @Column(name = "type")
    private int type;
    /** 实名认证状态：0、3 未认证，1 认证中，其他已认证 */
    @Column(name = "nameVerified")
    private int nameVerified;
    @Column(name = "mobile")
    private String mobile;
    @Column(name = "phone")
    private String phone;
    @Column(name = "password")
    private String password;
    @Column(name = "hxpasspord")
    private String hxpasspord;
    @Column(name = "nickName")
    private String nickName;
    @Column(name = "name")
    private String name;
    @Column(name = "avatar")
    private String avatar;
    /**
     * Holds a string code; Tool.getSex shows "1" and "2" as labels and anything else as blank.
     */
    @Column(name = "sex")
    private String sex;
    /**
     * Tool.getAge keeps only the digits and needs at least eight in yyyyMMdd order. Otherwise the
     * age text is empty.
     */
    @Column(name = "birthday")
    private String birthday;
    @Column(name = "areaName")
    private String areaName;
    @Column(name = "doctorAge")
    private String doctorAge;
    @Column(name = "employmentUnit")
    private String employmentUnit;
    @Column(name = "goodDisease")
    private String goodDisease;
    @Column(name = "professional")
    private String professional;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getOwnerId() { return ownerId; }
    public void setOwnerId(String ownerId) { this.ownerId = ownerId; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getNameVerified() { return nameVerified; }
    public void setNameVerified(int nameVerified) { this.nameVerified = nameVerified; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getHxpasspord() { return hxpasspord; }
    public void setHxpasspord(String hxpasspord) { this.hxpasspord = hxpasspord; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
    public String getAreaName() { return areaName; }
    public void setAreaName(String areaName) { this.areaName = areaName; }
    public String getDoctorAge() { return doctorAge; }
    public void setDoctorAge(String doctorAge) { this.doctorAge = doctorAge; }
    public String getEmploymentUnit() { return employmentUnit; }
    public void setEmploymentUnit(String employmentUnit) { this.employmentUnit = employmentUnit; }
    public String getGoodDisease() { return goodDisease; }
    public void setGoodDisease(String goodDisease) { this.goodDisease = goodDisease; }
    public String getProfessional() { return professional; }
    public void setProfessional(String professional) { this.professional = professional; }
}
