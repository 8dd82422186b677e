/*
 * Holds one page of IncomeRecordBean items plus the total page count, for paging through income
 * records.
 */
package com.zenvenor.finddoctor.bean;

import java.util.List;

/**
 * 收益记录的一页
 */
public class IncomeRecordListBean {

    private int pageCount;
    private List<IncomeRecordBean> data;

    public int getPageCount() {
        return pageCount;
    }

    public List<IncomeRecordBean> getData() {
        return data;
    }
}
