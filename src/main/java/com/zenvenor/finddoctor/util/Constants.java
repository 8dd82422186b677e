/*
 * Collects the server endpoints, the share page, and the local video folder as string constants.
 * Every endpoint except SHARE_URL is built by appending a path to BASE_URL, so changing BASE_URL
 * moves all of them.
 */
package com.zenvenor.finddoctor.util;

public class Constants {

    /**
     * Scheme, host and port only, with no trailing slash; each path below starts with "/".
     */
    public static final String BASE_URL = "http://203.0.113.10:18000";
    /** 发表评论（视频评论 targetType 2），JSON 请求体 */
    public static final String GO_COMMENT_ORDER_URL = BASE_URL + "/content/comment/add";
    /** 医生的患者：value 20 普通患者，31 直通车患者 */
    public static final String GET_PATIENT_LIST_URL = BASE_URL + "/doctor/patient/list";
    /** 医生同意（status 2）或拒绝（3）患者的直通车申请 */
    public static final String AGREE_OR_NOT_URL = BASE_URL + "/doctor/patient/check";
    /** 医生认证、修改医生资料、职称列表 */
    public static final String DOCTOR_AUTH_URL = BASE_URL + "/doctor/nameVerified";
    /**
     * Edits the doctor's profile; the list above it is the doctor title list that the profile
     * refers to.
     */
    public static final String DOCTOR_EDIT_URL = BASE_URL + "/doctor/editDoctor";
    public static final String GET_DOCTOR_LEVEL_URL = BASE_URL + "/doctor/professional/list";
    /** 医生的收益记录 */
    public static final String GET_DOCTOR_BILLING_URL = BASE_URL + "/doctor/account/billing";
    /** 医生的余额、冻结和累计收益 */
    public static final String GET_DOCTOR_PROFIT_URL = BASE_URL + "/doctor/account/profit";
    /** 按 code 取的设置项（问诊价格、支付时限），data 为 {value} */
    public static final String GET_DOCTOR_PRICE = BASE_URL + "/config/getByCode";
    /** 分享出去的下载页 */
    public static final String SHARE_URL = "http://203.0.113.10/share/index.html";
    /** 医生视频主页的医生信息 */
    public static final String DOCTOR_VIDEO_INFO_URL = BASE_URL + "/attachment/doctor/info";
    /** 下载的视频存放处 */
    public static final String VIDEO_PATH = com.tencent.liteav.demo.videoediter.model.Constants.BASE_PATH + "/video";
}
