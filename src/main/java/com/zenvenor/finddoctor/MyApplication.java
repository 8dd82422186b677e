/*
 * Runs once when the app starts. It initializes the xUtils framework first, then the toast helper,
 * then opens the local database and stores it in SqlUtil.db.
 */
package com.zenvenor.finddoctor;

import android.app.Application;

import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.ToastUtils;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        ToastUtils.init(this);
        // If opening the database fails, the stack trace is printed, the assignment is skipped,
        // and SqlUtil.db keeps whatever value it had before.
        try {
            SqlUtil.db = x.getDb(new DbManager.DaoConfig().setDbName("find_doctor.db").setDbVersion(1));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
