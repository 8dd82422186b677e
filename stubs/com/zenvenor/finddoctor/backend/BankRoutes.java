/*
 * Part of the backend stand-in: doctors' bank cards, kept in "bankCards" as BankCardBean reads them
 * (id, bank, number, bindTime) with the owner's user id (ownerId) and the holder's name.
 */
package com.zenvenor.finddoctor.backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

class BankRoutes {

    private final Backend backend;

    BankRoutes(Backend backend) {
        this.backend = backend;
        backend.route("/doctor/account/bankList", r -> backend.where("bankCards", "ownerId", r.requireUser().get("id")));
        backend.route("/doctor/account/addBank", this::addCard);
    }

    private Object addCard(Request r) {
        Map<String, Object> user = r.requireUser();
        Map<String, Object> card = new LinkedHashMap<String, Object>();
        card.put("ownerId", user.get("id"));
        card.put("name", r.required("name", "请输入持卡人姓名"));
        card.put("bank", r.required("bank", "请输入开户银行"));
        String number = r.required("number", "请输入银行卡号").replace(" ", "");
        if (!number.matches("\\d{12,19}")) {
            throw Backend.fail("银行卡号有误");
        }
        card.put("number", number);
        card.put("bindTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        backend.insert("bankCards", card);
        return Backend.ok("添加成功", null);
    }
}
