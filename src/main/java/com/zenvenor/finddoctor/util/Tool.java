/*
 * Collects static helpers: string and boolean preferences in one private file, xUtils request
 * building with an optional bearer token, dp and money conversion, code-to-label mappings for
 * orders, pay types, points, sex and check status, phone and ID number checks, and small view
 * setters. The request builder reads the token through the same preference helpers, so whatever
 * stores the token under "token" controls the Authorization header. Most of the rest are pure
 * functions of their arguments.
 */
package com.zenvenor.finddoctor.util;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;

import org.xutils.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class Tool {

    /**
     * Every preference helper goes through this one private file, named by a constant from the
     * video-editor module.
     */
    private static SharedPreferences getShared(Context context) {
        return context.getSharedPreferences(com.tencent.liteav.demo.videoediter.model.Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void setStringShared(Context context, String key, String value) {
        // apply writes in the background; a read right after it in the same process still sees the
        // new value.
        getShared(context).edit().putString(key, value).apply();
    }

    public static String getStringShared(Context context, String key) {
        // A missing key reads as an empty string, never null.
        return getShared(context).getString(key, "");
    }

    public static void setBooleanShared(Context context, String key, boolean value) {
        getShared(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanShared(Context context, String key) {
        // A missing key reads as false here but as true in getBooleanShared1, so each key must
        // always be read through the same helper.
        return getShared(context).getBoolean(key, false);
    }

    /** 开关类设置：没保存过时为开 */
    public static boolean getBooleanShared1(Context context, String key) {
        return getShared(context).getBoolean(key, true);
    }

    /** 中国大陆手机号：1 开头的 11 位数字 */
    public static boolean isMobileNO(String mobile) {
        // Requires exactly 11 digits whose second digit is 3 to 9, so "13800138000" passes and
        // "12345678901" fails.
        return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }

    /** 请求参数，带上登录后保存的 token */
    public static RequestParams getRequestParams(Context context, Map<String, Object> map, String url) {
        // Always asks for the token; use the overload with 0 to leave it out.
        return getRequestParams(1, context, map, url);
    }

    /** withToken 为 0 时不带 token（登录服务器按会话识别） */
    public static RequestParams getRequestParams(int withToken, Context context, Map<String, Object> map, String url) {
        // The connect timeout is 15 seconds. map must not be null, because its entries are
        // iterated below.
        RequestParams params = new RequestParams(url);
        params.setConnectTimeout(15000);
        String token = getStringShared(context, "token");
        // The header is added only when withToken is 1 and a non-empty token is stored; otherwise
        // the request goes out without one.
        if (withToken == 1 && !TextUtils.isEmpty(token)) {
            params.addHeader("Authorization", "Bearer " + token);
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Each map entry becomes one request parameter, in the map's iteration order.
            params.addParameter(entry.getKey(), entry.getValue());
        }
        return params;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel, so 3dp at density 1.5 gives
        // 4.5 + 0.5, which becomes 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getwindowWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Returns the width in pixels, not dp.
        return metrics.widthPixels;
    }

    /** 订单金额（分）显示为元 */
    public static String getPrice(String fen) {
        // Delegates to MoneyFormate, so the empty and non-numeric cases behave the same way there.
        return MoneyFormate(fen);
    }

    public static void setSex(TextView tv, String sex) {
        tv.setText(getSex(sex));
    }

    /** 问诊订单状态 */
    public static String getStatus(String status) {
        // String.valueOf turns null into "null", which falls to default and yields an empty label
        // instead of throwing in the switch.
        switch (String.valueOf(status)) {
            case "-2":
                return "已超时";
            case "-1":
                return "已取消";
            case "0":
                return "未支付";
            case "1":
                return "待接诊";
            case "2":
                return "待就诊";
            case "3":
                return "已拒诊";
            case "4":
                return "待续诊";
            case "5":
                return "服务中";
            case "6":
                return "已问诊";
            default:
                return "";
        }
    }

    /** 支付方式：3 微信，4 支付宝 */
    public static String getPayType(String payType) {
        // Only "3" and "4" are recognized; every other value, null included, shows the
        // placeholder.
        if ("3".equals(payType)) {
            return "微信支付";
        } else if ("4".equals(payType)) {
            return "支付宝";
        }
        return "暂无";
    }

    /** 问诊自支付起 24 小时内有效：剩下的毫秒数，已过或未支付为 0 */
    public static long getTime(String payTime) {
        try {
            // Example: paid at 10:00, now 20:00, so 14 hours remain, which is 50400000 ms. The
            // result never goes below 0.
            long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(payTime).getTime() + 24 * 3600 * 1000L;
            return Math.max(0, end - System.currentTimeMillis());
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }

    /** 确认框：点取消向 handler 发 cancelWhat，点确定发 okWhat */
    public static void NormalTextDialog(String title, String msg, Context context, final Handler handler,
                                        final int cancelWhat, final int okWhat) {
        // Only the two buttons send messages; closing the dialog with Back or by tapping outside
        // sends nothing.
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(cancelWhat);
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(okWhat);
                    }
                }).show();
    }

    public static boolean fileIsExists(String path) {
        // path must not be null, or the File constructor throws.
        return new File(path).exists();
    }

    /** 身份证号：18 位（末位按前 17 位校验，可为 X）或 15 位数字 */
    public static boolean isCardId(String id) {
        // A 15-digit number is accepted on digits alone, with no checksum.
        if (id != null && id.matches("\\d{15}")) {
            return true;
        }
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        // Each of the first 17 digits is multiplied by its weight and the products are summed.
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        // The sum mod 11 indexes the check-character string, so a sum of 100 gives index 1 and
        // expects '0'. A lowercase x is accepted.
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** 生日（yyyyMMdd，可带分隔符）到今天的周岁；没有生日时为空 */
    public static String getAge(String birthday) {
        // Strips non-digits, so "1990-05-20" becomes "19900520". Only the first 8 digits are used.
        String digits = birthday == null ? "" : birthday.replaceAll("\\D", "");
        if (digits.length() < 8) {
            return "";
        }
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - Integer.parseInt(digits.substring(0, 4));
        int birthMonthDay = Integer.parseInt(digits.substring(4, 8));
        // Compares month*100+day, so a birthday of 520 counted on 301 is still ahead and the age
        // drops by one.
        if ((today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DAY_OF_MONTH) < birthMonthDay) {
            age--;
        }
        return String.valueOf(age);
    }

    /** 性别：1 男，2 女 */
    public static String getSex(String sex) {
        // Any value other than "1" or "2", null included, gives an empty label.
        return "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "";
    }

    /** 手机号中间四位显示为 * */
    public static String getPhoneNumber2(String mobile) {
        // Only 11-character strings are masked, "13812345678" becomes "138****5678"; other lengths
        // and null are returned unchanged.
        return mobile == null || mobile.length() != 11 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /** 路径最后一段：文件名 */
    public static String getFileName(String path) {
        // With no '/' the index is -1 + 1 = 0, so the whole path comes back. A null path throws.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** 金额（分）显示为元，两位小数：1250 为 "12.50" */
    public static String MoneyFormate(String money) {
        // Null and empty both give "0.00".
        if (TextUtils.isEmpty(money)) {
            return "0.00";
        }
        // Shifts the decimal point two places, so "5" gives "0.05" and "1234.5" gives 12.345,
        // rounded half-up to "12.35". Text that is not a number makes BigDecimal throw.
        return new BigDecimal(money).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** 积分记录的来源：1 问诊消费，2 评价订单 */
    public static String getPointType(int type) {
        // Only 1 and 2 have their own labels; every other value gets the catch-all label.
        switch (type) {
            case 1:
                return "问诊消费";
            case 2:
                return "评价订单";
            default:
                return "其他";
        }
    }

    /** 是否装了微信 */
    public static boolean isWeixinAvilible(Context context) {
        try {
            // getPackageInfo throws when the package is absent, and that exception becomes false.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** 在线（"true"）或离线 */
    public static void getOnOffLine(String online, TextView tv) {
        // Only the exact string "true" counts as online; the text and background are both set from
        // this one flag.
        boolean on = "true".equals(online);
        tv.setText(on ? "在线" : "离线");
        tv.setBackgroundResource(on ? R.drawable.red_round_btn_bg_30 : R.drawable.gray_round_btn_bg_30);
    }

    /** 年龄，没有时不显示 */
    public static void setAge(TextView tv, String age) {
        // A null or empty age hides the view; the text below is set either way.
        tv.setVisibility(TextUtils.isEmpty(age) ? View.GONE : View.VISIBLE);
        tv.setText(age + "岁");
    }

    /** 距离（米）：不足 1 公里按米，否则按公里 */
    public static String getDistance2(double meters) {
        // Below 1000 the value is rounded to whole meters, so 850.4 gives "850m". Otherwise
        // kilometers with one decimal, so 2345 gives "2.3km".
        return meters < 1000 ? Math.round(meters) + "m" : String.format(Locale.US, "%.1fkm", meters / 1000);
    }

    public static String getDistance(String meters) {
        try {
            // Both a null string and an unparseable one end in the catch and return an empty
            // string.
            return getDistance2(Double.parseDouble(meters));
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** 直通医生申请状态：1 申请中，2 已同意，3 未同意 */
    public static String getCheckStatus(String status) {
        // Only "1", "2" and "3" have labels; anything else returns an empty string.
        if ("1".equals(status)) {
            return "申请中";
        } else if ("2".equals(status)) {
            return "已同意";
        } else if ("3".equals(status)) {
            return "未同意";
        }
        return "";
    }

    /** 下载好的视频登记到系统相册用的字段 */
    public static ContentValues getVideoContentValues(Context context, File file, long time) {
        // Builds the values for a video row in the system media store: name, a fixed mp4 MIME
        // type, time taken in milliseconds, absolute path, and current file length. The file
        // should be complete before this is called, or the size will be wrong.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, time);
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        return values;
    }
}
