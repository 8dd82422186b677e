/*
 * Holds one page of OrderItemBean rows with the current page number and total page count.
 */
package com.zenvenor.finddoctor.bean;

import java.util.List;

/**
 * 问诊订单列表的一页
 */
public class OrderListBean {

    private int pageNumber;
    private int pageCount;
    private List<OrderItemBean> data;

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<OrderItemBean> getData() {
        return data;
    }
}
