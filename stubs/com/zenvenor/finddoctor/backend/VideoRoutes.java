/*
 * Part of the backend stand-in: doctors' health videos (file and thumbnail stored and served under
 * /upload/), their likes, follows and shares ("videoActions"), listing and deleting the comments on
 * them ("comments" with targetType 2, which OrderListRoutes' /content/comment/add stores), and a
 * doctor's video page.
 */
package com.zenvenor.finddoctor.backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class VideoRoutes {

    /** the file server as the app names it (the upload links the app builds) */
    private static final String UPLOAD_URL = "http://203.0.113.10/upload/";
    /** a video action row's usage, as the app sends it: 0 follow, 1 like, 2 share */
    private static final String FOLLOW = "0", LIKE = "1", SHARE = "2";
    private static final String VIDEO_TARGET = "2";

    private final Backend backend;

    VideoRoutes(Backend backend) {
        this.backend = backend;
        backend.route("/attachment/video/list", this::list);
        backend.route("/attachment/video/add", this::act);
        backend.route("/attachment/delete", this::delete);
        backend.route("/attachment/doctor/index/video", this::doctorVideos);
        backend.route("/attachment/like/video", this::likedVideos);
        backend.route("/attachment/doctor/info", this::doctorInfo);
        backend.route("/attachment/mine/comment/list", this::commentsOnMine);
        backend.route("/content/comment/list", this::comments);
        backend.route("/content/comment/delete", this::deleteComment);
    }

    /** a video published by the doctor with this mobile; its file and thumbnail are stored on the file server */
    public static Map<String, Object> addVideo(Backend backend, String mobile, String name) throws IOException {
        Map<String, Object> doctor = backend.find("users", "mobile", mobile);
        BufferedImage image = new BufferedImage(9, 16, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream thumbnail = new ByteArrayOutputStream();
        ImageIO.write(image, "png", thumbnail);
        Map<String, Object> video = new LinkedHashMap<String, Object>();
        video.put("userId", doctor.get("id"));
        video.put("ownerId", doctor.get("ownerId"));
        video.put("name", name);
        video.put("filename", name + ".mp4");
        video.put("filepath", UPLOAD_URL + backend.store("video.mp4", name.getBytes(StandardCharsets.UTF_8)));
        video.put("thumbnail", UPLOAD_URL + backend.store("thumbnail.png", thumbnail.toByteArray()));
        return backend.insert("videos", video);
    }

    // ---- videos ----

    /** type 2 all videos (condition: a part of the name), 3 those I follow, 5 those I shared, 6 my comments on videos */
    private Object list(Request r) {
        String type = r.required("type", "缺少 type");
        if ("2".equals(type)) {
            String condition = r.param("condition") == null ? "" : r.param("condition").trim();
            Map<String, Object> caller = r.user();
            return Backend.page(videos(v -> String.valueOf(v.get("name")).contains(condition), caller), r);
        }
        Map<String, Object> caller = r.requireUser();
        if ("3".equals(type) || "5".equals(type)) {
            String usage = "3".equals(type) ? FOLLOW : SHARE;
            return Backend.page(videos(v -> has(usage, v, caller), caller), r);
        }
        if ("6".equals(type)) {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> comment : newestFirst(backend.where("comments", "memberId", caller.get("id")))) {
                Map<String, Object> video = backend.find("videos", "id", comment.get("targetId"));
                if (VIDEO_TARGET.equals(comment.get("targetType")) && video != null) {
                    Map<String, Object> row = item(video, caller);
                    row.put("commentId", comment.get("id"));
                    row.put("commentContent", comment.get("commentContent"));
                    row.put("commentTime", comment.get("createTime"));
                    rows.add(row);
                }
            }
            return Backend.page(rows, r);
        }
        throw Backend.fail("未知的视频列表类型");
    }

    /** usage 0 follows the video, 1 likes it or takes the like back, 2 records a share */
    private Object act(Request r) {
        Map<String, Object> caller = r.requireUser();
        Map<String, Object> video = video(r.param("id"));
        String usage = r.required("usage", "缺少 usage");
        Map<String, Object> done = action(usage, video, caller);
        switch (usage) {
            case LIKE:
                if (done != null) {
                    backend.table("videoActions").remove(done);
                    return Backend.ok("已取消点赞", null);
                }
                break;
            case FOLLOW:
                if (done != null) {
                    return Backend.ok("已关注", null);
                }
                break;
            case SHARE:
                break;
            default:
                throw Backend.fail("未知的操作");
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("usage", usage);
        row.put("videoId", video.get("id"));
        row.put("userId", caller.get("id"));
        backend.insert("videoActions", row);
        return Backend.ok(FOLLOW.equals(usage) ? "已关注" : LIKE.equals(usage) ? "已点赞" : "分享成功", null);
    }

    private Object delete(Request r) {
        Map<String, Object> caller = r.requireUser();
        Map<String, Object> video = video(r.param("id"));
        if (!caller.get("id").equals(video.get("userId"))) {
            throw Backend.fail("只能删除自己的视频");
        }
        backend.table("videos").remove(video);
        return Backend.ok("删除成功", null);
    }

    /** a doctor's videos; doctorId is the doctor's ownerId, the caller's own when missing */
    private Object doctorVideos(Request r) {
        Map<String, Object> caller = r.requireUser();
        Map<String, Object> doctor = doctor(r, caller);
        return Backend.page(videos(v -> doctor.get("id").equals(v.get("userId")), caller), r);
    }

    /** the videos the user (userId) liked */
    private Object likedVideos(Request r) {
        Map<String, Object> caller = r.requireUser();
        Map<String, Object> user = backend.find("users", "id", r.required("userId", "缺少 userId"));
        return Backend.page(videos(v -> user != null && has(LIKE, v, user), caller), r);
    }

    /** a doctor's video page: the doctor, followers, likes on the doctor's videos, and whether the caller follows */
    private Object doctorInfo(Request r) {
        Map<String, Object> caller = r.requireUser();
        Map<String, Object> user = doctor(r, caller);
        int likes = 0;
        for (Map<String, Object> video : backend.where("videos", "userId", user.get("id"))) {
            likes += count(LIKE, video);
        }
        Map<String, Object> doctor = new LinkedHashMap<String, Object>();
        doctor.put("userId", user.get("id"));
        doctor.put("name", name(user));
        doctor.put("avatar", user.get("avatar"));
        doctor.put("mobile", user.get("mobile"));
        doctor.put("onlineStatus", "1".equals(String.valueOf(user.get("online"))) ? "1" : "0");
        doctor.put("specialty", user.get("goodDisease"));
        doctor.put("areaName", user.get("areaName"));
        doctor.put("address", user.get("address"));
        doctor.put("fllowCount", String.valueOf(followers(user).size()));
        doctor.put("thumbsCount", String.valueOf(likes));
        doctor.put("isNotFllow", followers(user).contains(caller.get("id")) ? "1" : "0");
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("doctor", doctor);
        return data;
    }

    // ---- comments ----

    /** comments on the caller's videos */
    private Object commentsOnMine(Request r) {
        Map<String, Object> caller = r.requireUser();
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> comment : newestFirst(backend.where("comments", "targetType", VIDEO_TARGET))) {
            Map<String, Object> video = backend.find("videos", "id", comment.get("targetId"));
            if (video != null && caller.get("id").equals(video.get("userId"))) {
                Map<String, Object> user = backend.find("users", "id", comment.get("memberId"));
                Map<String, Object> row = new LinkedHashMap<String, Object>(comment);
                row.put("commentTime", comment.get("createTime"));
                row.put("name", name(user));
                row.put("avatar", user.get("avatar"));
                row.put("thumbnail", video.get("thumbnail"));
                rows.add(row);
            }
        }
        return Backend.page(rows, r);
    }

    /** one target's comments, newest first, with their count as dataCount */
    private Object comments(Request r) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> comment : newestFirst(targetComments(r.param("targetType"), r.param("targetId")))) {
            Map<String, Object> user = backend.find("users", "id", comment.get("memberId"));
            Map<String, Object> row = new LinkedHashMap<String, Object>(comment);
            row.put("userName", name(user));
            row.put("avatar", user.get("avatar"));
            rows.add(row);
        }
        Map<String, Object> page = Backend.page(rows, r);
        page.put("dataCount", rows.size());
        return page;
    }

    private Object deleteComment(Request r) {
        Map<String, Object> caller = r.requireUser();
        Map<String, Object> comment = backend.find("comments", "id", r.param("id"));
        if (comment == null) {
            throw Backend.fail("评论不存在");
        }
        if (!caller.get("id").equals(comment.get("memberId"))) {
            throw Backend.fail("只能删除自己的评论");
        }
        backend.table("comments").remove(comment);
        return Backend.ok("删除成功", null);
    }

    // ---- helpers ----

    private Map<String, Object> video(String id) {
        Map<String, Object> video = backend.find("videos", "id", id);
        if (video == null) {
            throw Backend.fail("视频不存在");
        }
        return video;
    }

    /** the doctor named by doctorId (an ownerId), or the caller when there is none */
    private Map<String, Object> doctor(Request r, Map<String, Object> caller) {
        String doctorId = r.param("doctorId");
        return doctorId == null || doctorId.isEmpty() ? caller : OrderRoutes.doctor(backend, doctorId);
    }

    /** the ids of the users who follow the doctor */
    private List<Object> followers(Map<String, Object> doctor) {
        List<Object> ids = new ArrayList<Object>();
        for (Map<String, Object> relation : backend.where("relations", "doctorId", doctor.get("ownerId"))) {
            if ("30".equals(relation.get("type"))) {
                ids.add(relation.get("memberId"));
            }
        }
        return ids;
    }

    /** the videos that pass, newest first, as the caller sees them */
    private List<Map<String, Object>> videos(Predicate<Map<String, Object>> filter, Map<String, Object> caller) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> video : newestFirst(backend.table("videos"))) {
            if (filter.test(video)) {
                rows.add(item(video, caller));
            }
        }
        return rows;
    }

    /** a video with its publisher and counts, and what the caller (may be null) did to it */
    private Map<String, Object> item(Map<String, Object> video, Map<String, Object> caller) {
        Map<String, Object> doctor = backend.find("users", "id", video.get("userId"));
        Map<String, Object> item = new LinkedHashMap<String, Object>(video);
        item.put("targetId", video.get("ownerId"));
        item.put("videoName", video.get("name"));
        item.put("publisher", name(doctor));
        item.put("avatar", doctor.get("avatar"));
        item.put("collectTimes", String.valueOf(count(LIKE, video)));
        item.put("praise", has(LIKE, video, caller) ? "1" : "0");
        item.put("isCollect", has(FOLLOW, video, caller) ? "1" : "0");
        item.put("relayTimes", String.valueOf(count(SHARE, video)));
        item.put("commentTimes", String.valueOf(targetComments(VIDEO_TARGET, video.get("id")).size()));
        return item;
    }

    private List<Map<String, Object>> targetComments(String targetType, Object targetId) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> comment : backend.where("comments", "targetId", targetId)) {
            if (comment.get("targetType").equals(targetType)) {
                rows.add(comment);
            }
        }
        return rows;
    }

    /** the caller's row of this usage on the video, or null */
    private Map<String, Object> action(String usage, Map<String, Object> video, Map<String, Object> user) {
        for (Map<String, Object> row : backend.where("videoActions", "videoId", video.get("id"))) {
            if (user != null && row.get("usage").equals(usage) && row.get("userId").equals(user.get("id"))) {
                return row;
            }
        }
        return null;
    }

    private boolean has(String usage, Map<String, Object> video, Map<String, Object> user) {
        return action(usage, video, user) != null;
    }

    private int count(String usage, Map<String, Object> video) {
        int n = 0;
        for (Map<String, Object> row : backend.where("videoActions", "videoId", video.get("id"))) {
            n += row.get("usage").equals(usage) ? 1 : 0;
        }
        return n;
    }

    private static String name(Map<String, Object> user) {
        return String.valueOf(OrderRoutes.name(user));
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        List<Map<String, Object>> copy = new ArrayList<Map<String, Object>>(rows);
        Collections.reverse(copy);
        return copy;
    }
}
