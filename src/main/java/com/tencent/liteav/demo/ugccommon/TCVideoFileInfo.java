/*
 * Immutable value holding a video file's path and duration, both fixed when it is constructed.
 */
package com.tencent.liteav.demo.ugccommon;

/**
 * 一个视频文件：路径和时长（毫秒，0 为未知）
 */
public class TCVideoFileInfo {

    private final String filePath;
    private final long duration;

    public TCVideoFileInfo(String filePath, long duration) {
        this.filePath = filePath;
        this.duration = duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getDuration() {
        return duration;
    }
}
