/*
 * Wraps the doctor object in the doctor video profile reply.
 */
package com.zenvenor.finddoctor.bean;

/** 医生视频主页的信息 */
public class VideoDoctorInfoBaseBean {

    private VideoDoctorInfoBean doctor;

    public VideoDoctorInfoBean getDoctor() { return doctor; }
}
