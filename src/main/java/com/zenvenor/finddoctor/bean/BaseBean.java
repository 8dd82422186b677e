/*
 * Parses a response envelope with org.json. It returns null when the text is not a JSON object,
 * and keeps data as raw JSON text for a second parse.
 */
package com.zenvenor.finddoctor.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口返回的外层：success、code、message、data（data 保留为 JSON 文本）
 */
public class BaseBean {

    private boolean success;
    private int code;
    private String message;
    private String data;

    public static BaseBean praseJSONObject(String json) {
        try {
            JSONObject object = new JSONObject(json);
            BaseBean bean = new BaseBean();
            // Missing keys fall back to false, 0 and "".
            bean.success = object.optBoolean("success");
            bean.code = object.optInt("code");
            bean.message = object.optString("message");
            // isNull covers both a missing key and JSON null. Any other value is turned back into
            // text; for example, {"a":1} stays "{\"a\":1}" and 5 becomes "5".
            bean.data = object.isNull("data") ? null : object.get("data").toString();
            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the same value as getMessage.
     */
    public String getMsg() {
        return message;
    }

    public String getData() {
        return data;
    }
}
