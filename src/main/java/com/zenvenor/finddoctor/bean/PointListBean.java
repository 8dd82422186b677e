/*
 * Holds one page of PointBean entries and the total page count used to stop paging.
 */
package com.zenvenor.finddoctor.bean;

import java.util.List;

/**
 * 积分记录的一页
 */
public class PointListBean {

    private int pageCount;
    private List<PointBean> data;

    public int getPageCount() {
        return pageCount;
    }

    public List<PointBean> getData() {
        return data;
    }
}
