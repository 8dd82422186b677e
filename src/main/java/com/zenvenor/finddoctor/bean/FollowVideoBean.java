/*
 * Serializable video record, so a whole list of them can go into an intent extra, as
 * VideoSearchActivity does when it opens the player. Counters and flags are strings. Most fields
 * have both a getter and a setter. videoName, thumbnail, targetId and the three comment fields
 * have getters only, while mime and username have setters only.
 */
package com.zenvenor.finddoctor.bean;

import java.io.Serializable;

/**
 * 一条视频：列表（推荐、关注、分享、点赞、医生作品、我的评论）和播放页共用；
 * 我的评论列表里另带 commentId、commentContent、commentTime
 */
public class FollowVideoBean implements Serializable {

    private String id;
    private String name;
    private String videoName;
    private String filename;
    private String filepath;
    /**
     * Loaded as the cell image in the search screen's grid.
     */
    private String thumbnail;
    private String mime;
    /** 发布医生：ownerId 与 targetId 都是医生的 ownerId */
    private String ownerId;
    private String targetId;
    /**
     * Shown in each search grid cell as the author name.
     */
    private String publisher;
    private String username;
    private String avatar;
    /** 点赞数，praise 为 "1" 表示我点过赞 */
    private String collectTimes;
    private String praise;
    /** "1" 表示我已关注这条视频 */
    private String isCollect;
    /**
     * Counters are strings like collectTimes and are changed through their setters.
     */
    private String relayTimes;
    private String commentTimes;
    private String commentId;
    private String commentContent;
    private String commentTime;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getVideoName() { return videoName; }
    public String getFilename() { return filename; }
    public void setFilename(String filename) { this.filename = filename; }
    public String getFilepath() { return filepath; }
    public void setFilepath(String filepath) { this.filepath = filepath; }
    public String getThumbnail() { return thumbnail; }
    public void setMime(String mime) { this.mime = mime; }
    public String getOwnerId() { return ownerId; }
    public void setOwnerId(String ownerId) { this.ownerId = ownerId; }
    public String getTargetId() { return targetId; }
    public String getPublisher() { return publisher; }
    public void setPublisher(String publisher) { this.publisher = publisher; }
    public void setUsername(String username) { this.username = username; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getCollectTimes() { return collectTimes; }
    public void setCollectTimes(String collectTimes) { this.collectTimes = collectTimes; }
    public String getPraise() { return praise; }
    public void setPraise(String praise) { this.praise = praise; }
    public String getIsCollect() { return isCollect; }
    public void setIsCollect(String isCollect) { this.isCollect = isCollect; }
    public String getRelayTimes() { return relayTimes; }
    public void setRelayTimes(String relayTimes) { this.relayTimes = relayTimes; }
    public String getCommentTimes() { return commentTimes; }
    public void setCommentTimes(String commentTimes) { this.commentTimes = commentTimes; }
    public String getCommentId() { return commentId; }
    public String getCommentContent() { return commentContent; }
    public String getCommentTime() { return commentTime; }
}
