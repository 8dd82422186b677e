/*
 * Wraps the doctor search result as a single list of MainPageListItem rows.
 */
package com.zenvenor.finddoctor.bean;

import java.util.List;

/**
 * 找医生的结果列表
 */
public class MainPgeBean {

    private List<MainPageListItem> data;

    public List<MainPageListItem> getData() {
        return data;
    }
}
