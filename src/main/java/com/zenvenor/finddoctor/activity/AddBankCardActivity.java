/*
 * Form for adding a bank card with holder name, bank and card number. On submit, the three fields
 * are checked in order and one toast names the first empty one. Otherwise commit checks the
 * network, shows the loading dialog and posts the fields together with the logged-in user's id as
 * ownerId. A successful reply closes the page. A failed reply shows the server's message and is
 * passed to doFaileHttp.
 */
package com.zenvenor.finddoctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.util.Constants;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 添加银行卡：持卡人、开户银行、卡号，保存后回到银行卡列表
 */
@ContentView(R.layout.activity_add_bank_card)
public class AddBankCardActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.name_et)
    private EditText nameEt;
    @ViewInject(R.id.bank_et)
    private EditText bankEt;
    @ViewInject(R.id.card_num_et)
    private EditText cardNumEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("添加银行卡");
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.commit_btn})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.commit_btn:
                // The else-if chain reports only the first missing field. For example, an empty
                // bank and an empty card number prompt only for the bank.
                if (TextUtils.isEmpty(nameEt.getText())) {
                    ToastUtils.showToast("请输入持卡人姓名");
                } else if (TextUtils.isEmpty(bankEt.getText())) {
                    ToastUtils.showToast("请输入开户银行");
                } else if (TextUtils.isEmpty(cardNumEt.getText())) {
                    ToastUtils.showToast("请输入银行卡号");
                } else {
                    commit();
                }
                break;
        }
    }

    private void commit() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        // The dialog is shown before the request starts and is closed in onFinished or onError.
        dialogShow();
        Map<String, Object> map = new HashMap<String, Object>();
        // A stored user is required here, because getUser() is used without a null check.
        map.put("ownerId", SqlUtil.getUser().getId());
        map.put("name", nameEt.getText().toString());
        map.put("bank", bankEt.getText().toString());
        map.put("number", cardNumEt.getText().toString());
        // The endpoint is Constants.BASE_URL followed by the addBank path.
        RequestParams params = Tool.getRequestParams(context, map, Constants.BASE_URL + "/doctor/account/addBank");
        Log.e(TAG, "here is request==>" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    ToastUtils.showToast(bean.getMessage());
                    if (bean.isSuccess()) {
                        exitActivity();
                    } else {
                        doFaileHttp(bean);
                    }
                } else {
                    httpDataError();
                }
            }

            // onFinished also dismisses the dialog; dialogDismiss checks isShowing first, so
            // whichever call comes second does nothing.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                httpError(ex);
                dialogDismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }
}
