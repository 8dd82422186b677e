/*
 * Read-only node of the area tree; children is returned as stored, with no empty-list default.
 */
package com.zenvenor.finddoctor.bean;

import java.util.List;

/**
 * 地区树的一级：省、市或区，children 为下一级
 */
public class AreaBean {

    private String id;
    private String name;
    private List<AreaBean> children;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<AreaBean> getChildren() {
        return children;
    }
}
