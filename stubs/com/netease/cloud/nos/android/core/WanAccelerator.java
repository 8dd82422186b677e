/*
 * Stand-in for the NOS cloud upload SDK com.netease.cloud.nos.android (not served here): puts the file,
 * with its upload token, to the app's file server (the address the app builds its /upload/ links
 * from) over plain HTTP on a thread of its own; the JVM proxy setting
 * sends it to the backend stand-in, which stores it under /upload/<object name>. The callback runs
 * on the main thread.
 */
package com.netease.cloud.nos.android.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.cloud.nos.android.exception.InvalidParameterException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.FutureTask;

public class WanAccelerator {

    private static final String UPLOAD_URL = "http://203.0.113.10/nos/upload";

    public static UploadTaskExecutor putFileByHttps(Context context, final File file, final Object fileParam,
                                                    final String uploadContext, final WanNOSObject object,
                                                    final Callback callback) throws InvalidParameterException {
        if (file == null || !file.isFile() || TextUtils.isEmpty(object.getNosBucketName())
                || TextUtils.isEmpty(object.getNosObjectName()) || TextUtils.isEmpty(object.getUploadToken())) {
            throw new InvalidParameterException("file, bucket, object name and token are required");
        }
        final Handler main = new Handler(Looper.getMainLooper());
        FutureTask<CallRet> task = new FutureTask<CallRet>(() -> {
            // A given upload context is ignored and the file always goes whole, whereas the real
            // SDK uses that context to resume an earlier upload.
            if (TextUtils.isEmpty(uploadContext)) {
                String created = UUID.randomUUID().toString();
                main.post(() -> callback.onUploadContextCreate(fileParam, uploadContext, created));
            }
            CallRet ret = put(file, object);
            // onProcess fires once, with the full length and only just before onSuccess, whereas
            // the real SDK reports progress as the bytes go out.
            main.post(() -> {
                if (ret.getHttpCode() == 200) {
                    callback.onProcess(fileParam, file.length(), file.length());
                    callback.onSuccess(ret);
                } else {
                    callback.onFailure(ret);
                }
            });
            return ret;
        });
        new Thread(task).start();
        return new UploadTaskExecutor(task);
    }

    private static CallRet put(File file, WanNOSObject object) {
        try {
            String boundary = "nos" + UUID.randomUUID();
            HttpURLConnection conn = (HttpURLConnection) new URL(UPLOAD_URL + "?bucket="
                    + URLEncoder.encode(object.getNosBucketName(), "UTF-8") + "&object="
                    + URLEncoder.encode(object.getNosObjectName(), "UTF-8")).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("x-nos-token", object.getUploadToken());
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + object.getNosObjectName() + "\"\r\nContent-Type: " + object.getContentType() + "\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                out.write(Files.readAllBytes(file.toPath()));
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            String response = body.toString("UTF-8");
            JSONObject reply = new JSONObject(response);
            // The code comes from the reply's JSON (200 when success is true, else its code
            // field), not from the HTTP status the real SDK reports.
            return new CallRet(reply.optBoolean("success") ? 200 : reply.optInt("code"), response);
        } catch (Exception e) {
            return new CallRet(0, String.valueOf(e));
        }
    }
}
