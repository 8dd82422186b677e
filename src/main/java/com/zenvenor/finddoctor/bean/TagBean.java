/*
 * A tag as an id-and-name pair, read-only.
 */
package com.zenvenor.finddoctor.bean;

/**
 * 标签：医生擅长标签、背景音乐分类等（按 usage 区分）
 */
public class TagBean {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
