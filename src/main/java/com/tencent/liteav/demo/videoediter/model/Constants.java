/*
 * Holds shared string constants: server endpoints, a preferences file name, and storage folders
 * built under the external storage root.
 */
package com.tencent.liteav.demo.videoediter.model;

import android.os.Environment;

public class Constants {

    public static final String BASE_URL1  = "http://203.0.113.10:18000";
    public static final String IMAGE_URL = "http://203.0.113.10/upload/";
    public static final String BGM_URL = BASE_URL1 + "/attachment/audioList";

    public static final String SHARED_PREFERENCE_NAME = "find_doctor";
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Not final, but IMAGE_PATH and MUSIC_PATH are computed from it once at class load, so
     * reassigning it later does not change them.
     */
    public static String BASE_PATH = SDCARD_PATH + "/FindDoctor";
    public static final String IMAGE_PATH = BASE_PATH + "/images";
    public static final String MUSIC_PATH = BASE_PATH + "/music";
}
