/*
 * Holds one comment left on the user's own video: the commenter's name and avatar, when it was
 * written, the text, and the video's thumbnail.
 */
package com.zenvenor.finddoctor.bean;

/** 我的视频收到的一条评论：评论人、时间、内容和视频封面 */
public class MineVideoCommentBean {

    private String name;
    private String avatar;
    private String commentTime;
    private String commentContent;
    private String thumbnail;

    public String getName() { return name; }
    public String getAvatar() { return avatar; }
    public String getCommentTime() { return commentTime; }
    public String getCommentContent() { return commentContent; }
    public String getThumbnail() { return thumbnail; }
}
