/*
 * Part of the backend stand-in: consultation orders (created, paid, their status changed) and the
 * settings read by code (the consultation price in fen, the payment time limit in minutes).
 * Order status, as the order screens read it: -2 and -1 closed or cancelled, 1 and 2 waiting for
 * payment (a new order is 2), 3 and 4 in the doctor's hands, 5 paid and in progress, 6 finished.
 */
package com.zenvenor.finddoctor.backend;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class OrderRoutes {

    private final Backend backend;

    OrderRoutes(Backend backend) {
        this.backend = backend;
        addConfig("Inquiry_graphic", "doctor", "3000");
        addConfig("pay_timeOut", "doctor", "30");
        backend.route("/config/getByCode", this::config);
        backend.route("/inquiry/order/initiateOrder", this::initiate);
        backend.route("/doctor/pay/payOrder", this::pay);
        backend.route("/inquiry/order/editOrderStatus", this::editStatus);
    }

    private void addConfig(String code, String ownerId, String value) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("code", code);
        row.put("ownerId", ownerId);
        row.put("value", value);
        backend.insert("configs", row);
    }

    private Object config(Request r) {
        String code = r.required("code", "缺少 code");
        for (Map<String, Object> row : backend.where("configs", "code", code)) {
            if (row.get("ownerId").equals(r.param("ownerId"))) {
                return row;
            }
        }
        throw Backend.fail("没有该设置项");
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** the name shown for a user: real name, else nickname, else mobile */
    static Object name(Map<String, Object> user) {
        for (String key : new String[]{"name", "nickName"}) {
            if (user.get(key) != null && !user.get(key).toString().isEmpty()) {
                return user.get(key);
            }
        }
        return user.get("mobile");
    }

    /** the doctor (a user of type 1) by the id the app uses for doctors, the user's ownerId */
    static Map<String, Object> doctor(Backend backend, String ownerId) {
        Map<String, Object> user = backend.find("users", "ownerId", ownerId);
        if (user == null || !"1".equals(String.valueOf(user.get("type")))) {
            throw Backend.fail("医生不存在");
        }
        return user;
    }

    private Object initiate(Request r) {
        Map<String, Object> member = r.requireUser();
        Map<String, Object> doctor = doctor(backend, r.required("doctorId", "请选择医生"));
        String price = (String) backend.find("configs", "code", "Inquiry_graphic").get("value");
        Map<String, Object> order = new LinkedHashMap<String, Object>();
        String id = backend.newId();
        order.put("id", id);
        order.put("orderCode", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id);
        order.put("orderType", r.param("orderType"));
        order.put("doctorId", doctor.get("ownerId"));
        order.put("doctorUserId", doctor.get("id"));
        order.put("doctorName", name(doctor));
        order.put("nickName", doctor.get("nickName"));
        order.put("avatar", doctor.get("avatar"));
        order.put("memberId", member.get("id"));
        order.put("memberName", name(member));
        order.put("memberAvatar", member.get("avatar"));
        order.put("memberMobile", member.get("mobile"));
        order.put("memberMemo", r.param("memberMemo"));
        order.put("memberIpAddress", r.param("memberIpAddress"));
        order.put("orderMoney", price);
        order.put("payMoney", price);
        order.put("useScoreMoney", "0");
        order.put("orderStatus", "2");
        order.put("commentStatus", "0");
        order.put("payType", "");
        order.put("payTime", "");
        order.put("createTime", now());
        backend.insert("orders", order);
        return new LinkedHashMap<String, Object>(order);
    }

    /** the order, which the caller must be the patient or the doctor of */
    static Map<String, Object> ownOrder(Backend backend, Request r, String id) {
        Map<String, Object> user = r.requireUser();
        Map<String, Object> order = backend.find("orders", "id", id);
        if (order == null) {
            throw Backend.fail("订单不存在");
        }
        if (!user.get("id").equals(order.get("memberId")) && !user.get("ownerId").equals(order.get("doctorId"))) {
            throw Backend.fail("无权操作该订单");
        }
        return order;
    }

    /** starts a payment: payType 4 answers Alipay's order string, 3 WeChat's prepay fields */
    private Object pay(Request r) {
        Map<String, Object> order = ownOrder(backend, r, r.required("id", "订单不存在"));
        if (!"1".equals(order.get("orderStatus")) && !"2".equals(order.get("orderStatus"))) {
            throw Backend.fail("该订单不能支付");
        }
        String payType = r.required("payType", "请选择支付方式");
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        String yuan = String.format("%.2f", Double.parseDouble((String) order.get("payMoney")) / 100);
        if ("4".equals(payType)) {
            // Unlike the order string that Alipay's app payment takes, this one carries only the
            // trade number, the amount in yuan and the subject, with no app id, biz_content or
            // signature, so Alipay itself could not accept it.
            data.put("result", "out_trade_no=" + order.get("orderCode") + "&total_amount=" + yuan + "&subject=图文问诊");
        } else if ("3".equals(payType)) {
            // In WeChat Pay the prepay id comes back from its unified-order call, and the sign is
            // a digest of all these fields made with the merchant key. Here appid and partnerid
            // are fixed words, the prepay id is built from the order code, and the sign is only
            // the hex of a Java string hash of the order code and amount.
            data.put("appid", "wx_app");
            data.put("partnerid", "finddoctor");
            data.put("prepayid", "wx" + order.get("orderCode"));
            data.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.put("package", "Sign=WXPay");
            data.put("sign", Integer.toHexString((order.get("orderCode") + yuan).hashCode()));
        } else {
            throw Backend.fail("不支持的支付方式");
        }
        order.put("payType", payType);
        return data;
    }

    /** the changes the screens make: paid (5) or cancelled (-1) while unpaid, finished (6) while in progress */
    private Object editStatus(Request r) {
        Map<String, Object> order = ownOrder(backend, r, r.required("id", "订单不存在"));
        String status = r.required("orderStatus", "缺少订单状态");
        List<String> from = "6".equals(status) ? Arrays.asList("4", "5")
                : "5".equals(status) || "-1".equals(status) ? Arrays.asList("0", "1", "2") : null;
        if (from == null || !from.contains(String.valueOf(order.get("orderStatus")))) {
            throw Backend.fail("订单状态已变，请刷新后再试");
        }
        order.put("orderStatus", status);
        if ("5".equals(status)) {
            order.put("payTime", now());
            long cents = Long.parseLong(String.valueOf(order.get("payMoney")));
            EarningRoutes.income(backend, order.get("doctorUserId"), order.get("memberId"), cents);
            EarningRoutes.points(backend, order.get("memberId"), 1, (int) (cents / 100)); // a point a yuan
        }
        return Backend.ok("修改成功", null);
    }
}
