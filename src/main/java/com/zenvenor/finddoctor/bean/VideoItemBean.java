package com.zenvenor.finddoctor.bean;

/**
 * 推荐视频流里的一条视频：字段与 FollowVideoBean 相同，所以评论弹窗 CommentPop2 两处共用
 */
public class VideoItemBean extends FollowVideoBean {
}
