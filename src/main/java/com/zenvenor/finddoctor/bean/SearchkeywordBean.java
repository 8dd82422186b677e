/*
 * Maps one search-history row to the search_keyword table through xUtils annotations. searchTime
 * is set to the current time when the object is constructed.
 */
package com.zenvenor.finddoctor.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 搜索历史，保存在 SqlUtil.db；同一个关键词只存一条
 */
@Table(name = "search_keyword")
public class SearchkeywordBean {

    /**
     * The keyword is itself the primary key and is not generated, so a keyword can occupy only one
     * row. setKey must be called before saving.
     */
    @Column(name = "key", isId = true, autoGen = false)
    private String key;
    /** 搜索时间（xUtils 的表除主键外至少要有一列） */
    @Column(name = "searchTime")
    private long searchTime = System.currentTimeMillis();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
