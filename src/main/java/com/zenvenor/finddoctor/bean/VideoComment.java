/*
 * Holds one page of a video's comments with the page number, page count, and dataCount, the total
 * across all pages.
 */
package com.zenvenor.finddoctor.bean;

import java.util.List;

/** 一条视频的评论，一页；dataCount 是评论总数 */
public class VideoComment {

    /**
     * Counts comments on every page, not just this one, so use it for a comment-count label rather
     * than data.size().
     */
    private int dataCount;
    private int pageNumber;
    private int pageCount;
    private List<VideoCommentItem> data;

    public int getDataCount() { return dataCount; }
    public int getPageNumber() { return pageNumber; }
    public int getPageCount() { return pageCount; }
    public List<VideoCommentItem> getData() { return data; }
}
