/*
 * Holds one page of recommended videos as VideoItemBean items, along with the page number and page
 * count. data is typed as ArrayList, not List.
 */
package com.zenvenor.finddoctor.bean;

import java.util.ArrayList;

/** 推荐视频流的一页 */
public class VideoListBean {

    private int pageNumber;
    private int pageCount;
    private ArrayList<VideoItemBean> data;

    public int getPageNumber() { return pageNumber; }
    public int getPageCount() { return pageCount; }
    public ArrayList<VideoItemBean> getData() { return data; }
}
