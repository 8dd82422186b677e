/*
 * Shows a video feed in two modes that share one data list and one page counter: type 2 is a
 * full-screen vertical RecyclerView that snaps to one item and plays it, and type 3 is a
 * two-column grid whose taps open VideoPlayActivity. Both pull-to-refresh layouts call
 * getData(type), which fetches one page and hands the result to the adapter for that type. Buttons
 * on each page (like, follow, comment, share) call fav or videoComment. Copy, share and download
 * actions read the adapter's selectedItem, which is set only when an item's share button is
 * tapped, so that tap must come before those actions. Lifecycle callbacks pause, resume and
 * release JZVideoPlayer playback.
 */
package com.zenvenor.finddoctor.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.adapter.AAComAdapter;
import com.zenvenor.finddoctor.adapter.AAViewHolder;
import com.zenvenor.finddoctor.adapter.BaseRecAdapter;
import com.zenvenor.finddoctor.adapter.BaseRecViewHolder;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.FollowVideoBean;
import com.zenvenor.finddoctor.bean.UserBean;
import com.zenvenor.finddoctor.bean.VideoItemBean;
import com.zenvenor.finddoctor.bean.VideoListBean;
import com.zenvenor.finddoctor.util.Constants;
import com.zenvenor.finddoctor.util.GlideRoundTransform;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.MyVideoPlayer;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.zenvenor.finddoctor.view.CircleImageView;
import com.zenvenor.finddoctor.view.CommentPop2;
import com.zenvenor.finddoctor.view.SharePop;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VideoActivity extends BaseActivity {
    /**
     * Page number sent as pageNumber. It starts at 1, is reset to 1 on pull-down and raised on
     * load-more. It drops back by one when a load-more cannot start or fails, and is overwritten
     * with the server's pageNumber after a successful load.
     */
    private int page = 1;
    /**
     * Page count reported by the last successful response. Load-more requests another page only
     * while page is below it, so with the initial value 1 a load-more before any response just
     * shows the no-more toast.
     */
    private int pageTotal = 1;
    /**
     * Feed type sent to the server; it also chooses which adapter and refresh layout a load
     * updates. 2 is the full-screen recommend list and 3 is the focus grid. The tab clicks in
     * onClick switch it.
     */
    private int type = 2;
    RecyclerView rvPage2;
    /**
     * Holder whose player was last started. The scroll listener compares its layout position with
     * the snapped one so the same video is not restarted, and onResume starts it again.
     */
    private RecyclerView.ViewHolder currentHolder;
    private ListVideoAdapter videoAdapter;
    private PagerSnapHelper snapHelper;
    private LinearLayoutManager layoutManager;
    /**
     * When true, the next bind of position 0 skips auto-play and clears the flag, so the skip
     * happens only once.
     */
    private boolean isZanVideo;
    private TextView recommend;
    private ImageView search;
    private ImageView home;
    private TextView focus;
    private String platformString;
    private GridView gridview;
    private RelativeLayout top_layout;
    /**
     * Items of the current feed, built on by both adapters. A first-page load replaces this
     * reference rather than clearing it, so getData hands the current list to the active adapter
     * after every successful load.
     */
    private ArrayList<VideoItemBean> videoList = new ArrayList<>();
    private AAComAdapter gridAdapter;
    private TwinklingRefreshLayout refreshLayout;
    private TwinklingRefreshLayout gridRefreshLayout;
    /**
     * Rebuilt from videoList on every grid tap and passed whole to VideoPlayActivity.
     */
    private List<FollowVideoBean> playPaths = new ArrayList<>();
    private CommentPop2 mCommentPop;
    private SharePop mSharePop;
    /** one executor for every download, so that no pool is left behind per download */
    private static final PriorityExecutor DOWNLOAD_EXECUTOR = new PriorityExecutor(2, true);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // initView must run before addListener, because the scroll listener uses rvPage2,
        // snapHelper and layoutManager, which are created there.
        initView();
        addListener();
        // Starting the refresh fires refreshLayout's onRefresh, which loads page 1 of the initial
        // type 2.
        refreshLayout.startRefresh();

    }
    @Override
    protected void initView() {
        super.initView();
        getUserBean();
        loadingDialog = createLoadingDialog(this, "");
        mSharePop = new SharePop(this, this);
        recommend = (TextView) findViewById(R.id.recommend);
        focus = (TextView) findViewById(R.id.focus);
        top_layout = findViewById(R.id.top_layout);
        search = (ImageView) findViewById(R.id.search);
        home = (ImageView) findViewById(R.id.home);
        recommend.setOnClickListener(this);
        focus.setOnClickListener(this);
        home.setOnClickListener(this);
        search.setOnClickListener(this);
        rvPage2 = (RecyclerView) findViewById(R.id.rv_page2);
        gridview = (GridView) findViewById(R.id.gridview);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        gridRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.grid_refresh);
        // Both refresh layouts share the page counter and request the current value of the type
        // field. Switching tabs therefore reloads from page 1 through startRefresh.
        gridRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                //下拉的情况下就重新设置page = 1
                page = 1;
                getData(type);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Example: with pageTotal 3 and page 3, load-more stops the spinner and shows the
                // no-more toast instead of asking for page 4. With page 2 it raises page to 3 and
                // requests that page.
                if (page < pageTotal) {
                    page++;
                    getData(type);
                } else {
                    ToastUtils.showToast("没有更多了");
                    refreshLayout.finishLoadmore();

                }
            }
        });
        // Same paging rules as the grid layout, applied to the full-screen list.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                //下拉的情况下就重新设置page = 1
                page = 1;
                getData(type);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                if (page < pageTotal) {
                    page++;
                    getData(type);
                } else {
                    ToastUtils.showToast("没有更多了");
                    refreshLayout.finishLoadmore();
                }
            }
        });
        videoAdapter = new ListVideoAdapter(videoList);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvPage2.setLayoutManager(layoutManager);
        rvPage2.setAdapter(videoAdapter);
        gridAdapter = new AAComAdapter<VideoItemBean>(VideoActivity.this, R.layout.video_grid_item, videoList) {
            @Override
            public void convert(AAViewHolder holder, VideoItemBean item) {
                ViewGroup.LayoutParams lp = holder.getImage(R.id.video_iv).getLayoutParams();
                // Each grid cell is square: half of the screen width after 30dp of margins. For
                // example, a 1080px screen where 30dp is 90px gives (1080 - 90) / 2 = 495px for
                // both width and height.
                lp.width = (Tool.getwindowWidth(context) - Tool.dip2px(context, 30)) / 2;
                lp.height = lp.width;
                holder.getImage(R.id.video_iv).setLayoutParams(lp);
                Glide.with(context).load(item.getThumbnail())
                        .placeholder(R.mipmap.video_default_ic)
                        .transform(new CenterCrop(context), new GlideRoundTransform(context))
                        .into(holder.getImage(R.id.video_iv));
                Glide.with(context).load(item.getAvatar())
                        .placeholder(R.mipmap.video_default_ic)
                        .transform(new CenterCrop(context), new GlideRoundTransform(context))
                        .into(holder.getImage(R.id.doctor_head_iv));
                holder.setText(R.id.doctor_name_tv, item.getPublisher());
                holder.setText(R.id.title_tv, item.getName());
            }
        };
        gridAdapter.setNotShowNoData();
        gridview.setAdapter(gridAdapter);
        // PagerSnapHelper makes the vertical list settle on one item at a time. The scroll
        // listener in addListener asks it which item is showing.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(rvPage2);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every loaded item is converted to a FollowVideoBean, not just the tapped one, so
                // the player screen gets the whole list plus the tapped position as index.
                // Clearing first keeps repeated taps from adding duplicates.
                playPaths.clear();
                for (int i =0;i <videoList.size();i++){
                    FollowVideoBean bean = new FollowVideoBean();
                    bean.setAvatar(videoList.get(i).getThumbnail());
                    bean.setId(videoList.get(i).getId());
                    bean.setFilepath(videoList.get(i).getFilepath());
                    bean.setFilename(videoList.get(i).getFilename());
                    bean.setCollectTimes(videoList.get(i).getCollectTimes());
                    bean.setMime(videoList.get(i).getOwnerId());
                    bean.setIsCollect(videoList.get(i).getIsCollect());
                    bean.setName(videoList.get(i).getName());
                    bean.setPraise(videoList.get(i).getPraise());
                    bean.setRelayTimes(videoList.get(i).getRelayTimes());
                    bean.setOwnerId(videoList.get(i).getOwnerId());
                    bean.setUsername(videoList.get(i).getPublisher());
                    bean.setPublisher(videoList.get(i).getPublisher());
                    playPaths.add(bean);
                }
                Intent intent = new Intent(VideoActivity.this, VideoPlayActivity.class);
                // The cast selects the Serializable overload of putExtra for the list.
                intent.putExtra("paths",(Serializable)playPaths);
                intent.putExtra("index",position);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The copy, share and download cases all read videoAdapter.selectedItem. Only an
            // item's share button sets that field.
            case R.id.copy_tv://复制
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                ClipData mClipData = ClipData.newPlainText("Label", videoAdapter.selectedItem.getFilepath());
                cm.setPrimaryClip(mClipData);
                ToastUtils.showToast("已成功复制到粘贴板");
                break;
            case R.id.pyq_tv://朋友圈
                // WeChat targets are checked for an installed client first and show a toast if it
                // is missing. The QQ and QZone cases call share directly.
                if (Tool.isWeixinAvilible(context)) {
                    platformString = WechatMoments.NAME;
                    share(platformString, videoAdapter.selectedItem.getFilepath(), videoAdapter.selectedItem.getThumbnail());
                } else {
                    Toast.makeText(context, context.getString(R.string.wechat_client_inavailable), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.home:
                finish();
                break;
            case R.id.qzone_tv://QZone
                platformString = QZone.NAME;
                share(platformString, videoAdapter.selectedItem.getFilepath(), videoAdapter.selectedItem.getThumbnail());
                break;
            case R.id.wx_tv://微信好友
                if (Tool.isWeixinAvilible(context)) {
                    platformString = Wechat.NAME;
                    share(platformString, videoAdapter.selectedItem.getFilepath(), videoAdapter.selectedItem.getThumbnail());
                } else {
                    Toast.makeText(context, context.getString(R.string.wechat_client_inavailable), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.wb_tv://下载到本地
                downLoad(this, videoAdapter.selectedItem.getFilepath());
                break;
            case R.id.qq_tv://qq
                platformString = QQ.NAME;
                share(platformString, videoAdapter.selectedItem.getFilepath(), videoAdapter.selectedItem.getThumbnail());
                break;
            case R.id.recommend:
                // Switching to recommend resumes the player and restyles the header in white for
                // the dark full-screen list. It also shows the list, hides the grid and reloads
                // page 1.
                JZVideoPlayer.goOnPlayOnResume();
                recommend.setTextSize(25);
                focus.setTextSize(14);
                focus.setTextColor(getResources().getColor(R.color.white));
                recommend.setTextColor(getResources().getColor(R.color.white));
                search.setImageResource(R.mipmap.search_white);
                home.setImageResource(R.mipmap.home_white);
                rvPage2.setVisibility(View.VISIBLE);
                gridRefreshLayout.setVisibility(View.GONE);
                top_layout.setBackgroundColor(getResources().getColor(R.color.transparent));
                // type must be set before startRefresh, because the refresh callback reads the
                // field when it calls getData.
                type = 2;
                refreshLayout.startRefresh();
                break;
            case R.id.focus:
                // Switching to the focus tab pauses playback and restyles the header in black on
                // white. It also hides the list, shows the grid and reloads page 1 as type 3.
                JZVideoPlayer.goOnPlayOnPause();
                recommend.setTextSize(14);
                focus.setTextSize(25);
                focus.setTextColor(getResources().getColor(R.color.black_text));
                recommend.setTextColor(getResources().getColor(R.color.black_text));
                search.setImageResource(R.mipmap.search_black);
                home.setImageResource(R.mipmap.home_black);
                rvPage2.setVisibility(View.GONE);
                gridRefreshLayout.setVisibility(View.VISIBLE);
                top_layout.setBackgroundColor(getResources().getColor(R.color.white));
                type = 3;
                gridRefreshLayout.startRefresh();
                break;
            case R.id.search:
                Intent intent = new Intent(this, VideoSearchActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 下载视频
     *
     * @param filepath
     */
    private void downLoad(Context context, String filepath) {
        // With no network the method returns without showing the dialog or any message.
        if (HttpUtil.isNetworkConnected(context)) {
            tipTextView.setText("正在下载...");
            loadingDialog.show();
            RequestParams params = new RequestParams(filepath);
            // The saved file name is the last segment of the URL path; for example, a path ending
            // in /v/abc.mp4 is saved as abc.mp4 under Constants.VIDEO_PATH. String.split drops
            // trailing empty strings, so a URL ending in a slash still yields its last non-empty
            // segment.
            String[] strings = filepath.split("/");
            params.setSaveFilePath(Constants.VIDEO_PATH + "/" + strings[strings.length - 1]);
            params.setExecutor(DOWNLOAD_EXECUTOR);
            params.setCancelFast(true);
            x.http().get(params, new Callback.ProgressCallback<File>() {

                @Override
                public void onSuccess(File result) {
                    Log.e("BGM", "here is result==>" + result.getAbsolutePath());
                    loadingDialog.dismiss();
                    // After the file is saved, it is inserted into MediaStore's external video
                    // table, stamped with the current time, so the system media index lists it.
                    ContentResolver resolver = getContentResolver();
                    ContentValues values = Tool.getVideoContentValues(VideoActivity.this, result, System.currentTimeMillis());
                    resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    ToastUtils.showToast("已下载保存到本地");
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    loadingDialog.dismiss();
                    ToastUtils.showToast("下载失败");
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    loadingDialog.dismiss();
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    // The percentage uses integer math. For example, 300 of 1200 bytes shows
                    // "下载中25%"; an unknown total shows none.
                    if (total > 0) tipTextView.setText("下载中" + current * 100 / total + "%");
                }
            });
        }
    }

    private void share(String platform, String videoUrl, String imagePath) {
        String content = "找健康就来蜜蜂找医生";
        String title = "快来一起看视频";

        Platform.ShareParams sp = new Platform.ShareParams();

        // An image that is empty or the literal text "null" is sent as an empty image URL. A value
        // starting with "http" is sent as a remote URL, and anything else as a local file path.
        if (!TextUtils.isEmpty(imagePath) && !imagePath.equals("null")) {
            if (imagePath.startsWith("http")) {
                sp.setImageUrl(imagePath);
            } else {
                sp.setImagePath(imagePath);
            }
        } else {
            sp.setImageUrl("");
        }
        sp.setText(content);
        sp.setTitle(title);
        sp.setTitleUrl(videoUrl);
        // QQ also receives a site name and site URL, both taken from the title and the video link.
        if (platform.equals(QQ.NAME)) {
            sp.setSite(title);
            sp.setSiteUrl(videoUrl);
        }

        // WeChat friends and Moments get a webpage share whose link is the video URL.
        if (platform.equals(Wechat.NAME) || platform.equals(WechatMoments.NAME)) {
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setUrl(videoUrl);
            sp.setExtInfo("extInfo");
        }

        // For Sina Weibo, the video URL is set as the file path, and the title and text are set
        // again.
        if (platform.equals(SinaWeibo.NAME)) {
            sp.setFilePath(videoUrl);
            sp.setTitle(title);
            sp.setText(content);
        }

        // The listener is attached before share(sp), and the outcome arrives through it. Only a
        // completed share is reported to the server.
        Platform plat = ShareSDK.getPlatform(platform);
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtils.showToast("分享成功");
                // The share is reported to the server with usage "2"; fav adds it to the relay
                // count of the selected item once the server confirms.
                fav(videoAdapter.selectedItem, userBean.getId(), "6", "2");

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtils.showToast("分享失败,请重新分享");
            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        plat.share(sp);
    }

    /**
     * Holds the views of one full-screen page from video_item. mp_video is the player, and the
     * comment, share and fav TextViews show counters and also act as buttons.
     */
    public class VideoViewHolder extends BaseRecViewHolder {

        public View rootView;
        public MyVideoPlayer mp_video;
        public TextView comment;
        public TextView share;
        public TextView fav;
        public CircleImageView headIv;
        public LinearLayout optionLayout;
        public ImageView followBtn;
        public TextView username;
        public TextView videoName;

        @SuppressLint("WrongViewCast")
        public VideoViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            mp_video = (MyVideoPlayer) rootView.findViewById(R.id.mp_video);
            comment = (TextView) rootView.findViewById(R.id.comment);
            share = (TextView) rootView.findViewById(R.id.share);
            fav = (TextView) rootView.findViewById(R.id.fav);
            headIv = (CircleImageView) rootView.findViewById(R.id.head_iv);
            optionLayout = (LinearLayout) rootView.findViewById(R.id.option_layout);
            followBtn = rootView.findViewById(R.id.follow_btn);
            username = rootView.findViewById(R.id.username);
            videoName = rootView.findViewById(R.id.video_name);
        }
    }

    private void addListener() {
        // Playback is switched only when scrolling comes to rest, not during onScrolled, so a
        // fling starts just the item it stops on.
        rvPage2.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // 停止滑动后播放吸附到屏幕上的视频
                        View view = snapHelper.findSnapView(layoutManager);
                        // The first branch plays when nothing has played yet. The second plays
                        // when the snap landed on a different position. Landing back on the same
                        // item leaves it playing untouched.
                        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);

                        if (currentHolder == null) {
                            currentHolder = viewHolder;

                            // All players are released before the new one starts, so only the
                            // snapped item plays.
                            JZVideoPlayer.releaseAllVideos();

                            if (viewHolder != null && viewHolder instanceof VideoViewHolder) {
                                ((VideoViewHolder) viewHolder).mp_video.startVideo();
                            }
                        } else if (currentHolder.getLayoutPosition() != viewHolder.getLayoutPosition()) {
                            currentHolder = viewHolder;

                            JZVideoPlayer.releaseAllVideos();

                            if (viewHolder != null && viewHolder instanceof VideoViewHolder) {
                                ((VideoViewHolder) viewHolder).mp_video.startVideo();
                            }
                        }
                        break;
                    default:
                        break;

                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // An IllegalStateException from the player is caught and ignored, so onPause still
        // completes.
        try {
            JZVideoPlayer.goOnPlayOnPause();
        } catch (IllegalStateException e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing every player here stops playback once the activity is gone.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes only when the full-screen list is visible. While the grid is showing,
        // the player stays paused as the focus tab left it.
        if (rvPage2.getVisibility() == View.VISIBLE) {
            JZVideoPlayer.goOnPlayOnResume();
            if (currentHolder != null && currentHolder instanceof VideoViewHolder) {
                ((VideoViewHolder) currentHolder).mp_video.startVideo();
            }
        }
    }

    /**
     * Binds VideoItemBean items to full-screen pages. selectedItem is the item whose share button
     * was tapped last. The activity's copy, share and download actions read it, and so does the
     * report sent after a successful share.
     */
    class ListVideoAdapter extends BaseRecAdapter<VideoItemBean, VideoViewHolder> {
        public VideoItemBean selectedItem;

        public ListVideoAdapter(List<VideoItemBean> list) {
            super(list);
        }

        @Override
        public void onHolder(final VideoViewHolder holder, final VideoItemBean bean, int position) {
            // Each item fills the RecyclerView's height, so with the snap helper one video takes
            // the whole screen.
            holder.itemView.getLayoutParams().height = RecyclerView.LayoutParams.MATCH_PARENT;
            holder.fav.setText(bean.getCollectTimes());
            holder.mp_video.setUp(bean.getFilepath()
                    , 0);
            // Binding position 0 starts its video and makes it currentHolder. This covers the
            // first screen, where no scroll event has picked a video yet. isZanVideo suppresses
            // this once.
            if (position == 0) {
                if (!isZanVideo) {
                    currentHolder = holder;
                    holder.mp_video.startVideo();
                } else {
                    isZanVideo = false;
                }
            }
            Glide.with(context)
                    .load(bean.getThumbnail())
                    .thumbnail(0.5f)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.video_defalt_bg)
                    .error(R.mipmap.video_defalt_bg)
                    .into(holder.mp_video.thumbImageView);
            // The follow button shows only while isCollect is "0". The follow click sets the value
            // to "1" and hides the button.
            if (bean.getIsCollect().equals("0")) {
                holder.followBtn.setVisibility(View.VISIBLE);
            } else {
                holder.followBtn.setVisibility(View.GONE);
            }
            holder.mp_video.getContent().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // 修改回车键功能
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        //发送评论
                        String keyword = holder.mp_video.getContent().getText().toString().trim();
                        // Blank input only shows a toast. Otherwise the keyboard hides, the field
                        // clears and videoComment posts the text; the holder's comment counter
                        // goes up once the server confirms.
                        if (TextUtils.isEmpty(keyword)) {
                            ToastUtils.showToast("请输入评论内容");
                        } else {
                            hideKeyboard(v);
                            holder.mp_video.getContent().setText("");
                            videoComment(holder.comment,keyword, bean);
                        }

                    }
                    // Returning true consumes every editor action, not only send.
                    return true;
                }
            });
            holder.fav.setText(bean.getCollectTimes());
            holder.comment.setText(bean.getCommentTimes());
            holder.share.setText(bean.getRelayTimes());
            holder.videoName.setText(bean.getName());
            holder.username.setText(bean.getPublisher());
            Glide.with(context).load(bean.getAvatar())
                    .error(R.mipmap.doctor_default_head_ic)
                    .into(holder.headIv);
            setFavImageView(holder.fav, bean);
            holder.optionLayout.setVisibility(View.VISIBLE);
            // The bean is stored as the tag of the comment, follow and fav views, and their click
            // handlers read the item from the tag.
            holder.comment.setTag(bean);
            holder.followBtn.setTag(bean);
            holder.headIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MineVideoActivity.class);
                    // CLEAR_TOP brings an existing MineVideoActivity to the front instead of
                    // stacking another copy; the publisher's owner id travels as "id".
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("id", bean.getOwnerId());
                    enterActivity(intent);
                }
            });
            holder.comment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    VideoItemBean itemBean = (VideoItemBean) v.getTag();

                    // A message with what 101 from the comment popup rebinds the whole list.
                    mCommentPop = new CommentPop2(VideoActivity.this, loadingDialog, itemBean, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 101:
                                    videoAdapter.notifyDataSetChanged();
                                    break;
                            }

                        }
                    });
                    mCommentPop.showAtLocation((View) findViewById(R.id.foot), Gravity.BOTTOM, 0, 0);
                }
            });
            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording the bean here is what the popup's copy, share and download items
                    // depend on.
                    selectedItem = bean;
                    mSharePop.showAtLocation((View) findViewById(R.id.foot), Gravity.BOTTOM, 0, 0);
                }
            });
            holder.fav.setTag(bean);
            holder.fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user is read again from SqlUtil at click time, so a login after binding
                    // is seen. With no user the click goes to login.
                    userBean = SqlUtil.getUser();
                    if (userBean != null) {
                        VideoItemBean itemBean = (VideoItemBean) v.getTag();
                        // The like request uses usage "1". The local count and icon change at
                        // once, without waiting for the server. Example: praise "0" with count
                        // "12" becomes praise "1" with "13", and a second tap returns to "0" and
                        // "12".
                        fav(itemBean, userBean.getId(), "6", "1");
                        int index = getData().indexOf(itemBean);
                        int number = Integer.valueOf(itemBean.getCollectTimes());
                        if (itemBean.getPraise().equals("1")) {
                            itemBean.setPraise("0");
                            itemBean.setCollectTimes((number - 1) + "");
                        } else {
                            itemBean.setPraise("1");
                            itemBean.setCollectTimes((number + 1) + "");
                        }
                        ((TextView) v).setText(bean.getCollectTimes());
                        setFavImageView((TextView) v, bean);
                        holder.fav.setTag(itemBean);
                        // Removes the entry at the bean's index and puts itemBean back at the same
                        // position, leaving the list order unchanged.
                        getData().remove(index);
                        getData().add(index, itemBean);
                    } else {
                        goLogin1();
                    }


                }
            });
            holder.followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userBean = SqlUtil.getUser();
                    if (userBean != null) {
                        VideoItemBean itemBean = (VideoItemBean) v.getTag();
                        // Following uses usage "0". The bean is marked "1" and the button hidden
                        // before the server answers.
                        fav(itemBean, userBean.getId(), "6", "0");
                        int index = getData().indexOf(itemBean);
                        itemBean.setIsCollect("1");
                        v.setVisibility(View.GONE);
                       getData().remove(index);
                        getData().add(index, itemBean);
                    } else {
                        goLogin1();
                    }


                }
            });
        }

        @Override
        public VideoViewHolder onCreateHolder() {
            // Each holder inflates video_item through the base adapter.
            return new VideoViewHolder(getViewByRes(R.layout.video_item));
        }
    }

    /**
     * Posts a comment as a JSON body with targetType "2", the video's id and name, and the user's
     * id as mchId. The parameter map is passed empty.
     */
    private void videoComment(TextView comment, String content, VideoItemBean itemBean) {
        if (HttpUtil.isNetworkConnected(context)) {
            final UserBean userBean = SqlUtil.getUser();
            if (userBean == null) {
                ToastUtils.showToast("您还未登录");
            } else {

                Map<String, Object> map = new HashMap<>();
                JSONObject object = new JSONObject();
                try {
                    object.put("targetType", "2");
                    object.put("commentContent", content);
                    object.put("targetId", itemBean.getId());
                    object.put("targetName", itemBean.getName());
                    object.put("mchId", userBean.getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestParams params = Tool.getRequestParams(context, map, Constants.GO_COMMENT_ORDER_URL);
                params.setBodyContent(object.toString());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("commentVideo", "成功" + result);
                        BaseBean bean = BaseBean.praseJSONObject(result);
                        if (bean != null) {
                            if (bean.isSuccess()) {
                                // On success the counter is read back from the TextView and
                                // increased by one, so "7" becomes "8".
                                comment.setText((Integer.parseInt(comment.getText().toString())+1 )+"");
                            } else {
                                ToastUtils.showToast(bean.getMsg());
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
        }
    }

    private void setFavImageView(TextView tv, VideoItemBean bean) {
        Drawable drawable;
        // A praise value of "0" shows the white like icon above the counter text; any other value
        // shows the red one.
        if (bean.getPraise().equals("0")) {
            drawable = getResources().getDrawable(R.mipmap.white_like_ic);
        } else {
            drawable = getResources().getDrawable(R.mipmap.red_like_ic);
        }
        tv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }


    /**
     * Loads one page of the given type and updates the matching adapter and refresh layout. page
     * must already hold the wanted page number, because refresh and load-more set it before
     * calling.
     */
    private void getData(final int type) {
        // Offline, both spinners of the matching layout stop and a load-more increment is undone.
        // Example: a load-more from page 2 set page to 3, and going back to 2 lets the next
        // load-more ask for 3 again.
        if (!HttpUtil.isNetworkConnected(this)) {
            if (type == 2) {
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
            } else {
                gridRefreshLayout.finishLoadmore();
                gridRefreshLayout.finishRefreshing();
            }
            noNetError();
            if (page > 1) page--;
        } else {
            dialogShow();
            Map<String, Object> map = new HashMap<>();
            map.put("type", type + "");
            map.put("condition", "");
            map.put("orderBy", "");
            map.put("pageNumber", page + "");

            RequestParams params = Tool.getRequestParams(this, map, "http://203.0.113.10:18000/attachment/video/list");
            Log.e(TAG, "here is request==>" + params.toString());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    dialogDismiss();
                    if (bean != null) {
                        if (bean.isSuccess()) {
                            VideoListBean videoListBean = new Gson().fromJson(bean.getData(), VideoListBean.class);
                            // page and pageTotal come from the response, so the server's page
                            // number replaces the local counter.
                            page = videoListBean.getPageNumber();
                            pageTotal = videoListBean.getPageCount();
                            // Page 1 replaces videoList with the response list. Later pages
                            // append, so the list grows by one page per load-more.
                            if (page == 1) {
                                videoList = videoListBean.getData();
                            } else {
                                videoList.addAll(videoListBean.getData());
                            }
                            for (int i = 0; i < videoListBean.getData().size(); i++) {
                                Glide.with(context)
                                        .load(videoListBean.getData().get(i).getThumbnail())
                                        .thumbnail(0.5f)
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                            }
                            // Only the adapter for the requested type receives the list and a
                            // refresh.
                            if (type == 2) {
                                videoAdapter.setNewData(videoList);
                                videoAdapter.notifyDataSetChanged();
                            } else {
                                gridAdapter.resetData(videoList);
                                gridAdapter.notifyDataSetChanged();
                            }
                            // A first-page load scrolls the full-screen list back to its first
                            // item.
                            if (page == 1){
                                rvPage2.scrollToPosition(0);
                            }
                        } else {
                            ToastUtils.showToast(bean.getMessage());
                        }
                    } else {
                        httpDataError();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    httpError(ex);
                    // A failed load-more undoes its page increment in the same way as the offline
                    // case.
                    if (page > 1) page--;
                    dialogDismiss();
                    ex.printStackTrace();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                    dialogDismiss();
                }

                @Override
                public void onFinished() {
                    dialogDismiss();
                    // The type parameter, not the field, chooses the layout here. A tab switch
                    // during the request still stops the spinners of the layout that started it.
                    // onFinished runs after success, error and cancel alike.
                    if (type == 2) {
                        refreshLayout.finishLoadmore();
                        refreshLayout.finishRefreshing();
                    } else {
                        gridRefreshLayout.finishLoadmore();
                        gridRefreshLayout.finishRefreshing();
                    }
                }
            });
        }
    }

    /**
     * Reports an action on a video to the server with id, userId, type and usage. In this class,
     * callers pass type "6" with usage "1" for a like, "0" for a follow and "2" for a completed
     * share.
     */
    private void fav(VideoItemBean itemBean, String userId, String type, final String usage) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            Map<String, Object> map = new HashMap<>();
            //id，userId，type，usage
            map.put("id", itemBean.getId());
            map.put("userId", userId);
            map.put("type", type);
            map.put("usage", usage);
            RequestParams params = Tool.getRequestParams(this, map, "http://203.0.113.10:18000/attachment/video/add");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.isSuccess()) {
                            // Only usage "2" changes local state on success, adding one to the
                            // bean's relayTimes: "4" becomes "5". Likes and follows were already
                            // applied locally by their click handlers.
                            if (!usage.equals("1")) {
                                if (usage.equals("2")){
                                    int number = Integer.valueOf(itemBean.getRelayTimes());
                                    itemBean.setRelayTimes((number+1)+"");
                                }
                            }
                        } else {
                            ToastUtils.showToast(bean.getMsg());
                        }
                    } else {
                        httpDataError();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed request leaves any local like or follow change in place; only the
                    // error handling runs.
                    httpError(ex);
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
    }
}
