/*
 * Part of the backend stand-in: a doctor's earnings (income from paid consultations, the balance,
 * withdrawals to a bank card and their log) and a user's points. The balance is worked out from the
 * state: all income less the withdrawals that are under way or done. Each path answers for the
 * caller (by bearer token); the account id the app sends names the caller's own account.
 */
package com.zenvenor.finddoctor.backend;

import com.zenvenor.finddoctor.util.Tool;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EarningRoutes {

    /** withdrawal states as the log shows them */
    static final int WITHDRAWING = 1, WITHDRAWN = 2;

    private final Backend backend;

    EarningRoutes(Backend backend) {
        this.backend = backend;
        backend.route("/doctor/account/profit", this::profit);
        backend.route("/doctor/account/billing", this::billing);
        backend.route("/doctor/account/withdrawal", this::withdraw);
        backend.route("/doctor/account/findwithDrawRecord", this::withdrawals);
        backend.route("/score/listRecord", this::points);
    }

    /** a paid consultation's income for the doctor, in cents */
    public static Map<String, Object> income(Backend backend, Object doctorId, Object patientId, long money) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("doctorId", doctorId);
        row.put("patientId", patientId);
        row.put("money", money);
        row.put("rewardMoney", 0L);
        row.put("time", System.currentTimeMillis());
        return backend.insert("incomes", row);
    }

    /** points the user earns (type 1 a consultation, 2 a comment); each record keeps the total after it */
    public static Map<String, Object> points(Backend backend, Object userId, int type, int score) {
        int total = score;
        for (Map<String, Object> row : backend.where("points", "userId", userId)) {
            total += (Integer) row.get("score");
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("userId", userId);
        row.put("type", type);
        row.put("score", score);
        row.put("recordTime", time(System.currentTimeMillis()));
        row.put("totalScore", total);
        return backend.insert("points", row);
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** cents of the doctor's income paid since that time */
    private static long totalIncome(Backend backend, Object doctorId, long since) {
        long total = 0;
        for (Map<String, Object> row : backend.where("incomes", "doctorId", doctorId)) {
            if ((Long) row.get("time") >= since) {
                total += (Long) row.get("money") + (Long) row.get("rewardMoney");
            }
        }
        return total;
    }

    /** cents of the user's withdrawals in the status */
    private static long withdrawn(Backend backend, Object userId, int status) {
        long total = 0;
        for (Map<String, Object> row : backend.where("withdrawals", "userId", userId)) {
            if ((Integer) row.get("status") == status) {
                total += (Long) row.get("cents");
            }
        }
        return total;
    }

    private static long balance(Backend backend, Object userId) {
        return totalIncome(backend, userId, 0) - withdrawn(backend, userId, WITHDRAWING) - withdrawn(backend, userId, WITHDRAWN);
    }

    /** frozen, today's and received money in cents; the withdrawable balance in yuan, as the withdrawal form takes it */
    private Object profit(Request r) {
        Object userId = r.requireUser().get("id");
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("foreignMoney", withdrawn(backend, userId, WITHDRAWING));
        data.put("totalMoney", BigDecimal.valueOf(balance(backend, userId), 2).toPlainString());
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        data.put("todayProfitMoney", totalIncome(backend, userId, midnight));
        data.put("totalReceiveMoney", totalIncome(backend, userId, 0));
        return data;
    }

    /** the income of the last "day" days, newest first, each with its paying patient */
    private Object billing(Request r) {
        Object userId = r.requireUser().get("id");
        long since = System.currentTimeMillis() - r.intParam("day", 365) * 24L * 3600 * 1000;
        List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> income : backend.where("incomes", "doctorId", userId)) {
            if ((Long) income.get("time") < since) {
                continue;
            }
            Map<String, Object> patient = backend.find("users", "id", income.get("patientId"));
            Map<String, Object> record = new LinkedHashMap<String, Object>();
            record.put("recordTime", time((Long) income.get("time")));
            record.put("money", income.get("money"));
            record.put("rewardMoney", income.get("rewardMoney"));
            record.put("avatar", patient.get("avatar"));
            record.put("age", Tool.getAge((String) patient.get("birthday"))); // the app's own rule
            record.put("nick_name", patient.get("nickName"));
            record.put("username", patient.get("mobile"));
            String sex = String.valueOf(patient.get("sex"));
            record.put("sex", "1".equals(sex) ? 1 : "2".equals(sex) ? 2 : 0);
            records.add(record);
        }
        Collections.reverse(records);
        return Backend.page(records, r);
    }

    /** {userId, bindId, money in cents}: a withdrawal by the caller */
    private Object withdraw(Request r) {
        long cents = Math.round(Double.parseDouble(r.required("money", "请输入提现金额")));
        withdraw(backend, r.requireUser().get("id"), r.required("bindId", "请选择银行卡"), cents);
        return Backend.ok("提现申请已提交", null);
    }

    /** takes the money (cents) off the user's balance, to one of the user's cards; the log shows it under way */
    public static Map<String, Object> withdraw(Backend backend, Object userId, Object bindId, long cents) {
        Map<String, Object> card = backend.find("bankCards", "id", bindId);
        if (card == null || !String.valueOf(userId).equals(String.valueOf(card.get("ownerId")))) {
            throw Backend.fail("请选择银行卡");
        }
        if (cents > balance(backend, userId)) {
            throw Backend.fail("可提现余额不足");
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("userId", userId);
        row.put("bindBank", card.get("bank"));
        row.put("bindNumber", card.get("number"));
        row.put("cents", cents);
        row.put("money", BigDecimal.valueOf(cents, 2).toPlainString());
        row.put("status", WITHDRAWING);
        row.put("finishTime", time(System.currentTimeMillis()));
        return backend.insert("withdrawals", row);
    }

    /** the caller's withdrawals, newest first */
    private Object withdrawals(Request r) {
        List<Map<String, Object>> rows = backend.where("withdrawals", "userId", r.requireUser().get("id"));
        Collections.reverse(rows);
        return Backend.page(rows, r);
    }

    /** the caller's points records; "condition" desc puts the newest first */
    private Object points(Request r) {
        List<Map<String, Object>> rows = backend.where("points", "userId", r.requireUser().get("id"));
        if ("desc".equals(r.param("condition"))) {
            Collections.reverse(rows);
        }
        return Backend.page(rows, r);
    }
}
