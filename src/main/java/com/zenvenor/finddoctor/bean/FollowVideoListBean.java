/*
 * Holds one page of FollowVideoBean items with the page number and total page count, exposed
 * through getters only.
 */
package com.zenvenor.finddoctor.bean;

import java.util.List;

/** 一页视频 */
public class FollowVideoListBean {

    private int pageNumber;
    private int pageCount;
    private List<FollowVideoBean> data;

    public int getPageNumber() { return pageNumber; }
    public int getPageCount() { return pageCount; }
    public List<FollowVideoBean> getData() { return data; }
}
