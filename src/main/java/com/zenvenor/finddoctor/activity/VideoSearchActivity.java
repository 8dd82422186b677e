/*
 * Searches videos by keyword and shows the hits in a grid; tapping one opens the player on that
 * item. The search button checks the text, then search() sends one GET through xUtils. It parses
 * the envelope with BaseBean and the data with Gson, then swaps the new list into both the field
 * and the adapter. The loading dialog is shown before the request and dismissed in onFinished. The
 * click listener reads the list field at tap time, so it sees the latest results.
 */
package com.zenvenor.finddoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.adapter.AAComAdapter;
import com.zenvenor.finddoctor.adapter.AAViewHolder;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.FollowVideoBean;
import com.zenvenor.finddoctor.bean.FollowVideoListBean;
import com.zenvenor.finddoctor.util.Constants;
import com.zenvenor.finddoctor.util.GlideRoundTransform;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 搜索视频：按名称查推荐视频，点一条去播放
 */
@ContentView(R.layout.activity_video_search)
public class VideoSearchActivity extends BaseActivity {

    @ViewInject(R.id.search_et)
    private EditText searchEt;
    @ViewInject(R.id.gridview)
    private GridView gridView;

    /**
     * Replaced, not cleared, on each successful search; the adapter and the click listener must
     * both point at the current instance.
     */
    private List<FollowVideoBean> list = new ArrayList<>();
    private AAComAdapter<FollowVideoBean> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // Created once here and reused for every search.
        loadingDialog = createLoadingDialog(this, "");
        // Starts with the empty list, so the adapter shows its no-data row until a search returns
        // items.
        adapter = new AAComAdapter<FollowVideoBean>(context, R.layout.video_grid_item, list) {
            @Override
            public void convert(AAViewHolder holder, FollowVideoBean item) {
                Glide.with(context).load(item.getThumbnail())
                        .placeholder(R.mipmap.video_default_ic)
                        .transform(new GlideRoundTransform(context))
                        .into(holder.getImage(R.id.video_iv));
                holder.setText(R.id.doctor_name_tv, item.getPublisher());
                holder.setText(R.id.title_tv, item.getName());
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, VideoPlayActivity.class);
                intent.putExtra("index", position);
                // Passes the whole result list together with the tapped index; for example,
                // tapping the third cell sends index 2 and every result.
                intent.putExtra("paths", (Serializable) list);
                enterActivity(intent);
            }
        });
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.search_tv})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.search_tv:
                // Trimmed so a keyword of only spaces counts as empty and is rejected with a toast
                // instead of being sent.
                String keyword = searchEt.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtils.showToast("请输入搜索内容");
                } else {
                    search(keyword);
                }
                break;
        }
    }

    private void search(String keyword) {
        // Without a connection nothing is sent and the dialog is never shown.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        Map<String, Object> map = new HashMap<>();
        map.put("type", "2");
        map.put("condition", keyword);
        // Only the first page is requested; this screen fetches no later pages.
        map.put("pageNumber", "1");
        RequestParams params = Tool.getRequestParams(this, map, Constants.BASE_URL + "/attachment/video/list");
        Log.e(TAG, "here is request==>" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A null bean means the body was not a valid JSON object.
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean == null) {
                    httpDataError();
                } else if (bean.isSuccess()) {
                    // The list field is reassigned before resetData so that the adapter and the
                    // click listener, which reads the field, use the same results.
                    list = new Gson().fromJson(bean.getData(), FollowVideoListBean.class).getData();
                    adapter.resetData(list);
                    // resetData does not notify by itself, so this call is what redraws the grid.
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToast(bean.getMessage());
                    doFaileHttp(bean);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                httpError(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }
}
