/* Part of the backend stand-in: content tags, listed by usage (16 doctors' skills, 4 music kinds). */
package com.zenvenor.finddoctor.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ContentRoutes {

    private final Backend backend;

    ContentRoutes(Backend backend) {
        this.backend = backend;
        addTags("16", "内科", "外科", "儿科", "妇产科", "皮肤科", "中医科");
        addTags("4", "轻音乐", "古典", "流行");
        backend.route("/content/tag/getList", this::tags);
    }

    private void addTags(String usage, String... names) {
        for (String name : names) {
            Map<String, Object> tag = new LinkedHashMap<String, Object>();
            tag.put("usage", usage);
            tag.put("name", name);
            backend.insert("tags", tag);
        }
    }

    private Object tags(Request r) {
        List<Map<String, Object>> tags = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> tag : backend.where("tags", "usage", r.required("usage", "缺少 usage"))) {
            Map<String, Object> copy = new LinkedHashMap<String, Object>(tag);
            copy.remove("usage");
            tags.add(copy);
        }
        return tags;
    }
}
