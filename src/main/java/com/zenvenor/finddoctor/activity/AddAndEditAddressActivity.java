/*
 * Form for adding or editing an address. A "type" extra of 1 loads an AddressBean from the intent
 * and pre-fills the three fields; any other value starts with empty fields. On submit, the fields
 * are checked in order, and the first empty one stops the submit with a toast. Otherwise the name,
 * mobile and address are posted to the save endpoint, plus the bean's id when editing. The
 * server's reply decides whether the page closes.
 */
package com.zenvenor.finddoctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.bean.AddressBean;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.util.HttpUtil;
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
 * 添加地址，type 为 1 时编辑传入的地址
 */
@ContentView(R.layout.activity_add_and_edit_address)
public class AddAndEditAddressActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.name_et)
    private EditText nameEt;
    @ViewInject(R.id.mobile_et)
    private EditText mobileEt;
    @ViewInject(R.id.address_et)
    private EditText addressEt;
    private AddressBean addressBean;

    /**
     * Views are injected before initView runs, because initView writes to them straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // In edit mode the "address" extra must hold an AddressBean, because the result is read
        // without a null check.
        if (getIntent().getIntExtra("type", 0) == 1) {
            titleTv.setText("编辑地址");
            addressBean = (AddressBean) getIntent().getSerializableExtra("address");
            nameEt.setText(addressBean.getName());
            mobileEt.setText(addressBean.getMobile());
            addressEt.setText(addressBean.getAddress());
        } else {
            titleTv.setText("添加地址");
        }
    }

    /**
     * The annotation makes xUtils wire this private method to both ids, so no listener is set in
     * code.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.commit_btn})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.commit_btn:
                // Each break leaves the switch at the first empty field, so only one toast
                // appears. For example, an empty name and an empty mobile show only the contact
                // prompt.
                if (TextUtils.isEmpty(nameEt.getText())) {
                    ToastUtils.showToast("请输入联系人");
                    break;
                }
                if (TextUtils.isEmpty(mobileEt.getText())) {
                    ToastUtils.showToast("请输入联系电话");
                    break;
                }
                if (TextUtils.isEmpty(addressEt.getText())) {
                    ToastUtils.showToast("请输入详细地址");
                    break;
                }
                commit();
                break;
        }
    }

    private void commit() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // The id is added only when editing an existing address; a new address is sent without
        // one.
        if (addressBean != null) {
            map.put("id", addressBean.getId());
        }
        map.put("name", nameEt.getText().toString());
        map.put("mobile", mobileEt.getText().toString());
        map.put("address", addressEt.getText().toString());
        RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/doctor/address/save");
        Log.e(TAG, "here is request==>" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "成功" + result);
                // A null bean means the reply could not be parsed. Otherwise the server's message
                // is shown either way. Success closes the page, and failure goes to doFaileHttp,
                // which sends a 401 back to the login page.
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

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                httpError(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
