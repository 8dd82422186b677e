/* Part of the backend stand-in: feedback and complaints, and the settings screens' paths. */
package com.zenvenor.finddoctor.backend;

import java.util.LinkedHashMap;
import java.util.Map;

class SettingRoutes {

    private final Backend backend;

    SettingRoutes(Backend backend) {
        this.backend = backend;
        backend.route("/feedback/add", this::addFeedback);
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
}
