package com.zenvenor.finddoctor.util;

import com.zenvenor.finddoctor.bean.UserBean;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class SqlUtil {

    /** opened by MyApplication */
    public static DbManager db;

    /** the logged-in user that LoginActivity stored, or null */
    public static UserBean getUser() {
        // db must be opened first. An empty table gives null, and a database error is logged and
        // also gives null.
        try {
            return db.findFirst(UserBean.class);
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }
}
