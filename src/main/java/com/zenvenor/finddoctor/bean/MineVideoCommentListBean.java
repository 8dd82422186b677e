/*
 * Holds one page of MineVideoCommentBean items and the total page count used to stop paging.
 */
package com.zenvenor.finddoctor.bean;

import java.util.List;

/** 我的视频收到的评论，一页 */
public class MineVideoCommentListBean {

    private int pageCount;
    private List<MineVideoCommentBean> data;

    public int getPageCount() { return pageCount; }
    public List<MineVideoCommentBean> getData() { return data; }
}
