/*
 * One page of background-music results: the page count, which is 0 by default, and the list of
 * entries, both read-only here.
 */
package com.tencent.liteav.demo.videoediter.model;

import java.util.List;

/**
 * 背景音乐列表的一页
 */
public class BGMInfoListBean {

    private int pageCount;
    private List<BGMInfo> data;

    public int getPageCount() {
        return pageCount;
    }

    public List<BGMInfo> getData() {
        return data;
    }
}
