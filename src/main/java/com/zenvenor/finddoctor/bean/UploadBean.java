/*
 * Holds the single url string returned after a file upload.
 */
package com.zenvenor.finddoctor.bean;

/**
 * 上传文件的结果：文件在 /upload/ 下的路径
 */
public class UploadBean {

    private String url;

    public String getUrl() {
        return url;
    }
}
