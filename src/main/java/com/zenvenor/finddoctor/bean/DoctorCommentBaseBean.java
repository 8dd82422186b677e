/*
 * Nested read-only result for a doctor's comments. commentInfo carries the summary, and list
 * carries pageCount with one page of DoctorCommentBean items. The nested classes are static, so
 * each can be created without an outer instance.
 */
package com.zenvenor.finddoctor.bean;

import java.util.List;

/**
 * 医生收到的问诊评价：汇总（条数、印象、擅长）和一页评价
 */
public class DoctorCommentBaseBean {

    private CommentInfo commentInfo;
    private CommentList list;

    public CommentInfo getCommentInfo() {
        return commentInfo;
    }

    public CommentList getList() {
        return list;
    }

    public static class CommentInfo {
        private int commentCount;
        private String deImpression;
        private String specialty;

        public int getCommentCount() { return commentCount; }
        public String getDeImpression() { return deImpression; }
        public String getSpecialty() { return specialty; }
    }

    public static class CommentList {
        private int pageCount;
        private List<DoctorCommentBean> data;

        public int getPageCount() { return pageCount; }
        public List<DoctorCommentBean> getData() { return data; }
    }

    /** 一条评价；commentStar 为 1 好评，0 差评 */
    public static class DoctorCommentBean {
        private String userName;
        private String content;
        /**
         * Stored as a string, so checks compare text, not numbers.
         */
        private String commentStar;

        public String getUserName() { return userName; }
        public String getContent() { return content; }
        public String getCommentStar() { return commentStar; }
    }
}
