/*
 * Shows a full-screen popup listing a video's comments page by page, and posts new comments or
 * replies to them. Pull-to-refresh sets page back to 1, load-more moves page forward while it is
 * below totalPage, and both call videoComment(), which reads the page and page count back from the
 * response. Page 1 replaces commentList and later pages are appended to it. Posting goes through
 * videoComment(String), which sends the rid that huifu stored, and on success starts a refresh so
 * the new comment appears. Dismissing the popup clears rid.
 */
package com.zenvenor.finddoctor.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.adapter.AAComAdapter;
import com.zenvenor.finddoctor.adapter.AAViewHolder;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.FollowVideoBean;
import com.zenvenor.finddoctor.bean.UserBean;
import com.zenvenor.finddoctor.bean.VideoComment;
import com.zenvenor.finddoctor.bean.VideoCommentItem;
import com.zenvenor.finddoctor.util.Constants;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 视频评论页面
 */
public class CommentPop2 extends PopupWindow {
    private Context context;
    private TextView commentNumTv;
    /**
     * Public, so code holding the popup can reach the list view directly.
     */
    public ListView mListView;
    private TwinklingRefreshLayout mRefresh;
    private View mMenuView;
    private EditText mContent;
    /**
     * Starts empty; page 1 from the server replaces this reference and later pages are appended to
     * it, and the adapter is reset to it each time.
     */
    private List<VideoCommentItem> commentList = new ArrayList<>();
    private AAComAdapter mCommentListAdatper;
    /**
     * Its comment count is overwritten in place with the count from each list response.
     */
    private FollowVideoBean itemBean;
    private String videoId;
    /**
     * 1-based page being shown; load-more raises it before the request and a failed request lowers
     * it again.
     */
    private int page = 1;
    /**
     * Page count reported by the server; load-more asks for another page only while page <
     * totalPage.
     */
    private int totalPage = 1;
    private Dialog loadingDialog;
    /**
     * Id of the comment being replied to, sent with the next post; null means a top-level comment.
     */
    private String rid;
    /**
     * Gets an empty message after each list response has updated the comment count.
     */
    private Handler handler;

    public CommentPop2(Context context, Dialog loadingDialog,
                        final FollowVideoBean itemBean, Handler handler) {
        super(context);
        this.context = context;
        this.loadingDialog = loadingDialog;
        this.itemBean = itemBean;
        this.handler = handler;
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.comment_pop, null);
        mListView = (MyListView)mMenuView.findViewById(R.id.comment_list);
        mRefresh = (TwinklingRefreshLayout)mMenuView.findViewById(R.id.refresh);
        commentNumTv =  (TextView)mMenuView.findViewById(R.id.comment_num);
        // Shows the count from the bean until the first list response replaces it.
        commentNumTv.setText(itemBean.getCommentTimes()+"条评论");

        mContent = (EditText)mMenuView.findViewById(R.id.content);

        // 评论列表
        mCommentListAdatper = new AAComAdapter<VideoCommentItem>(context, R.layout.video_comment_list_item, commentList){
            @Override
            public void convert(AAViewHolder holder, VideoCommentItem mt) {
                CircleImageView headImg = (CircleImageView) holder.getView(R.id.head_img);
                TextView name = holder.getTextView(R.id.name);
                TextView content = holder.getTextView(R.id.content);

                // The head_me drawable is shown while the avatar loads and also when loading
                // fails.
                Glide.with(context).load(mt.getAvatar()).asBitmap().placeholder(R.drawable.head_me).error(R.drawable.head_me).into(headImg);
                name.setText(mt.getUserName());
                content.setText(mt.getCommentContent());
            }
        };

        mListView.setAdapter(mCommentListAdatper);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.FILL_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听，触摸即销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            // Any touch that reaches the root view closes the popup; touches that the list or
            // input field consume do not reach this listener.
            public boolean onTouch(View v, MotionEvent event) {

                dismiss();
                return true;
            }
        });

        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh always starts over from the first page.
                page = 1;
                videoComment();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // With page 2 and totalPage 3, page becomes 3 and is requested; with page 3 and
                // totalPage 3, no request is sent and the load-more indicator is finished here.
                if (page < totalPage){
                    page = page + 1;
                    videoComment();
                } else {
                    refreshLayout.finishLoadmore();
                    ToastUtils.showToast("没有更多了");
                }
            }
        });
        // Starts the refresh indicator so its listener loads page 1.
        mRefresh.startRefresh();

        mContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's send action posts; whitespace-only text is trimmed to empty
                // and refused with a toast.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String keyword = mContent.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)){
                        ToastUtils.showToast("请输入评论内容");
                    } else {
                        videoComment(keyword);
                    }
                }
                // Returning false reports the action as not consumed, so the default editor
                // handling still runs.
                return false;
            }
        });

        //关闭弹窗监听
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Without this, a post made after the popup is shown again would still go out as a
                // reply to the old comment.
                rid = null;
            }
        });

        // 加载后台数据
        videoComment();
    }

    //视频评论列表
    private void videoComment() {
        // With no network nothing is requested, so a started refresh or load-more is finished here
        // and a load-more's page is given back.
        if (HttpUtil.isNetworkConnected(context)){
            Map<String, Object> map = new HashMap<String, Object>();
            // Type "2", ordering by c.comment_time descending, asks for newest comments first; the
            // page number is sent as a string.
            map.put("targetId", itemBean.getId());
            map.put("targetType", "2");
            map.put("orderBy", "c.comment_time");
            map.put("condition", "desc");
            map.put("pageNumber", page+"");
            RequestParams params = Tool.getRequestParams(context, map,
                    "http://203.0.113.10:18000/content/comment/list");
            x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    Log.d("VideoCommentPop", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    // A null bean leaves the list unchanged; onFinished still ends the indicators.
                    if (bean != null) {
                        if (bean.isSuccess()) {
                            Gson gson = new Gson();
                            VideoComment videoComment = gson.fromJson(bean.getData(), VideoComment.class);
                            if (videoComment != null){
                                commentNumTv.setText(videoComment.getDataCount()+"条评论");
                                itemBean.setCommentTimes(videoComment.getDataCount()+"");
                                handler.sendEmptyMessage(101);
                                // The page numbers come from the response, so the server's paging
                                // overrides the local counter.
                                page = videoComment.getPageNumber();
                                totalPage = videoComment.getPageCount();
                                // If page 1 returns 20 items and page 2 returns 20 more, the list
                                // holds 40 after the second response.
                                if (page == 1){
                                    commentList = videoComment.getData();
                                } else {
                                    commentList.addAll(videoComment.getData());
                                }
                                mCommentListAdatper.resetData(commentList);
                                mCommentListAdatper.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtils.showToast(bean.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    // If load-more raised page from 2 to 3 and the request fails, page goes back
                    // to 2 so the next load-more asks for page 3 again; page 1 is never lowered.
                    if (page > 1) page--;
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    // Runs after success or error, so the refresh and load-more indicators both
                    // end whichever one started the request.
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                }
            });
        } else {
            if (page > 1) page--;
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
        }
    }

    /**
     * 回复评论
     */
    public void huifu(String name, String rid){
        // Focus has to be allowed and requested before the keyboard is shown, otherwise the
        // input method has no field to attach to.
        mContent.setFocusable(true);
        mContent.setFocusableInTouchMode(true);
        mContent.requestFocus();

        final InputMethodManager imm = (InputMethodManager) mContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mContent, 0);
        // Sent with the next post as the comment it replies to.
        this.rid = rid;
        // An empty or null name gives the plain comment hint; otherwise the hint names the person
        // being answered.
        if (TextUtils.isEmpty(name)){
            mContent.setHint("写评论");
        }else{
            mContent.setHint("回复"+name);
        }
    }

    /**
     * 发表评论
     */
    private void videoComment(String content) {
        // Offline, nothing is sent and no message is shown.
        if (HttpUtil.isNetworkConnected(context)){
            UserBean userBean = SqlUtil.getUser();
            // A post needs a logged-in user, whose id is sent as mchId; the check comes before the
            // loading dialog is shown.
            if (userBean == null){
                ToastUtils.showToast("您还未登录");
                return;
            }
            // Showing it only when it is not already visible avoids a second show call while it is
            // up.
            if (loadingDialog != null && !loadingDialog.isShowing()){
                loadingDialog.show();
            }

            // The map stays empty; the comment itself travels as the JSON body set below.
            Map<String, Object> map = new HashMap<>();
            JSONObject object = new JSONObject();
            try {
                object.put("targetType", "2");
                object.put("commentContent", content);
                object.put("targetId", itemBean.getId());
                object.put("targetName", itemBean.getName());
                object.put("mchId", userBean.getId());
                // org.json drops a key whose value is null, so a top-level comment is sent without
                // a rid field.
                object.put("rid", rid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestParams params = Tool.getRequestParams(context, map,
                    Constants.GO_COMMENT_ORDER_URL);
            params.setBodyContent(object.toString());
            x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    Log.d("commentVideo", "成功" + result);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.isSuccess()) {
                            // Only the text is cleared; rid is kept, so later posts go on replying
                            // to the same comment until the popup is dismissed.
                            mContent.setText("");
                            // After a successful post the list starts again from page 1 so the new
                            // comment and count appear.
                            mRefresh.startRefresh();
                        } else {
                            ToastUtils.showToast(bean.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onFinished() {
                    // onFinished also follows success, error and cancel, so the dialog is closed
                    // whichever way the request ends.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }
}
