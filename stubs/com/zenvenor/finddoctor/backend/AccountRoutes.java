/* Part of the backend stand-in: accounts, sms codes, sessions on the login server and tokens. */
package com.zenvenor.finddoctor.backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class AccountRoutes {

    private final Backend backend;
    private final Random random = new Random();

    AccountRoutes(Backend backend) {
        this.backend = backend;
        backend.route("/code/sms", this::sendCode);
        backend.route("/register/ajax/mobile", this::register);
        backend.route("/login", this::login);
        backend.route("/login/social", this::socialLogin);
        backend.route("/oauth/user/token", this::token);
        backend.route("/doctorUser/currentUser", r -> publicUser(r.requireUser()));
        backend.route("/forget/mobile", this::forget);
        backend.route("/user/updateMobile", this::updateMobile);
    }

    /** the last sms code sent to the mobile, as the log prints it */
    static String smsCode(Backend backend, String mobile) {
        Map<String, Object> row = backend.find("smsCodes", "mobile", mobile);
        return row == null ? null : (String) row.get("code");
    }

    private Object sendCode(Request r) {
        String mobile = r.required("mobile", "请输入手机号码");
        if (!mobile.matches("1[3-9]\\d{9}")) {
            throw Backend.fail("手机号码输入有误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        backend.table("smsCodes").removeAll(backend.where("smsCodes", "mobile", mobile));
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("mobile", mobile);
        row.put("code", code);
        backend.insert("smsCodes", row);
        System.out.println("[backend] sms code for " + mobile + ": " + code);
        return Backend.ok("验证码已发送", null);
    }

    /** checks and uses up the sms code sent to the mobile */
    private void checkCode(String mobile, String code) {
        Map<String, Object> row = backend.find("smsCodes", "mobile", mobile);
        if (row == null || !row.get("code").equals(code)) {
            throw Backend.fail("验证码错误");
        }
        backend.table("smsCodes").remove(row);
    }

    private Object register(Request r) {
        String mobile = r.required("mobile", "请输入手机号码");
        String password = r.required("password", "请输入密码");
        checkCode(mobile, r.required("smsCode", "请输入验证码"));
        if (backend.find("users", "mobile", mobile) != null) {
            throw Backend.fail("该手机号已注册");
        }
        Map<String, Object> user = addUser("1".equals(r.param("type")) ? 1 : 3, mobile, password);
        return Backend.ok("注册成功", publicUser(user));
    }

    Map<String, Object> addUser(int type, String mobile, String password) {
        Map<String, Object> user = newUser(type, mobile);
        user.put("password", password);
        return user;
    }

    private Map<String, Object> newUser(int type, String mobile) {
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        String id = backend.newId();
        user.put("id", id);
        user.put("ownerId", "2" + id);
        user.put("type", type);
        user.put("mobile", mobile);
        user.put("nickName", mobile.isEmpty() ? "用户" + id : mobile);
        user.put("nameVerified", 0);
        user.put("hxpasspord", UUID.randomUUID().toString());
        return backend.insert("users", user);
    }

    private Object login(Request r) {
        String mobile = r.required("username", "请输入用户名");
        Map<String, Object> user = backend.find("users", "mobile", mobile);
        if (user == null || !String.valueOf(user.get("password")).equals(r.param("password"))) {
            throw Backend.fail("用户名或密码错误");
        }
        if (r.param("type") != null && !r.param("type").equals(String.valueOf(user.get("type")))) {
            throw Backend.fail("1".equals(r.param("type")) ? "该账号不是医生账号" : "该账号不是患者账号");
        }
        startSession(r, user);
        return Backend.ok("登录成功", null);
    }

    private Object socialLogin(Request r) {
        String openId = r.required("openId", "登录失败");
        String provider = r.required("providerId", "登录失败");
        Map<String, Object> user = backend.find("users", "social", provider + ":" + openId);
        if (user == null) {
            user = newUser(3, "");
            user.put("social", provider + ":" + openId);
            user.put("nickName", r.param("nickName"));
            user.put("avatar", r.param("headImg"));
            user.put("sex", r.param("gender"));
        }
        startSession(r, user);
        return Backend.ok("登录成功", null);
    }

    private void startSession(Request r, Map<String, Object> user) {
        Map<String, Object> session = new LinkedHashMap<String, Object>();
        session.put("id", UUID.randomUUID().toString());
        session.put("userId", user.get("id"));
        backend.insert("sessions", session);
        r.setCookie("SESSION", (String) session.get("id"));
    }

    private Object token(Request r) {
        Map<String, Object> session = backend.find("sessions", "id", r.cookie("SESSION"));
        if (session == null) {
            throw new Backend.Failure(401, "未登录");
        }
        Map<String, Object> token = new LinkedHashMap<String, Object>();
        token.put("value", UUID.randomUUID().toString());
        token.put("userId", session.get("userId"));
        backend.insert("tokens", token);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("value", token.get("value"));
        return data;
    }

    private Object forget(Request r) {
        String mobile = r.required("mobile", "请输入手机号码");
        String password = r.required("newPassword", "请输入新密码");
        checkCode(mobile, r.required("smsCode", "请输入验证码"));
        Map<String, Object> user = backend.find("users", "mobile", mobile);
        if (user == null) {
            throw Backend.fail("该手机号未注册");
        }
        user.put("password", password);
        return Backend.ok("密码已重置", null);
    }

    private Object updateMobile(Request r) {
        String mobile = r.required("mobile", "请输入手机号码");
        checkCode(mobile, r.required("smsCode", "请输入验证码"));
        Map<String, Object> user = backend.find("users", "id", r.param("id"));
        if (user == null) {
            throw Backend.fail("用户不存在");
        }
        Map<String, Object> other = backend.find("users", "mobile", mobile);
        if (other != null && other != user) {
            throw Backend.fail("该手机号已被绑定");
        }
        user.put("mobile", mobile);
        return Backend.ok("绑定成功", null);
    }

    /** the user as the app's UserBean reads it: no password */
    static Map<String, Object> publicUser(Map<String, Object> user) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>(user);
        copy.remove("password");
        copy.remove("social");
        return copy;
    }
}
