/*
 * Decides whether local videos are unreadable and shows a blocking error dialog. A video counts as
 * damaged only when its stored duration is zero and the platform metadata retriever either cannot
 * open its path or reports an empty or zero duration. The list form stops at the first damaged
 * entry.
 */
package com.tencent.liteav.demo.ugccommon;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.tencent.liteav.demo.common.R;

import java.util.List;

public class TCVideoEditUtil {
    public static boolean isVideoDamaged(TCVideoFileInfo videoFileInfo) {
        boolean isDamaged = false;
        // A nonzero stored duration is accepted without opening the file, so only entries lacking
        // a duration pay for a retriever.
        if (videoFileInfo.getDuration() == 0) {

            //过滤不能识别的格式
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            try {
                retr.setDataSource(videoFileInfo.getFilePath());
            } catch (Exception e) {
                // A path the retriever cannot open counts as damaged, and the retriever is
                // released before returning.
                try { retr.release(); } catch (java.io.IOException ignored) { }
                return true;
            }
            String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); // 视频时长
            try { retr.release(); } catch (java.io.IOException ignored) { } // release() throws since API 29
            // Integer.valueOf throws NumberFormatException on non-numeric text, and this method
            // does not catch it.
            if (TextUtils.isEmpty(duration) || Integer.valueOf(duration) == 0) {
                isDamaged = true;
            }
        }
        return isDamaged;
    }

    public static boolean isVideoDamaged(List<TCVideoFileInfo> list) {
        boolean damaged = false;
        // Returns true at the first damaged entry; an empty list gives false.
        for (TCVideoFileInfo t : list) {
            if (isVideoDamaged(t)) {
                damaged = true;
                break;
            }
        }
        return damaged;
    }

    public static void showErrorDialog(Context context, String msg) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(context, R.style.ConfirmDialogStyle);
        normalDialog.setMessage(msg);
        normalDialog.setCancelable(false);
        // With no listener the button only closes the dialog, and since cancelling is off it is
        // the only way to close it.
        normalDialog.setPositiveButton("知道了", null);
        normalDialog.show();
    }
}
