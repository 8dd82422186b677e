/*
 * A full-screen popup that lists pages of background music fetched from a server, filters them by
 * tag or by a searched name, downloads tracks into the local music folder and reports choices to
 * the caller's handler. The constructor builds the views, wires the search toggle, the list
 * adapter and pull-to-refresh, then loads the first page and the tag list. Every reload reads the
 * shared page, isSearch, search text and tagBean fields, and page 1 replaces the list while later
 * pages extend it. In a row, the first tap on a downloaded track sends 101 with its path; a second
 * tap sends 102 and closes the popup.
 */
package com.tencent.liteav.demo.videoediter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.zenvenor.finddoctor.adapter.AAComAdapter;
import com.zenvenor.finddoctor.adapter.AAViewHolder;
import com.tencent.liteav.demo.videoediter.model.BGMInfo;
import com.tencent.liteav.demo.videoediter.model.BGMInfoListBean;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.tencent.liteav.demo.videoediter.model.Constants;
import com.zenvenor.finddoctor.bean.TagBean;
import com.zenvenor.finddoctor.util.Tool;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChooseMusicWindow extends PopupWindow {

    private Context context;
    private View mMenuView = null;
    private TextView cancelTv = null;
    private TextView sureTv = null;
    private TextView searchTv = null;
    private AAComAdapter<BGMInfo> adapter;
    private List<TagBean> tagBeanList = new ArrayList<TagBean>();
    private BGMInfoListBean listBean;
    /**
     * Tag filter sent with each list request, or null for none; entering search mode clears it.
     */
    private TagBean tagBean;
    /**
     * True while the search bar replaces the tag strip; the name filter is sent only in this mode.
     */
    private boolean isSearch = false;
    /**
     * 1-based page to request next; load-more advances it before the request and a failed request
     * steps it back.
     */
    private int page = 1;
    /**
     * Page count from the last successful list response; load-more stops once page reaches it.
     */
    private int totalPage = 1;
    /**
     * Adapter position of the track picked for preview, or -1 for none; the row at this position
     * shows the select label instead of the preview label.
     */
    private int selected = -1;
    private String [] tags;
    private TwinklingRefreshLayout refreshLayout;
    private ListView listView;
    private HorizontalScrollView typeView;
    private LinearLayout typeLayout;
    private RelativeLayout searchLayout;
    private EditText searchEt;
    private Button searchBtn;
    /**
     * Rows given to the adapter; page 1 replaces this list and later pages append to it.
     */
    private List<BGMInfo> list = new ArrayList<BGMInfo>();

    @SuppressWarnings("deprecation")
    public ChooseMusicWindow(final Context context, final Handler handler) {
        super(context);
        this.context = context;
        // The music folder must exist before downloads are saved into it and before rows check it
        // for saved files.
        File musicPath = new File(Constants.MUSIC_PATH);
        if (!musicPath.exists()){
            musicPath.mkdirs();
        }

        //获取LayoutInflater对象
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //由layout文件创建一个View对象
        mMenuView = inflater.inflate(R.layout.choose_bgm_window_layout, null);
        refreshLayout = (TwinklingRefreshLayout) mMenuView.findViewById(R.id.refresh);
        listView = (ListView) mMenuView.findViewById(R.id.listview);
        searchTv = (TextView) mMenuView.findViewById(R.id.search_tv);
        typeView = (HorizontalScrollView) mMenuView.findViewById(R.id.type_view);
        typeLayout = (LinearLayout) mMenuView.findViewById(R.id.type_layout);
        searchLayout = (RelativeLayout) mMenuView.findViewById(R.id.search_layout);
        searchBtn = (Button) mMenuView.findViewById(R.id.search_btn);
        searchEt = (EditText) mMenuView.findViewById(R.id.search_et);
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(LayoutParams.FILL_PARENT);
        //设置弹出窗体的高
        this.setHeight(LayoutParams.FILL_PARENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between search and tag modes, and setSearchView reloads from page
                // 1.
                isSearch =!isSearch;
                setSearchView();
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty query is refused with a toast; otherwise results restart at page 1.
                if (TextUtils.isEmpty(searchEt.getText())){
                    Toast.makeText(context, "请输入歌曲名或歌手名", Toast.LENGTH_SHORT).show();
                }else {
                    page = 1;
                    getData(context);
                }
            }
        });
        adapter = new AAComAdapter<BGMInfo>(context, R.layout.bgm_item_layout) {
            @Override
            public void convert(final AAViewHolder holder, final BGMInfo mt) {
                holder.setText(R.id.name_tv, mt.getName());
                holder.setText(R.id.auther_tv, mt.getAttributes()+"  "+mt.getSummary());

                // The button label reflects state: download when the file is absent, preview when
                // it is saved but not selected, select for the selected row. Example: with row 3
                // selected and saved, row 3 shows select while other saved rows show preview.
                if (Tool.fileIsExists(Constants.MUSIC_PATH+"/"+mt.getFilepath())){
                    if (selected != holder.getPosition()){
                        holder.setText(R.id.option_btn, "试听");
                    }else {
                        holder.setText(R.id.option_btn, "选择");
                    }
                }else {
                    holder.setText(R.id.option_btn, "下载");
                }
                // The track is stored as the button's tag so download callbacks can tell whether
                // this reused row still shows the same track.
                holder.getBtn(R.id.option_btn).setTag(mt);
                holder.getBtn(R.id.option_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //保存文件存在
                                if(Tool.fileIsExists(Constants.MUSIC_PATH+"/"+mt.getFilepath())) {
                                    // A second tap on the selected row confirms the choice: 102
                                    // goes to the handler and the popup closes.
                                    if (selected == holder.getPosition()){
                                        handler.sendEmptyMessage(102);
                                        dismiss();
                                    }else {
                                        // Picking another row redraws the list so the old row goes
                                        // back to the preview label, then sends 101 carrying the
                                        // saved file's path.
                                        selected = holder.getPosition();
                                        adapter.notifyDataSetChanged();
                                        Message message = new Message();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("path", Constants.MUSIC_PATH+"/"+mt.getFilepath());
                                        message.setData(bundle);
                                        message.what = 101;
                                        handler.sendMessage(message);
                                    }
                                }else {
                                    //保存文件不存在
                                    downLoad(context, mt, holder);
                                }
                            }
                        }

                );
            }
        };
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter()
        {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-down restarts at page 1 so the response replaces the list instead of
                // appending.
                page = 1;
                getData(context);
            }
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Example: with totalPage 3, pulls at page 1 and 2 load pages 2 and 3; a pull at
                // page 3 only shows a toast and ends the load-more animation here, since no
                // request runs whose onFinished would end it.
                if (page < totalPage){
                    page++;
                    getData(context);
                }else {
                    Toast.makeText(context, "没有更多了", Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadmore();
                }
            }
        });
        getData(context);
        getTag();
    }

    private void setSearchView(){
        // Entering search hides the tag strip and clears the tag filter so searches are not
        // narrowed by a previous tag; leaving search leaves tagBean null until a tag is tapped.
        // Both branches reload from page 1.
        if (isSearch){
            searchTv.setText("分类");
            searchLayout.setVisibility(View.VISIBLE);
            typeView.setVisibility(View.GONE);
            tagBean = null;
        }else {
            searchTv.setText("搜索");
            searchLayout.setVisibility(View.GONE);
            typeView.setVisibility(View.VISIBLE);
        }
        page = 1;
        getData(context);
    }

    /**
     * Both paths are resolved canonically, so a name containing .. or a link that resolves outside
     * the music folder fails the check; the appended separator keeps a sibling folder whose name
     * merely starts with the same text from matching. An IOException while resolving counts as
     * outside.
     */
    private static boolean isInMusicFolder(String savePath) {
        try {
            String base = new File(Constants.MUSIC_PATH).getCanonicalPath();
            String target = new File(savePath).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void downLoad(final Context context, final BGMInfo mt, final AAViewHolder holder){
        // A null file path, or one resolving outside the music folder, is only logged and nothing
        // is downloaded.
        if (mt.getFilepath() == null || !isInMusicFolder(Constants.MUSIC_PATH+"/" + mt.getFilepath())) {
            Log.e("BGM", "invalid file path: " + mt.getFilepath());
            return;
        }
        // The same relative file path names both the remote resource and the local save file.
        RequestParams requestParams = new RequestParams("http://203.0.113.10/upload/" + mt.getFilepath());
        requestParams.setSaveFilePath(Constants.MUSIC_PATH+"/" + mt.getFilepath());
        requestParams.setExecutor(new PriorityExecutor(2, true));
        requestParams.setCancelFast(true);
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Progress is shown only while the row still holds this track, so a reused row
                // showing another track is left alone. Example: total 2000 and current 500 give
                // 25%; a total of 0 shows the label without a percentage, avoiding division by
                // zero.
                if (holder.getBtn(R.id.option_btn).getTag() == mt){
                    holder.setText(R.id.option_btn, total > 0 ? "下载中"+100*current/total+"%" : "下载中");
                }
            }

            @Override
            public void onSuccess(File result) {
                Log.e("BGM", "here is result==>" + result.getAbsolutePath());
                // After saving, the row shows the preview label, the same label convert gives a
                // saved track that is not selected.
                if (holder.getBtn(R.id.option_btn).getTag() == mt){
                    holder.setText(R.id.option_btn, "试听");
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                // On failure the row returns to the download label so the track can be tried
                // again.
                if (holder.getBtn(R.id.option_btn).getTag() == mt){
                    holder.setText(R.id.option_btn, "下载");
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void getData(Context context){
        // The page number is always sent; the name goes only in search mode with non-empty text,
        // and the tag only when tagBean is set.
        Map<String, Object> map = new HashMap<>();
        map.put("pageNumber", ""+page);
        if (isSearch && !TextUtils.isEmpty(searchEt.getText())){
            map.put("name",searchEt.getText().toString());
        }
        if (tagBean != null){
            map.put("tag",tagBean.getId());
        }
        RequestParams requestParams = Tool.getRequestParams(context, map, Constants.BGM_URL);
        Log.e("BGM", "here is request==>" + requestParams.toString());
        x.http().get(requestParams, new Callback.CommonCallback<String>(){
            @Override
            public void onSuccess(final String result) {
                Log.e("请求成功", "成功" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    if (bean.isSuccess()) {
                        Gson gson = new Gson();
                        listBean = gson.fromJson(bean.getData(), BGMInfoListBean.class);
                        if (listBean != null){
                            totalPage = listBean.getPageCount();
                            // Page 1 replaces the list with the response's list; later pages
                            // append to the current one.
                            if (page == 1){
                                list = listBean.getData();
                            }else {
                                list.addAll(listBean.getData());
                            }
                            adapter.resetData(list);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A rejected load-more steps page back so the next pull asks for the same
                        // page again; page 1 stays at 1.
                        if (page > 1) page--;
                        Toast.makeText(context, bean.getMessage(), Toast.LENGTH_SHORT).show();
                        doFaileHttp(bean);
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Transport errors get the same page rollback as a rejected response.
                if (page > 1) page--;
                Toast.makeText(context, "网络请求出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Both animations end whatever the outcome, covering whichever of refresh or
                // load-more started this request.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
        });
    }
    public void doFaileHttp(BaseBean bean) {
        if (bean.getCode() == 20004) {
        }
    }

    /**
     * Requested once, from the constructor; refreshing the list does not reload the tags.
     */
    private void getTag(){
        Map<String, Object> map = new HashMap<>();
        map.put("usage", "4");
        RequestParams requestParams = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/content/tag/getList");
        Log.e("TAG", "here is request==>" + requestParams.toString());
        x.http().get(requestParams, new Callback.CommonCallback<String>(){
            @Override
            public void onSuccess(final String result) {
                Log.e("请求成功", "成功" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    if (bean.isSuccess()) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<TagBean>>() {
                        }.getType();
                        // The response replaces the tag list and the strip is rebuilt from it.
                        tagBeanList = gson.fromJson(bean.getData(), type);
                        setTagView();
                    } else {
                        doFaileHttp(bean);
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    private void setTagView(){
        // Rebuilds the strip from tagBeanList with one 60 by 40 dp label per tag, coloring the
        // label whose name equals the current tagBean's name. Tapping a label sets the filter,
        // rebuilds the strip to move the highlight and reloads from page 1.
        if (typeLayout.getChildCount() > 0){
            typeLayout.removeAllViews();
        }
        for (int i=0; i<tagBeanList.size(); i++){
            TextView textView = new TextView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Tool.dip2px(context, 60) ,Tool.dip2px(context, 40));
            textView.setLayoutParams(lp);
            textView.setGravity(Gravity.CENTER);
            textView.setText(tagBeanList.get(i).getName());
            textView.setTextSize(14);
            textView.setTextColor(Color.parseColor("#363636"));
            if (tagBean != null && tagBean.getName().equals(tagBeanList.get(i).getName())){
                textView.setTextColor(Color.parseColor("#2062d4"));
            }
            // The loop index is copied into a final local so each click listener captures its own
            // tag's index.
            final int index = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tagBean = tagBeanList.get(index);
                    setTagView();
                    page = 1;
                    getData(context);
                }
            });
            typeLayout.addView(textView);
        }
    }

}
