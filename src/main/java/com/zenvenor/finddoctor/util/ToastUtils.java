/*
 * Shows short and long toasts from anywhere through a static Context that init stores.
 */
package com.zenvenor.finddoctor.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private static Context context;

    /**
     * Must be called before either show method, ideally with the application context, since the
     * reference is kept for the whole process.
     */
    public static void init(Context appContext) {
        context = appContext;
    }

    public static void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
