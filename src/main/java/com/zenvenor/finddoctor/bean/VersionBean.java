/*
 * Holds the latest-version reply: the version string, the update notes, and the package url.
 */
package com.zenvenor.finddoctor.bean;

/**
 * 最新版本：版本号、更新说明和安装包路径
 */
public class VersionBean {

    private String version;
    private String content;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
