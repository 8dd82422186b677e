/*
 * Read-only background-music entry with no setters or constructor, so every getter returns null
 * until something outside this class fills the fields.
 */
package com.tencent.liteav.demo.videoediter.model;

/**
 * 背景音乐：名称、歌手（attributes）、简介，filepath 为文件服务器 upload 下的路径，也是下载到 MUSIC_PATH 下的文件名
 */
public class BGMInfo {

    private String name;
    private String attributes;
    private String summary;
    private String filepath;

    public String getName() {
        return name;
    }

    public String getAttributes() {
        return attributes;
    }

    public String getSummary() {
        return summary;
    }

    public String getFilepath() {
        return filepath;
    }
}
