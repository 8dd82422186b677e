/*
 * Part of the backend stand-in: finding doctors (users of type 1; the app's doctor id is the user's
 * ownerId), a doctor's page and the comments on a doctor, follows and direct-doctor requests
 * ("relations": memberId, doctorId, type 30 follow or 31 direct doctor, status 1 asked, 2 agreed,
 * 3 refused), the search log and the page the app shares.
 * Order comments ("orderComments": targetId the doctor id, userName, content, commentStar "1" for a
 * good comment and "0" for a bad one, createTime) come from the order-comment form.
 */
package com.zenvenor.finddoctor.backend;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zenvenor.finddoctor.util.Tool;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DoctorRoutes {

    private final Backend backend;

    DoctorRoutes(Backend backend) {
        this.backend = backend;
        backend.files.put("/share/index.html", ("<html><head><meta charset=\"utf-8\"><title>找医生</title></head>"
                + "<body><h1>找医生</h1><p>找健康就来蜜蜂找医生：下载 App，在线问诊。</p></body></html>")
                .getBytes(StandardCharsets.UTF_8));
        backend.route("/doctor/index_doctor", this::doctors);
        backend.route("/customer/getDoctorInfo", this::info);
        backend.route("/inquiry/order/doctor/list", this::comments);
        backend.route("/member/add_relation", this::addRelation);
        backend.route("/doctor/updateStatusByCondition", this::reapply);
        backend.route("/log/list", this::searchLog);
    }

    /** a doctor as the app's doctor beans read it; distance in metres from the point, when both are known */
    private Map<String, Object> doctorRow(Map<String, Object> user, String lat, String lng) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        String ownerId = (String) user.get("ownerId");
        row.put("id", ownerId);
        row.put("userId", user.get("id"));
        row.put("name", OrderRoutes.name(user));
        row.put("nickName", user.get("nickName"));
        row.put("mobile", user.get("mobile"));
        row.put("avatar", user.get("avatar"));
        row.put("age", Tool.getAge((String) user.get("birthday")));
        row.put("title", user.get("professional"));
        row.put("specialty", user.get("goodDisease"));
        row.put("description", user.get("description"));
        row.put("address", user.get("address") != null ? user.get("address") : user.get("employmentUnit"));
        row.put("latitude", user.get("latitude"));
        row.put("longitude", user.get("longitude"));
        row.put("online", String.valueOf("1".equals(String.valueOf(user.get("online")))));
        int served = 0;
        for (Map<String, Object> order : backend.where("orders", "doctorId", ownerId)) {
            if ("5".equals(order.get("orderStatus")) || "6".equals(order.get("orderStatus"))) {
                served++;
            }
        }
        row.put("orderCount", served);
        row.put("inquiryNumber", served);
        List<Map<String, Object>> comments = backend.where("orderComments", "targetId", ownerId);
        int good = comments.stream()
                .mapToInt(c -> "1".equals(String.valueOf(c.get("commentStar"))) ? 1 : 0).sum();
        row.put("commentCount", comments.size());
        row.put("goodNumber", comments.isEmpty() ? 0 : good * 100 / comments.size());
        if (isNumber(lat) && isNumber(lng) && isNumber(user.get("latitude")) && isNumber(user.get("longitude"))) {
            double metres = DistanceUtil.getDistance(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)),
                    new LatLng(Double.parseDouble(user.get("latitude").toString()), Double.parseDouble(user.get("longitude").toString())));
            row.put("distance", String.valueOf(Math.round(metres)));
        } else {
            row.put("distance", "");
        }
        return row;
    }

    private static boolean isNumber(Object value) {
        try {
            Double.parseDouble(String.valueOf(value));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean contains(Object field, String keyword) {
        return field != null && field.toString().contains(keyword);
    }

    /**
     * Doctors: all of them, or with userId and type 30/31 those the user follows / asked as direct
     * doctor. name matches name, nickname or specialty; distance is a limit in millimetres as the app
     * sends it (1 km is 1000000); isOnline 1 or 0; goodsRate 1 sorts by good comments.
     */
    private Object doctors(Request r) {
        String lat = r.param("latitude"), lng = r.param("longitude"), name = r.param("name");
        if (name != null && !name.isEmpty()) {
            Map<String, Object> log = backend.find("searchLogs", "key", name);
            if (log == null) {
                log = new LinkedHashMap<String, Object>();
                log.put("key", name);
                log.put("count", 0);
                backend.insert("searchLogs", log);
            }
            log.put("count", (Integer) log.get("count") + 1);
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> user : backend.where("users", "type", 1)) {
            Map<String, Object> row = doctorRow(user, lat, lng);
            if (r.param("type") != null) {
                Map<String, Object> relation = relation(r.param("userId"), (String) row.get("id"), r.param("type"));
                if (relation == null) {
                    continue;
                }
                row.put("type", relation.get("type"));
                row.put("checkStatus", relation.get("status"));
            }
            if (name != null && !name.isEmpty() && !contains(row.get("name"), name) && !contains(row.get("nickName"), name)
                    && !contains(row.get("specialty"), name)) {
                continue;
            }
            if (isNumber(r.param("distance")) && (!isNumber(row.get("distance"))
                    || Double.parseDouble((String) row.get("distance")) * 1000 > Double.parseDouble(r.param("distance")))) {
                continue;
            }
            if (r.param("isOnline") != null && !row.get("online").equals(String.valueOf("1".equals(r.param("isOnline"))))) {
                continue;
            }
            rows.add(row);
        }
        if ("1".equals(r.param("goodsRate"))) {
            rows.sort(Comparator.comparing(row -> -(Integer) row.get("goodNumber")));
        }
        return Backend.page(rows, r);
    }

    private Map<String, Object> relation(String memberId, String doctorId, String type) {
        for (Map<String, Object> row : backend.where("relations", "memberId", memberId)) {
            if (row.get("doctorId").equals(doctorId) && row.get("type").equals(type)) {
                return row;
            }
        }
        return null;
    }

    /** a doctor's page; with userId, whether that user follows the doctor (isNotCollect 2) and the direct-doctor status */
    private Object info(Request r) {
        Map<String, Object> row = doctorRow(OrderRoutes.doctor(backend, r.required("id", "医生不存在")), null, null);
        Map<String, Object> follow = relation(r.param("userId"), (String) row.get("id"), "30");
        Map<String, Object> direct = relation(r.param("userId"), (String) row.get("id"), "31");
        row.put("isNotCollect", follow == null ? "0" : "2");
        row.put("isDirect", direct == null ? "0" : direct.get("status"));
        return row;
    }

    /** the comments on a doctor, newest first, one page, with the count, the latest impression and the doctor's specialty */
    private Object comments(Request r) {
        Map<String, Object> doctor = OrderRoutes.doctor(backend, r.required("targetId", "医生不存在"));
        List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>(
                backend.where("orderComments", "targetId", doctor.get("ownerId")));
        Collections.reverse(comments);
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("commentCount", comments.size());
        info.put("deImpression", comments.isEmpty() ? "暂无评价" : comments.get(0).get("content"));
        info.put("specialty", doctor.get("goodDisease"));
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("commentInfo", info);
        data.put("list", Backend.page(comments, r));
        return data;
    }

    /** type 30 follows or unfollows; type 31 asks for a direct doctor, or ends an agreed one */
    private Object addRelation(Request r) {
        Map<String, Object> user = r.requireUser();
        String doctorId = (String) OrderRoutes.doctor(backend, r.required("doctorId", "医生不存在")).get("ownerId");
        String type = r.required("type", "缺少类型");
        if (!"30".equals(type) && !"31".equals(type)) {
            throw Backend.fail("不支持的类型");
        }
        Map<String, Object> relation = relation((String) user.get("id"), doctorId, type);
        if (relation != null && ("30".equals(type) || "2".equals(relation.get("status")))) {
            backend.table("relations").remove(relation);
            return Backend.ok("已取消", null);
        }
        if (relation != null && "1".equals(relation.get("status"))) {
            throw Backend.fail("申请中，请等待医生同意");
        }
        if (relation == null) {
            relation = new LinkedHashMap<String, Object>();
            relation.put("memberId", user.get("id"));
            relation.put("doctorId", doctorId);
            relation.put("type", type);
            backend.insert("relations", relation);
        }
        relation.put("status", "30".equals(type) ? "2" : "1");
        relation.put("createTime", OrderRoutes.now());
        return Backend.ok("请求已提交", null);
    }

    /** asks again for a direct doctor who refused (sourceId the doctor, targetId the patient); data false when there is no refusal */
    private Object reapply(Request r) {
        r.requireUser();
        Map<String, Object> relation = relation(r.param("targetId"), r.param("sourceId"), r.required("type", "缺少类型"));
        if (relation == null || !"3".equals(relation.get("status"))) {
            return false;
        }
        relation.put("status", r.required("status", "缺少状态"));
        return true;
    }

    /** the searched keywords, most searched first */
    private Object searchLog(Request r) {
        List<Map<String, Object>> logs = new ArrayList<Map<String, Object>>(backend.table("searchLogs"));
        logs.sort(Comparator.comparing(log -> -(Integer) log.get("count")));
        return logs;
    }
}
