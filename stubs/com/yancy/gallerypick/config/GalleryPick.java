/*
 * Stand-in for the photo picker library com.yancy.gallerypick (not served here). There is no picker
 * screen: open() hands the callback the newest image files found in the device's pictures folder
 * (one unless multi-select is on), as if the user had picked them.
 */
package com.yancy.gallerypick.config;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class GalleryPick {

    private static final GalleryPick instance = new GalleryPick();
    private GalleryConfig config;

    public static GalleryPick getInstance() {
        return instance;
    }

    public GalleryPick setGalleryConfig(GalleryConfig config) {
        this.config = config;
        return this;
    }

    public void open(Activity activity) {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .listFiles((dir, name) -> name.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|webp)"));
        config.getCallBack().onStart();
        if (files == null || files.length == 0) {
            config.getCallBack().onCancel();
        } else {
            Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
            List<String> photos = new ArrayList<String>();
            for (int i = 0; i < files.length && i < config.getMaxPick(); i++) {
                photos.add(files[i].getAbsolutePath());
            }
            config.getCallBack().onSuccess(photos);
        }
        config.getCallBack().onFinish();
    }
}
