/*
 * Part of the backend stand-in: uploads (multipart and the NOS cloud upload), the region tree,
 * doctors' titles, profile edits and identity checks of patients and doctors.
 */
package com.zenvenor.finddoctor.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class ProfileRoutes {

    private static final List<String> PROFESSIONALS = Arrays.asList("主任医师", "副主任医师", "主治医师", "住院医师");
    private final Backend backend;

    ProfileRoutes(Backend backend) {
        this.backend = backend;
        addRegion("440000", null, "广东省");
        addRegion("440100", "440000", "广州市");
        addRegion("440106", "440100", "天河区");
        addRegion("440104", "440100", "越秀区");
        addRegion("440300", "440000", "深圳市");
        addRegion("440305", "440300", "南山区");
        addRegion("110000", null, "北京市");
        addRegion("110100", "110000", "北京市");
        addRegion("110105", "110100", "朝阳区");
        addRegion("110108", "110100", "海淀区");
        backend.route("/upload", this::upload);
        backend.route("/util/wyy/getToken", this::nosToken);
        backend.route("/nos/upload", this::nosUpload);
        backend.route("/region/tree", r -> children(null));
        backend.route("/doctor/professional/list", r -> PROFESSIONALS);
        backend.route("/member/editMembers", r -> edit(r, "nickName", "avatar", "sex", "birthday", "areaId"));
        backend.route("/doctor/editDoctor", r -> edit(r, "nickName", "avatar", "doctorAge", "birthday", "areaId",
                "through", "displayPositoon", "professional", "goodDisease", "employmentUnit"));
        backend.route("/member/nameVerified", r -> verify(r));
        backend.route("/doctor/nameVerified", r -> verify(r, "doctorCretificateFace", "license"));
    }

    private void addRegion(String id, String parentId, String name) {
        Map<String, Object> region = new LinkedHashMap<String, Object>();
        region.put("id", id);
        region.put("parentId", parentId);
        region.put("name", name);
        backend.insert("regions", region);
    }

    /** the regions under the parent, each with its own children, as AreaBean reads them */
    private List<Map<String, Object>> children(Object parentId) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> region : backend.table("regions")) {
            if (String.valueOf(parentId).equals(String.valueOf(region.get("parentId")))) {
                Map<String, Object> area = new LinkedHashMap<String, Object>();
                area.put("id", region.get("id"));
                area.put("name", region.get("name"));
                area.put("children", children(region.get("id")));
                list.add(area);
            }
        }
        return list;
    }

    private Object upload(Request r) {
        r.requireUser();
        Object[] file = r.files.get("file");
        if (file == null) {
            throw Backend.fail("请选择要上传的文件");
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("url", backend.store((String) file[0], (byte[]) file[1]));
        return Backend.ok("上传成功", data);
    }

    /** a one-use token for putting one named file into the bucket */
    private Object nosToken(Request r) {
        r.requireUser();
        Map<String, Object> token = new LinkedHashMap<String, Object>();
        token.put("token", UUID.randomUUID().toString());
        token.put("bucket", r.required("bucket", "缺少 bucket"));
        token.put("fileName", r.required("fileName", "缺少文件名"));
        backend.insert("nosTokens", token);
        return token.get("token");
    }

    /** the NOS host: stores the file under /upload/<object name> when the token was issued for it */
    private Object nosUpload(Request r) {
        Map<String, Object> token = backend.find("nosTokens", "token", r.header("x-nos-token"));
        Object[] file = r.files.get("file");
        if (token == null || file == null || !token.get("bucket").equals(r.param("bucket"))
                || !token.get("fileName").equals(r.param("object"))) {
            throw new Backend.Failure(403, "上传凭证无效");
        }
        backend.table("nosTokens").remove(token);
        backend.files.put("/upload/" + r.param("object"), (byte[]) file[1]);
        return Backend.ok("上传成功", null);
    }

    /** saves the given fields onto the caller; an area is saved with its full name */
    private Object edit(Request r, String... fields) {
        Map<String, Object> user = r.requireUser();
        for (String field : fields) {
            String value = r.param(field);
            if (value == null) {
                continue;
            }
            if (field.equals("areaId")) {
                user.put("areaName", areaName(value));
            }
            user.put(field, value);
        }
        return Backend.ok("修改成功", null);
    }

    private String areaName(String areaId) {
        Map<String, Object> region = backend.find("regions", "id", areaId);
        if (region == null) {
            throw Backend.fail("地区不存在");
        }
        String parent = region.get("parentId") == null ? "" : areaName((String) region.get("parentId")) + " ";
        return parent + region.get("name");
    }

    /** an identity check: the name, ID number and images are kept and the check waits for review (1) */
    private Object verify(Request r, String... images) {
        Map<String, Object> user = r.requireUser();
        List<String> fields = new ArrayList<String>(Arrays.asList("idFront", "idBack"));
        fields.addAll(Arrays.asList(images));
        user.put("name", r.required("name", "请输入您的真实姓名"));
        user.put("idNo", r.required("idNo", "请输入身份证号"));
        for (String field : fields) {
            user.put(field, r.required(field, "请上传认证图片"));
        }
        user.put("nameVerified", 1);
        return Backend.ok("提交成功，请等待审核", null);
    }
}
