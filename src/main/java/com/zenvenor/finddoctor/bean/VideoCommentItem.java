/*
 * Holds one comment under a video: the commenter's avatar and name, and the text.
 */
package com.zenvenor.finddoctor.bean;

/** 视频下的一条评论 */
public class VideoCommentItem {

    private String avatar;
    private String userName;
    private String commentContent;

    public String getAvatar() { return avatar; }
    public String getUserName() { return userName; }
    public String getCommentContent() { return commentContent; }
}
