/*
 * Shows a vertically paged, full-screen list of videos passed in through the launching intent, and
 * plays whichever page the snap helper settles on. onCreate reads the start index, a title flag
 * and the list, builds the RecyclerView around ListVideoAdapter, then scrolls to the start index.
 * The adapter auto-plays that page when it is first bound, and the scroll listener switches
 * playback whenever a different page settles. Buttons on each page like, follow, comment on,
 * share, delete or open the publisher; most of these post to the server through xUtils and update
 * the shared list and the bean counters in place. Share-popup clicks come back to onClick, which
 * acts on the adapter's selectedItem.
 */
package com.zenvenor.finddoctor.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zenvenor.finddoctor.adapter.BaseRecAdapter;
import com.zenvenor.finddoctor.adapter.BaseRecViewHolder;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.FollowVideoBean;
import com.zenvenor.finddoctor.bean.UserBean;
import com.zenvenor.finddoctor.util.Constants;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.MyVideoPlayer;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.zenvenor.finddoctor.view.CircleImageView;
import com.zenvenor.finddoctor.view.CommentPop2;
import com.zenvenor.finddoctor.view.SharePop;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Fields and helpers used here but not declared here, such as context, userBean, loadingDialog,
 * tipTextView, createLoadingDialog, hideKeyboard, enterActivity and the error handlers, come from
 * BaseActivity.
 */
public class VideoPlayActivity extends BaseActivity {
    /**
     * Makes every fling stop on exactly one page; the idle-scroll handler asks it which page is
     * centred so that page's video can be played.
     */
    private PagerSnapHelper snapHelper;
    private LinearLayoutManager layoutManager;

    private ListVideoAdapter videoAdapter;
    /**
     * Start position from the intent; onCreate scrolls to it, and onHolder compares each bound
     * position with it to decide whether to auto-start playback on first display.
     */
    private int index;
    /**
     * When true, the next bind of the start page skips auto-play once and resets this flag to
     * false.
     */
    private boolean isZanVideo;
    /**
     * The list handed to the adapter at construction; delete removes entries from it and passes it
     * back to the adapter, and share and like update its beans' counters.
     */
    private List<FollowVideoBean> urlList;
    private CommentPop2 mCommentPop;
    private SharePop mSharePop;
    private String platformString;
    /**
     * Holder whose video was last started; the scroll handler compares its layout position with
     * the newly snapped page so playback restarts only when the page really changes, and onResume
     * restarts this holder's video.
     */
    private RecyclerView.ViewHolder currentHolder;
    RecyclerView rvPage2;
    /**
     * Chooses the title shown on each page: the bean's video name when true, its plain name
     * otherwise.
     */
    private boolean isVideoname;
    /** one executor for every download, so that no pool is left behind per download */
    private static final PriorityExecutor DOWNLOAD_EXECUTOR = new PriorityExecutor(2, true);

    /**
     * Order matters: the list must be read before initView, because initView builds the adapter
     * from urlList, and the scroll happens only after the adapter is attached. The intent must
     * carry extras, since getExtras returns null otherwise and the first read throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        index = getIntent().getExtras().getInt("index");
        isVideoname = getIntent().getExtras().getBoolean("isVideoname");
        // Unchecked cast: the "paths" extra must be a serialized list of FollowVideoBean, or later
        // reads of its elements fail.
        urlList = (List<FollowVideoBean>) getIntent().getSerializableExtra("paths");
        initView();
        addListener();
        rvPage2.scrollToPosition(index);

    }

    @Override
    protected void initView() {
        super.initView();
        // This one loading dialog is shared by the download progress display and the comment
        // popup.
        loadingDialog = createLoadingDialog(this, "");
        // The share popup's targets are handled by this activity's onClick cases wx_tv through
        // copy_tv, which all read videoAdapter.selectedItem; only a page's share button sets that
        // item before showing the popup.
        mSharePop = new SharePop(this, this);
        rvPage2 = (RecyclerView) findViewById(R.id.rv_page2);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        snapHelper = new PagerSnapHelper();
        // Attaching the snap helper makes the RecyclerView behave like a pager; together with the
        // full-height items set in onHolder, each page shows one video.
        snapHelper.attachToRecyclerView(rvPage2);
        videoAdapter = new ListVideoAdapter(urlList);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvPage2.setLayoutManager(layoutManager);
        rvPage2.setAdapter(videoAdapter);
    }

    /**
     * Back closes the screen. The WeChat and Moments cases first check that the client is
     * installed and show a toast if not; QQ and QZone share without that check. The wb_tv case
     * does not share at all: it downloads the selected video's file.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.wx_tv:
                if (Tool.isWeixinAvilible(context)) {
                    platformString = Wechat.NAME;
                    share(platformString, videoAdapter.selectedItem.getFilepath(), videoAdapter.selectedItem.getThumbnail());
                } else {
                    Toast.makeText(context, context.getString(R.string.wechat_client_inavailable), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.pyq_tv:
                if (Tool.isWeixinAvilible(context)) {
                    platformString = WechatMoments.NAME;
                    share(platformString, videoAdapter.selectedItem.getFilepath(), videoAdapter.selectedItem.getThumbnail());
                } else {
                    Toast.makeText(context, context.getString(R.string.wechat_client_inavailable), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.qq_tv:
                platformString = QQ.NAME;
                share(platformString, videoAdapter.selectedItem.getFilepath(), videoAdapter.selectedItem.getThumbnail());
                break;
            case R.id.qzone_tv:
                platformString = QZone.NAME;
                share(platformString, videoAdapter.selectedItem.getFilepath(), videoAdapter.selectedItem.getThumbnail());
                break;
            case R.id.wb_tv:
                downLoad(this, videoAdapter.selectedItem.getFilepath());
                break;
            case R.id.copy_tv:
                // Copies the selected video's file path, as plain text, to the system clipboard
                // and confirms it with a toast.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", videoAdapter.selectedItem.getFilepath());
                cm.setPrimaryClip(mClipData);
                ToastUtils.showToast("已成功复制到粘贴板");
                break;
        }
    }

    /**
     * Resolves both paths canonically, so ".." segments and links are resolved before the check. A
     * separator is appended to the base so a sibling folder whose name merely starts with the base
     * name is not taken as inside it. For example, base /data/videos and target
     * /data/videos/../x.mp4 resolve to /data/videos/ and /data/x.mp4, and the result is false. An
     * IOException while resolving also gives false, so the caller treats the target as outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return target.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Does nothing at all when there is no network. The same filepath string serves both as the
     * download URL and as the file name under VIDEO_PATH. Progress text is shown in the loading
     * dialog's tip text while the transfer runs.
     */
    private void downLoad(final Context context, String filepath) {
        if (HttpUtil.isNetworkConnected(context)) {
            // The whole filepath string is appended, so any slashes in it become subfolders of
            // VIDEO_PATH. The check below refuses any result that resolves outside that folder,
            // and it does so before the dialog is shown.
            String savePath = Constants.VIDEO_PATH + "/" + filepath;
            if (!isInsideFolder(new File(Constants.VIDEO_PATH + "/"), new File(savePath))) {
                ToastUtils.showToast("下载失败");
                return;
            }
            tipTextView.setText("正在下载...");
            loadingDialog.show();
            final RequestParams params = new RequestParams(filepath);
            params.setSaveFilePath(savePath);
            // Every download runs on the shared two-thread executor instead of creating a new pool
            // for each request.
            params.setExecutor(DOWNLOAD_EXECUTOR);
            params.setCancelFast(true); // 是否可以被立即停止.
            // onSuccess, onError and onCancelled each dismiss the loading dialog, so it never
            // stays up after the request ends; onFinished is left empty for that reason.
            x.http().get(params, new Callback.ProgressCallback<File>() {
                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    // Progress is shown as a whole percent using integer math, for example 300 of
                    // 1200 bytes gives 100 * 300 / 1200 = 25; an unknown total shows none.
                    if (total > 0) tipTextView.setText("下载中" + 100 * current / total + "%");
                }

                @Override
                public void onSuccess(File result) {
                    Log.e("BGM", "here is result==>" + result.getAbsolutePath());
                    loadingDialog.dismiss();
                    ToastUtils.showToast("已下载保存到本地");
                    ContentResolver resolver = VideoPlayActivity.this.getContentResolver();
                    // Registering the saved file with MediaStore makes the download visible to
                    // gallery and video apps, not just present on disk.
                    ContentValues values = Tool.getVideoContentValues(context, result, System.currentTimeMillis());
                    resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    loadingDialog.dismiss();
                    ToastUtils.showToast("下载失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    loadingDialog.dismiss();
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }


    /**
     * Builds share parameters for one platform and sends them. An empty thumbnail, or the literal
     * text "null", gives an empty image URL; a thumbnail starting with "http" is used as a URL;
     * anything else is treated as a local image path. QQ also gets site fields, WeChat targets
     * share a web page linking to the video, and Sina Weibo gets the video as a file path.
     */
    private void share(String platform, String videoUrl, String imagePath) {
        String content = "找健康就来蜜蜂找医生";
        String title = "快来一起看视频";
        Platform.ShareParams sp = new Platform.ShareParams();
        // A thumbnail stored as the string "null" is treated the same as a missing one.
        if (TextUtils.isEmpty(imagePath) || imagePath.equals("null")) {
            sp.setImageUrl("");
        }else if (imagePath.startsWith("http")) {
            sp.setImageUrl(imagePath);
        }else {
            sp.setImagePath(imagePath);
        }
        sp.setText(content);
        sp.setTitle(title);
        sp.setTitleUrl(videoUrl);
        if (platform.equals(QQ.NAME)) {
            sp.setSite(title);
            sp.setSiteUrl(videoUrl);
        }
        if (platform.equals(Wechat.NAME) || platform.equals(WechatMoments.NAME)) {
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setUrl(videoUrl);
            sp.setExtInfo("extInfo");
        }
        if (platform.equals(SinaWeibo.NAME)) {
            sp.setFilePath(videoUrl);
            sp.setTitle(title);
            sp.setText(content);
        }
        Platform plat = ShareSDK.getPlatform(platform);
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtils.showToast("分享成功");
                // A completed share is recorded as a forward, usage "2"; when the server accepts
                // it, fav increments the bean's relayTimes, and the new count appears the next
                // time that page is bound.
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
     * Only the idle state does any work; dragging and settling are ignored, so playback changes
     * once per finished page turn.
     */
    private void addListener() {
        rvPage2.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE://停止
                        //获取当前居中的item 并播放
                        View view = snapHelper.findSnapView(layoutManager);
                        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                        if (currentHolder == null) {
                            currentHolder = viewHolder;
                            // Releasing every player before starting the new one keeps at most one
                            // video playing at a time.
                            JZVideoPlayer.releaseAllVideos();
                            if (viewHolder != null && viewHolder instanceof VideoViewHolder) {   //防止报错 然后播放
                                ((VideoViewHolder) viewHolder).mp_video.startVideo();
                            }
                        } else {
                            // If the snapped page is the same as the current one, for example
                            // after a short drag that springs back, nothing is restarted.
                            if (currentHolder.getLayoutPosition() != viewHolder.getLayoutPosition()) {
                                currentHolder = viewHolder;
                                JZVideoPlayer.releaseAllVideos();
                                if (viewHolder != null && viewHolder instanceof VideoViewHolder) {
                                    ((VideoViewHolder) viewHolder).mp_video.startVideo();
                                }

                            }
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING://拖动

                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING://惯性滑动

                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
    }

    /**
     * Pauses through the player library; an IllegalStateException raised by the player at this
     * point is ignored so that pausing the activity never fails.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            JZVideoPlayer.goOnPlayOnPause();
        } catch (IllegalStateException e) {

        }
    }

    /**
     * If a page has already been played, its video is started again. If not, for example on the
     * first resume after onCreate, rebinding every item lets onHolder auto-start the page at the
     * start index.
     */
    @Override
    protected void onResume() {
        super.onResume();
        JZVideoPlayer.goOnPlayOnResume();
        if (currentHolder != null && currentHolder instanceof VideoViewHolder) {   //防止报错 然后播放
            ((VideoViewHolder) currentHolder).mp_video.startVideo();
        } else {
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Releases all players so no video keeps playing after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        JZVideoPlayer.releaseAllVideos();
    }


    /**
     * 视频评论
     *
     * @param content
     * @param itemBean
     */
    private void videoComment(String content, final FollowVideoBean itemBean) {
        // Sends the comment as a JSON body to the comment URL; the parameter map stays empty, so
        // the fields travel only in the body. Without network nothing happens; when no user is
        // logged in a toast says so. A server reply that is not a success shows its message, and a
        // transport error is only logged.
        if (HttpUtil.isNetworkConnected(context)) {
            UserBean userBean = SqlUtil.getUser();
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
                // The request is built first, and setBodyContent then replaces its body with the
                // JSON text.
                RequestParams params = Tool.getRequestParams(context, map, Constants.GO_COMMENT_ORDER_URL);
                params.setBodyContent(object.toString());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("commentVideo", "成功" + result);
                        BaseBean bean = BaseBean.praseJSONObject(result);
                        if (bean != null && !bean.isSuccess()) {
                            ToastUtils.showToast(bean.getMsg());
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

    /**
     * The delete confirmation dialog, created once in processOffline and reused for later
     * deletions.
     */
    private AlertDialog alertDialog;
    /**
     * Bean the confirmation dialog will delete; it is overwritten on every processOffline call, so
     * the confirm button acts on the most recent request.
     */
    private FollowVideoBean deleteBean;

    /**
     * 离线操作
     */
    private void processOffline(final FollowVideoBean bean) {
        // Skipped once the activity is finishing or destroyed, so no dialog is attached to a
        // window that is going away.
        if (!isDestroyed() && !isFinishing()) {
            // The confirmation dialog is built once and reused, and it is not shown again while it
            // is already visible. Its confirm action deletes the bean it was last shown for.
            deleteBean = bean;
            if (alertDialog == null) {
                alertDialog = new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("是否删除当前视频？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                                // Cancels the dialog before deleting, so the dialog closes
                                // whatever the request does.
                                delete(deleteBean);
                            }
                        }).create();
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                    }
                });
                alertDialog.show();
            } else {
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
            }
        }
    }


    /**
     * Asks the server to delete the attachment by id with a GET. On success every list entry with
     * the same id is removed. An empty list then closes the screen; otherwise the adapter gets the
     * list back and rebinds. A failure reply shows the server's message, and transport errors are
     * only logged.
     */
    private void delete(final FollowVideoBean itemBean) {
        if (HttpUtil.isNetworkConnected(context)) {
            UserBean userBean = SqlUtil.getUser();
            if (userBean == null) {
                ToastUtils.showToast("您还未登录");
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put("id", itemBean.getId());
                RequestParams params = Tool.getRequestParams(context, map, "http://203.0.113.10:18000/attachment/delete");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("commentVideo", "成功" + result);
                        BaseBean bean = BaseBean.praseJSONObject(result);
                        if (bean != null) {
                            if (bean.isSuccess()) {
                                for (int i = 0; i < urlList.size(); i++) {
                                    // Ids are compared with equals, so entries match by value, not
                                    // by object identity.
                                    if (urlList.get(i).getId().equals(itemBean.getId())) {
                                        urlList.remove(i);
                                    }

                                }
                                ToastUtils.showToast("删除成功");
                                // With no videos left there is nothing to page through, so the
                                // screen closes.
                                if (urlList.size() == 0) {
                                    finish();
                                } else {
                                    videoAdapter.setNewData(urlList);
                                    videoAdapter.notifyDataSetChanged();
                                }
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

    /**
     * Praise "0" shows the white icon; any other value, including null, shows the red one. The
     * icon is drawn above the count text at its intrinsic size.
     */
    private void setFavImageView(TextView tv, FollowVideoBean bean) {
        Drawable drawable;
        if ("0".equals(bean.getPraise())) {
            drawable = getResources().getDrawable(R.mipmap.white_like_ic);
        } else {
            drawable = getResources().getDrawable(R.mipmap.red_like_ic);
        }
        tv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    /**
     * Posts one attachment action with the given type and usage for the user. Only usage "2"
     * changes local state, and only after the server confirms it: relayTimes goes up by one, for
     * example "5" becomes "6", so it must hold a decimal integer string. A reply that cannot be
     * parsed goes to httpDataError, a transport error to httpError, and having no network goes to
     * noNetError.
     */
    private void fav(final FollowVideoBean itemBean, String userId, String type, final String usage) {
        if (HttpUtil.isNetworkConnected(this)) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", itemBean.getId());
            map.put("userId", userId);
            map.put("type", type);
            map.put("usage", usage);  //1  点赞   2  转发
            RequestParams params = Tool.getRequestParams(this, map, "http://203.0.113.10:18000/attachment/video/add");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.isSuccess()) {
                            if (usage.equals("2")) {
                                int number = Integer.valueOf(itemBean.getRelayTimes());
                                itemBean.setRelayTimes(number + 1 + "");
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
        } else {
            noNetError();
        }

    }


    /**
     * Binds FollowVideoBean items to full-screen video pages. selectedItem is the bean whose share
     * button was last tapped, and the activity's share and copy actions read it.
     */
    class ListVideoAdapter extends BaseRecAdapter<FollowVideoBean, VideoViewHolder> {
        public FollowVideoBean selectedItem;

        public ListVideoAdapter(List<FollowVideoBean> list) {
            super(list);
        }

        /**
         * Every view and listener is set again on each bind because holders are recycled; the
         * listeners capture this bind's bean and holder.
         */
        @Override
        public void onHolder(final VideoViewHolder holder, final FollowVideoBean bean, int position) {
            // Forcing full height makes each item fill the RecyclerView, which with the snap
            // helper gives one page per video.
            holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.fav.setText(bean.getCollectTimes());
            holder.mp_video.setUp(bean.getFilepath(), 0);
            // Only the start page auto-plays when bound, and it becomes the current holder so
            // later scroll and resume logic recognises it.
            if (position == index) {
                if (isZanVideo) {
                    isZanVideo = false;
                } else {
                    currentHolder = holder;
                    holder.mp_video.startVideo();
                }

            }
            Glide.with(context)
                    .load(bean.getThumbnail())
                    .into(holder.mp_video.thumbImageView);
            // The follow button is shown only while isCollect is "0"; any other value hides it.
            if ("0".equals(bean.getIsCollect())) {
                holder.followBtn.setVisibility(View.VISIBLE);
            } else {
                holder.followBtn.setVisibility(View.GONE);
            }
            // The send key posts a non-blank comment, then clears the field and hides the
            // keyboard; a blank entry only shows a toast. Returning false leaves the event to the
            // default handling as well.
            holder.mp_video.getContent().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        String keyword = holder.mp_video.getContent().getText().toString().trim();
                        if (TextUtils.isEmpty(keyword)) {
                            ToastUtils.showToast("请输入评论内容");
                        } else {
                            hideKeyboard(v);
                            holder.mp_video.getContent().setText("");
                            videoComment(keyword, bean);
                        }
                    }
                    return false;
                }

            });

            holder.fav.setText(bean.getCollectTimes());
            holder.comment.setText(bean.getCommentTimes());
            holder.share.setText(bean.getRelayTimes());
            if (isVideoname){
                holder.videoName.setText(bean.getVideoName());
            }else{
                holder.videoName.setText(bean.getName());
            }
            holder.username.setText(bean.getPublisher());
            setFavImageView(holder.fav, bean);
            // The delete button appears only for a logged-in user whose owner id equals the bean's
            // target id.
            if (SqlUtil.getUser() != null && SqlUtil.getUser().getOwnerId().equals(bean.getTargetId())) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.GONE);
            }
            holder.optionLayout.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(bean.getAvatar())
                    .error(R.mipmap.doctor_default_head_ic)
                    .into(holder.headIv);

            // The click handlers below read their bean back from the view tag.
            holder.comment.setTag(bean);
            holder.followBtn.setTag(bean);
            holder.delete.setTag(bean);
            holder.headIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MineVideoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The publisher page is opened with the owner id, falling back to the target
                    // id when the owner id is empty.
                    if (TextUtils.isEmpty(bean.getOwnerId())) {
                        intent.putExtra("id", bean.getTargetId());
                    } else {
                        intent.putExtra("id", bean.getOwnerId());
                    }
                    enterActivity(intent);
                }
            });
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FollowVideoBean bean = (FollowVideoBean) v.getTag();
                    processOffline(bean);
                }
            });
            holder.comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final FollowVideoBean itemBean = (FollowVideoBean) view.getTag();
                    // The comment popup sends message 101 to this handler, which rebinds every
                    // page so new comment counts show.
                    mCommentPop = new CommentPop2(VideoPlayActivity.this, loadingDialog, itemBean, new Handler() {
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
                public void onClick(View view) {
                    // Remembers which video the share popup is for, since the popup's clicks go to
                    // the activity's onClick, which reads this field.
                    selectedItem = bean;
                    mSharePop.showAtLocation((View) findViewById(R.id.foot), Gravity.BOTTOM, 0, 0);
                }
            });
            holder.fav.setTag(bean);
            holder.fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Likes or unlikes optimistically: the request (usage "1") is sent, and the
                    // bean is toggled locally without waiting for the reply. For example, a liked
                    // bean with count "12" becomes praise "0" and count "11"; an unliked one with
                    // "12" becomes "1" and "13". The view's count and icon are refreshed at once.
                    userBean = SqlUtil.getUser();
                    if (userBean != null) {
                        FollowVideoBean itemBean = (FollowVideoBean) view.getTag();
                        fav(itemBean, userBean.getId(), "6", "1");
                        int index = getData().indexOf(itemBean);
                        int number = Integer.valueOf(itemBean.getCollectTimes());
                        if (itemBean.getPraise().equals("1")) {
                            itemBean.setPraise("0");
                            itemBean.setCollectTimes(number - 1 + "");
                        } else {
                            itemBean.setPraise("1");
                            itemBean.setCollectTimes(number + 1 + "");
                        }

                        ((TextView) view).setText(bean.getCollectTimes());
                        setFavImageView((TextView) view, bean);
                        holder.fav.setTag(itemBean);
                        // Removing and re-adding at the same index keeps the list order unchanged
                        // while storing the updated bean.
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
                    // Follows the publisher with usage "0", marks the bean as collected and hides
                    // the button at once, without waiting for the server, then stores the bean
                    // back at its index.
                    userBean = SqlUtil.getUser();
                    if (userBean != null) {
                        FollowVideoBean itemBean = (FollowVideoBean) v.getTag();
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

        /**
         * Each page is inflated from the video_item layout and wrapped in a VideoViewHolder.
         */
        @Override
        public VideoViewHolder onCreateHolder() {

            return new VideoViewHolder(getViewByRes(R.layout.video_item));
        }


    }


    /**
     * Holds the views of one page, found once by id when the holder is created so binds do not
     * look them up again.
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
        public TextView delete;
        public TextView videoName;
        public TextView username;

        @SuppressLint("WrongViewCast")
        public VideoViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.mp_video = (MyVideoPlayer) rootView.findViewById(R.id.mp_video);
            this.comment = (TextView) rootView.findViewById(R.id.comment);
            this.share = (TextView) rootView.findViewById(R.id.share);
            this.fav = (TextView) rootView.findViewById(R.id.fav);
            this.headIv = (CircleImageView) rootView.findViewById(R.id.head_iv);
            this.optionLayout = (LinearLayout) rootView.findViewById(R.id.option_layout);
            this.followBtn = (ImageView) rootView.findViewById(R.id.follow_btn);
            this.delete = (TextView) rootView.findViewById(R.id.delete);
            this.videoName = (TextView) rootView.findViewById(R.id.video_name);
            this.username = (TextView) rootView.findViewById(R.id.username);
        }
    }
}
