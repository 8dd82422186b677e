/*
 * Part of the backend stand-in: the order lists and detail as each side sees them (mark 1 the doctor,
 * 2 the patient), order comments, and a doctor's patients with their direct-line applications.
 * Reads the "orders" rows (doctorId is the doctor's ownerId, memberId the patient's id; amounts in fen).
 */
package com.zenvenor.finddoctor.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class OrderListRoutes {

    private final Backend backend;

    OrderListRoutes(Backend backend) {
        this.backend = backend;
        backend.route("/inquiry/order/mine/list", this::mineList);
        backend.route("/inquiry/order/mine/info", this::mineInfo);
        backend.route("/inquiry/order/list", this::patientOrders);
        backend.route("/inquiry/order/comment/list", this::commentList);
        backend.route("/content/comment/add", this::addComment);
        backend.route("/doctor/patient/list", this::patients);
        backend.route("/doctor/patient/check", this::checkPatient);
    }

    private static boolean doctorSide(Request r) {
        return "1".equals(r.param("mark"));
    }

    /** the orders of the caller, as doctor (by ownerId) or as patient, newest first */
    private List<Map<String, Object>> ordersOf(Map<String, Object> user, boolean doctor) {
        List<Map<String, Object>> orders = doctor ? backend.where("orders", "doctorId", user.get("ownerId"))
                : backend.where("orders", "memberId", user.get("id"));
        Collections.reverse(orders);
        return orders;
    }

    private Map<String, Object> doctorOf(Map<String, Object> order) {
        return backend.find("users", "ownerId", order.get("doctorId"));
    }

    private Map<String, Object> memberOf(Map<String, Object> order) {
        return backend.find("users", "id", order.get("memberId"));
    }

    private static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }

    private static String online(Map<String, Object> user) {
        Object online = user.get("online");
        return String.valueOf("1".equals(String.valueOf(online)) || "true".equals(String.valueOf(online)));
    }

    /** the order with the other side's name, head, age, sex, online state and chat account (fields ending in s) */
    private Map<String, Object> item(Map<String, Object> order, boolean doctorViews) {
        Map<String, Object> doctor = doctorOf(order);
        Map<String, Object> other = doctorViews ? memberOf(order) : doctor;
        Map<String, Object> item = new LinkedHashMap<String, Object>(order);
        item.putIfAbsent("commentStatus", "0");
        item.put("doctorName", OrderRoutes.name(doctor));
        item.put("userMemberId", other.get("id"));
        item.put("nickNames", other.get("nickName"));
        item.put("usernames", other.get("mobile"));
        item.put("avatars", other.get("avatar"));
        item.put("ages", other.get("age"));
        item.put("sexs", other.get("sex"));
        item.put("onlines", online(other));
        return item;
    }

    private Object mineList(Request r) {
        boolean doctor = doctorSide(r);
        String status = r.param("status");
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> order : ordersOf(r.requireUser(), doctor)) {
            if (status == null || status.equals(String.valueOf(order.get("orderStatus")))) {
                items.add(item(order, doctor));
            }
        }
        return Backend.page(items, r);
    }

    /**
     * the detail: member* is the patient, nickName/avatar/online the doctor, age/sex the other side of
     * the caller (the screen sends mark 2 whoever opens it)
     */
    private Object mineInfo(Request r) {
        Map<String, Object> order = OrderRoutes.ownOrder(backend, r, r.required("id", "订单不存在"));
        Map<String, Object> member = memberOf(order);
        Map<String, Object> doctor = doctorOf(order);
        Map<String, Object> detail = item(order, doctor.get("id").equals(r.requireUser().get("id")));
        detail.put("memberName", OrderRoutes.name(member));
        detail.put("memberMobile", member.get("mobile"));
        detail.put("memberAvatar", member.get("avatar"));
        detail.put("nickName", doctor.get("nickName"));
        detail.put("avatar", doctor.get("avatar"));
        detail.put("online", online(doctor));
        detail.put("age", detail.get("ages"));
        detail.put("sex", detail.get("sexs"));
        return detail;
    }

    /** one patient's orders with the calling doctor */
    private Object patientOrders(Request r) {
        Map<String, Object> user = r.requireUser();
        if (!String.valueOf(user.get("ownerId")).equals(r.param("doctorId"))) {
            throw Backend.fail("无权查看");
        }
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> order : ordersOf(user, true)) {
            if (String.valueOf(order.get("memberId")).equals(r.param("memberId"))) {
                items.add(item(order, true));
            }
        }
        return Backend.page(items, r);
    }

    private Map<String, Object> commentOf(Map<String, Object> order) {
        return backend.find("orderComments", "orderId", order.get("id"));
    }

    /** finished orders with their comment; id is the doctor's (the comment's target) */
    private Object commentList(Request r) {
        boolean doctorSide = doctorSide(r);
        String status = r.param("status");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> order : ordersOf(r.requireUser(), doctorSide)) {
            Map<String, Object> comment = commentOf(order);
            String commentStatus = comment == null ? "0" : "1";
            if (!"6".equals(String.valueOf(order.get("orderStatus"))) || status != null && !status.equals(commentStatus)) {
                continue;
            }
            Map<String, Object> doctor = doctorOf(order);
            Map<String, Object> member = memberOf(order);
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("id", order.get("doctorId"));
            row.put("orderId", order.get("id"));
            row.put("orderCode", order.get("orderCode"));
            row.put("commentStatus", commentStatus);
            row.put("inquiryMoney", order.get("orderMoney"));
            row.put("createTime", comment == null ? order.get("createTime") : comment.get("createTime"));
            row.put("commentContent", comment == null ? null : comment.get("content"));
            row.put("commentStar", comment == null ? null : comment.get("commentStar"));
            row.put("nickName", member.get("nickName"));
            row.put("username", member.get("mobile"));
            row.put("avatar", member.get("avatar"));
            row.put("targetName", OrderRoutes.name(doctor));
            row.put("nickNames", doctor.get("nickName"));
            row.put("usernames", doctor.get("mobile"));
            row.put("avatars", doctor.get("avatar"));
            row.put("ages", doctor.get("age"));
            row.put("online", online(doctor));
            rows.add(row);
        }
        return Backend.page(rows, r);
    }

    /**
     * a comment: on an order (targetType 1) by its patient, once, after the consultation, kept in
     * "orderComments" (targetId the doctor, userName, content, commentStar 1 good or 0 bad); others in "comments"
     */
    private Object addComment(Request r) {
        Map<String, Object> user = r.requireUser();
        String type = r.required("targetType", "评论类型不能为空");
        String content = r.required("commentContent", "请输入评价内容");
        if (!"1".equals(type)) {
            Map<String, Object> comment = new LinkedHashMap<String, Object>(r.params);
            comment.put("memberId", user.get("id"));
            comment.put("createTime", OrderRoutes.now());
            backend.insert("comments", comment);
            return Backend.ok("评论成功", null);
        }
        Map<String, Object> order = backend.find("orders", "id", r.required("orderId", "订单不存在"));
        if (order == null || !user.get("id").equals(order.get("memberId"))) {
            throw Backend.fail("订单不存在");
        }
        if (!"6".equals(String.valueOf(order.get("orderStatus")))) {
            throw Backend.fail("问诊结束后才能评价");
        }
        if (commentOf(order) != null) {
            throw Backend.fail("该订单已评价");
        }
        Map<String, Object> comment = new LinkedHashMap<String, Object>();
        comment.put("targetId", order.get("doctorId"));
        comment.put("orderId", order.get("id"));
        comment.put("memberId", user.get("id"));
        comment.put("userName", OrderRoutes.name(user));
        comment.put("content", content);
        comment.put("commentStar", "0".equals(r.param("commentStar")) ? "0" : "1");
        comment.put("createTime", OrderRoutes.now());
        backend.insert("orderComments", comment);
        order.put("commentStatus", "1");
        return Backend.ok("评价成功", null);
    }

    /** the doctor's patients: value 31 those who applied for the direct line, else those with orders */
    private Object patients(Request r) {
        Map<String, Object> user = r.requireUser();
        String doctorId = r.required("userId", "缺少医生");
        if (!doctorId.equals(String.valueOf(user.get("ownerId")))) {
            throw Backend.fail("无权查看");
        }
        List<Object> memberIds = new ArrayList<Object>();
        if ("31".equals(r.param("value"))) {
            for (Map<String, Object> relation : backend.where("relations", "doctorId", doctorId)) {
                if ("31".equals(String.valueOf(relation.get("type")))) {
                    memberIds.add(relation.get("memberId"));
                }
            }
        } else {
            for (Map<String, Object> order : ordersOf(user, true)) {
                if (!memberIds.contains(order.get("memberId"))) {
                    memberIds.add(order.get("memberId"));
                }
            }
        }
        List<Map<String, Object>> patients = new ArrayList<Map<String, Object>>();
        for (Object memberId : memberIds) {
            Map<String, Object> member = backend.find("users", "id", memberId);
            Map<String, Object> patient = new LinkedHashMap<String, Object>();
            int count = 0;
            long spent = 0;
            for (Map<String, Object> order : ordersOf(user, true)) {
                if (memberId.equals(order.get("memberId"))) {
                    count++;
                    spent += isEmpty(order.get("payTime")) ? 0 : Long.parseLong(String.valueOf(order.get("payMoney")));
                    patient.putIfAbsent("createTime", order.get("createTime"));
                }
            }
            Map<String, Object> relation = directRelation(doctorId, memberId);
            patient.put("id", memberId);
            patient.put("name", OrderRoutes.name(member));
            patient.put("mobile", member.get("mobile"));
            patient.put("avatar", member.get("avatar"));
            patient.put("age", member.get("age"));
            patient.put("sex", member.get("sex"));
            patient.put("mineOrderCount", String.valueOf(count));
            patient.put("consumeMoney", String.valueOf(spent));
            patient.put("isNotDirect", relation == null ? null : relation.get("status"));
            patients.add(patient);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("data", patients);
        return data;
    }

    private Map<String, Object> directRelation(Object doctorId, Object memberId) {
        for (Map<String, Object> relation : backend.where("relations", "doctorId", doctorId)) {
            if ("31".equals(String.valueOf(relation.get("type"))) && String.valueOf(memberId).equals(String.valueOf(relation.get("memberId")))) {
                return relation;
            }
        }
        return null;
    }

    /** the doctor agrees (status 2) or refuses (3) a pending direct-line application */
    private Object checkPatient(Request r) {
        Map<String, Object> user = r.requireUser();
        if (!String.valueOf(user.get("ownerId")).equals(r.param("doctorId"))) {
            throw Backend.fail("无权操作");
        }
        Map<String, Object> relation = directRelation(r.param("doctorId"), r.param("memberId"));
        if (relation == null || !"1".equals(String.valueOf(relation.get("status")))) {
            throw Backend.fail("没有待审核的申请");
        }
        String status = r.required("status", "请选择同意或拒绝");
        if (!status.equals("2") && !status.equals("3")) {
            throw Backend.fail("请选择同意或拒绝");
        }
        relation.put("status", status);
        relation.put("cause", r.param("cause"));
        return true;
    }
}
