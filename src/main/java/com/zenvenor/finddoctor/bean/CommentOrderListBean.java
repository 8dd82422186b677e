/*
 * One page of order comments, holding the items in data and an int pageCount; data has no
 * empty-list default.
 */
package com.zenvenor.finddoctor.bean;

import java.util.List;

/**
 * 订单评价列表的一页
 */
public class CommentOrderListBean {

    private int pageCount;
    private List<CommentOrderBean> data;

    public int getPageCount() {
        return pageCount;
    }

    public List<CommentOrderBean> getData() {
        return data;
    }
}
