/* Part of the backend stand-in: feedback and complaints, and the settings screens' paths. */
package com.zenvenor.finddoctor.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SettingRoutes {

    private final Backend backend;

    SettingRoutes(Backend backend) {
        this.backend = backend;
        backend.route("/feedback/add", this::addFeedback);
        backend.route("/logout", this::logout);
        backend.route("/user/updatePassword", this::updatePassword);
        backend.route("/doctorUser/online/updateById", this::updateOnline);
        backend.route("/doctor/getnewversion", this::newVersion);
        backend.route("/video/upload/download", this::download);
        backend.route("/doctor/address/list", this::addresses);
        backend.route("/doctor/address/save", this::saveAddress);
        // the catalogue of released versions: the first release, with its install file
        addVersion("0", "1.0", "首个版本", "finddoctor-1.0.apk");
    }

    /** publishes a version of the app; type "0" is the Android app */
    private void addVersion(String type, String version, String content, String fileName) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("type", type);
        row.put("version", version);
        row.put("content", content);
        row.put("url", backend.store(fileName, ("install file of version " + version).getBytes(StandardCharsets.UTF_8)));
        backend.insert("versions", row);
    }

    /** type 0 is feedback, 1 a complaint */
    private Object addFeedback(Request r) {
        Map<String, Object> user = r.requireUser();
        Map<String, Object> feedback = new LinkedHashMap<String, Object>();
        feedback.put("userId", user.get("id"));
        feedback.put("type", r.intParam("type", 0));
        feedback.put("content", r.required("content", "请输入您的意见或建议"));
        feedback.put("userMobile", r.param("userMobile"));
        backend.insert("feedback", feedback);
        return Backend.ok("提交成功", null);
    }

    /** ends the login server's session named by the cookie, if any */
    private Object logout(Request r) {
        backend.table("sessions").remove(backend.find("sessions", "id", r.cookie("SESSION")));
        return Backend.ok("退出成功", null);
    }

    private Object updatePassword(Request r) {
        Map<String, Object> user = r.requireUser();
        if (!String.valueOf(user.get("password")).equals(r.required("oldPassword", "请输入旧密码"))) {
            throw Backend.fail("旧密码错误");
        }
        user.put("password", r.required("newPassword", "请输入新密码"));
        return Backend.ok("修改成功", null);
    }

    /** status "1" online, "0" offline */
    private Object updateOnline(Request r) {
        r.requireUser();
        Map<String, Object> user = backend.find("users", "id", r.param("id"));
        if (user == null) {
            throw Backend.fail("用户不存在");
        }
        user.put("online", r.required("status", "状态不能为空"));
        return Backend.ok("修改成功", null);
    }

    /** the latest version published for the type */
    private Object newVersion(Request r) {
        List<Map<String, Object>> versions = backend.where("versions", "type", r.required("type", "类型不能为空"));
        if (versions.isEmpty()) {
            throw Backend.fail("暂无版本信息");
        }
        return versions.get(versions.size() - 1);
    }

    /** a stored file by the path that store() gave */
    private Object download(Request r) {
        byte[] file = backend.files.get("/upload/" + r.required("path", "文件不存在"));
        if (file == null) {
            throw Backend.fail("文件不存在");
        }
        return file;
    }

    private Object addresses(Request r) {
        return new ArrayList<Object>(backend.where("addresses", "userId", r.requireUser().get("id")));
    }

    /** adds an address, or with an id edits one of the caller's */
    private Object saveAddress(Request r) {
        Map<String, Object> user = r.requireUser();
        String name = r.required("name", "请输入联系人");
        String mobile = r.required("mobile", "请输入联系电话");
        String text = r.required("address", "请输入详细地址");
        Map<String, Object> address = new LinkedHashMap<String, Object>();
        if (r.param("id") != null) {
            address = backend.find("addresses", "id", r.param("id"));
            if (address == null || !address.get("userId").equals(user.get("id"))) {
                throw Backend.fail("地址不存在");
            }
        }
        address.put("userId", user.get("id"));
        address.put("name", name);
        address.put("mobile", mobile);
        address.put("address", text);
        if (!address.containsKey("id")) {
            backend.insert("addresses", address);
        }
        return Backend.ok("保存成功", address);
    }
}
