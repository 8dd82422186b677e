/*
 * Shows a paged list of doctors and lets the user narrow it by distance, online status, a
 * composite order or good ratings. The list holds either all doctors (type 0, sent as "30") or
 * only followed ones (type 1, sent as "31"). Every tab change, filter pick and pull gesture leads
 * to getData. getData builds a query from the shared fields page, type, radioType, distance and
 * onLine, and on success it replaces or extends list before handing it to the adapter. The refresh
 * layout's callbacks drive paging, and onFinished closes the dialog and both spinners after each
 * request. Tapping a row opens the doctor detail screen, while the row button goes to payment or
 * to login.
 */
package com.zenvenor.finddoctor.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.adapter.AAComAdapter;
import com.zenvenor.finddoctor.adapter.AAViewHolder;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.MyDoctorBean;
import com.zenvenor.finddoctor.bean.MyDoctorListBean;
import com.zenvenor.finddoctor.bean.UserBean;
import com.zenvenor.finddoctor.util.GlideCircleTransform;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.zenvenor.finddoctor.view.ChooseInfliterWindow;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的医生
 * 
 */

@ContentView(R.layout.activity_follow_doctor)
public class FollowDoctorActivity extends BaseActivity {

	@ViewInject(R.id.title)
	private TextView titleTv;

	// 关注推荐
	@ViewInject(R.id.radiogroup)
	private RadioGroup radioGroup;

	// 筛选条件
	@ViewInject(R.id.radiogroup1)
	private RadioGroup radioGroup1;

	// 全城
	@ViewInject(R.id.rb_1)
	private RadioButton radio1;

	// 在线离线
	@ViewInject(R.id.rb_2)
	private RadioButton radio2;

	@ViewInject(R.id.refresh)
	private TwinklingRefreshLayout refreshLayout;

	@ViewInject(R.id.listview)
	private ListView listView;

	/**
	 * Row renderer built in initView; it gets fresh data through resetData after every successful
	 * load.
	 */
	private AAComAdapter<MyDoctorBean> adapter;

	/**
	 * Rows currently shown; a first-page load replaces this reference with the server's list, and
	 * later pages append to it.
	 */
	private List<MyDoctorBean> list = new ArrayList<>();

	private MyDoctorListBean listBean;

	// 当前页
	private int page = 1;
	// 总页数
	private int totalPage = 1;

	// 关注 推荐的参数区分标志
	private int type = 0;

	// 选择过滤条件
	private ChooseInfliterWindow chooseInfliterWindow;
	private String orderBy = "";
	// 距离推荐
	private String distance = "";
	// 在线离线
	private String onLine = "";

	private UserBean userBean;

	// 当前筛选条件，再次点击同一个按钮时弹出筛选窗口
	private int radioType = 1;

	// 集合
	private List<String> distanceList = new ArrayList<>();
	/**
	 * Labels for the online filter window; getData compares onLine against these exact strings, so
	 * changing one here means isOnline is no longer sent for it.
	 */
	private List<String> onlineList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Field injection must run before initView, which uses the injected views straight away.
		x.view().inject(this);
		// 设置Bugly场景标签
		CrashReport.setUserSceneTag(this, 1000);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		// 获取关注标识并初始化布局
		titleTv.setText("我的医生");
		// The caller chooses the starting tab; any nonzero value ends up on the followed tab
		// further down.
		type = getIntent().getIntExtra("type", 0);
		userBean = SqlUtil.getUser();
		// These labels must match the strings compared in getData; "全城" matches none of them, so
		// picking it sends no distance limit.
		distanceList.add("全城");
		distanceList.add("1km");
		distanceList.add("3km");
		distanceList.add("5km");

		onlineList.add("在线");
		onlineList.add("离线");

		// 给选择切换按钮设置监听，发送网络请求刷新数据
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Changing tab only sets type and starts the refresh animation; the
						// refresh listener then resets page to 1 and calls getData.
						switch (checkedId) {
						case R.id.radio_1:
							type = 0;
							refreshLayout.startRefresh();
							break;
						case R.id.radio_2:
							type = 1;
							refreshLayout.startRefresh();
							break;
						default:
							break;
						}

					}
				});

		// 给筛选切换按钮设置监听，切换后刷新请求
		radioGroup1
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// These buttons set radioType to 3 or 4. Later taps on rb_1 or rb_2 then
						// count as a switch, not a repeat. The list starts again from page 1.
						switch (checkedId) {
						case R.id.rb_3:
							radioType = 3;
							page = 1;
							getData();
							break;
						case R.id.rb_4:
							radioType = 4;
							page = 1;
							getData();
							break;
						default:
							break;
						}
					}
				});

		// 全城
		radio1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// radioType starts at 1, so the first tap here opens the distance window. After
				// another filter was chosen, a first tap only switches back to distance filtering
				// with the last chosen distance, and a second tap opens the window.
				if (radioType != 1) {
					radioType = 1;
					page = 1;
					getData();
				} else {
					chooseInfliterWindow = new ChooseInfliterWindow(context,
							distanceList, distance, new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									// The window reports the chosen label through msg.obj; getData
									// later maps the stored label to a distance parameter.
									distance = (String) msg.obj;
									page = 1;
									getData();
								}
							});
					chooseInfliterWindow.showAsDropDown(radioGroup);
				}

			}
		});

		// 在线离线
		radio2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same two-step behaviour as the distance button: the first tap switches filter,
				// and a repeat tap opens the online/offline picker.
				if (radioType != 2) {
					radioType = 2;
					page = 1;
					getData();
				} else {
					chooseInfliterWindow = new ChooseInfliterWindow(context,
							onlineList, onLine, new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									onLine = (String) msg.obj;
									page = 1;
									getData();
								}
							});
					chooseInfliterWindow.showAsDropDown(radioGroup);
				}

			}
		});

		adapter = new AAComAdapter<MyDoctorBean>(context,
				R.layout.follow_doctor_item) {
			@Override
			@RequiresApi(api = Build.VERSION_CODES.M)
			public void convert(AAViewHolder holder, final MyDoctorBean mt) {
				// 头像
				Glide.with(context).load(mt.getAvatar())
						.placeholder(R.mipmap.doctor_default_head_ic)
						.error(R.mipmap.doctor_default_head_ic)
						.transform(new GlideCircleTransform(context))
						.into(holder.getImage(R.id.doctor_head_iv));
				// 姓名
				holder.setText(R.id.name_tv, mt.getName());
				Tool.setAge(holder.getTextView(R.id.age_tv), mt.getAge());
				// 是否在线
				Tool.getOnOffLine(mt.getOnline(),
						holder.getTextView(R.id.on_off_line_tv));
				// 好评量
				holder.setText(R.id.good_comment_tv,
						"好评量: " + mt.getGoodNumber());
				// 问诊量
				holder.setText(R.id.asked_num_tv,
						"问诊量 " + mt.getInquiryNumber());
				// 医生地点
				holder.setText(R.id.doctor_address_tv, mt.getAddress());
				// 距离
				holder.setText(R.id.distance_tv,
						Tool.getDistance(mt.getDistance()));
				LinearLayout specialtyLayout = (LinearLayout) holder
						.getView(R.id.tyranny_layout);
				// Rows are recycled, so the old tag is removed before a new one is added. The
				// layout is hidden when there is no specialty, so a previous row's tag never
				// shows.
				if (!TextUtils.isEmpty(mt.getSpecialty())) {
					specialtyLayout.removeAllViews();
					TextView textView = new TextView(context);
					textView.setText(mt.getSpecialty());
					textView.setTextColor(getResources().getColor(
							R.color.black));
					textView.setTextSize(10f);
					textView.setGravity(Gravity.CENTER);
					textView.setPadding(Tool.dip2px(context, 8), 0,
							Tool.dip2px(context, 8), 0);
					textView.setHeight(Tool.dip2px(context, 17));
					textView.setBackgroundResource(R.drawable.gray_round_bg);
					specialtyLayout.addView(textView);
					specialtyLayout.setVisibility(View.VISIBLE);
				} else {
					specialtyLayout.setVisibility(View.GONE);
				}

				// 如果已经是关注医生了
				if (mt.getType().equals("31")) {
					// Rows of type "31" show their check status in blue text on a transparent
					// background instead of the filled ask button.
					holder.getBtn(R.id.ask_doctor_btn).setTextColor(
							getResources().getColor(R.color.blue_deep));
					holder.getBtn(R.id.ask_doctor_btn).setText(
							Tool.getCheckStatus(mt.getCheckStatus()));
					holder.getBtn(R.id.ask_doctor_btn).setBackgroundResource(
							R.color.transparent);
					holder.getBtn(R.id.ask_doctor_btn).setClickable(false);
				} else {// 默认
					holder.getBtn(R.id.ask_doctor_btn).setTextColor(
							getResources().getColor(R.color.white));
					holder.getBtn(R.id.ask_doctor_btn).setText("立即问诊");
					holder.getBtn(R.id.ask_doctor_btn).setBackgroundResource(
							R.drawable.blue_round_bg);
					holder.getBtn(R.id.ask_doctor_btn).setClickable(true);
				}

				// 跳转详情
				holder.getConvertView().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										FollowDoctorActivity.this,
										DoctorInfoActivity.class);
								intent.putExtra("id", mt.getId());
								intent.putExtra("doctorId", mt.getUserId());
								intent.putExtra("type", 2);
								startActivity(intent);
							}
						});
				// The handler is set on every bind, so it refers to this row's doctor and not to
				// one left over from a recycled view.
				holder.getBtn(R.id.ask_doctor_btn).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// userBean is the copy last loaded by initView or getData;
								// createOrder reads the stored user again before leaving.
								if (userBean != null)
									createOrder(mt);
								else
									goLogin();
							}
						});
			}
		};
		listView.setAdapter(adapter);

		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				super.onRefresh(refreshLayout);
				// A pull-down always restarts from page 1, and in onSuccess that replaces the list
				// instead of appending to it.
				page = 1;
				getData();
			}

			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				super.onLoadMore(refreshLayout);
				// Example: with page 2 and totalPage 3, page 3 is requested. At page 3 only a
				// toast is shown and the footer is closed here, because getData, which would
				// otherwise close it, is not called.
				if (page < totalPage) {
					page++;
					getData();
				} else {
					ToastUtils.showToast("没有更多了");
					refreshLayout.finishLoadmore();
				}
			}

		});
		// For a nonzero type, checking radio_2 fires the tab listener, which sets type to 1 and
		// starts the first refresh; with type 0 no tab change happens, so the refresh is started
		// directly.
		if (type == 0)
			refreshLayout.startRefresh();
		else {
			radioGroup.check(R.id.radio_2);
		}

	}

	@Event(value = R.id.back, type = View.OnClickListener.class)
	private void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			exitActivity();
			break;

		}
	}

	/**
	 * 请求网络 获取医生列表
	 */
	private void getData() {
		// Each failure path rolls back page so that a failed load-more can be retried at the same
		// page. For example, loading more raises page from 2 to 3, the request cannot be sent, and
		// page returns to 2. Both spinners are closed here because no request, and so no
		// onFinished, follows.
		if (!HttpUtil.isNetworkConnected(this)) {
			noNetError();
			if (page > 1) page--;
			refreshLayout.finishRefreshing();
			refreshLayout.finishLoadmore();
		} else {
			// The stored user is read again on every load, so a login or logout elsewhere is
			// picked up here.
			userBean = SqlUtil.getUser();
			if (userBean != null)
				dialogShow();
			else {
				goLogin1();
				if (page > 1) page--;
				refreshLayout.finishRefreshing();
				refreshLayout.finishLoadmore();
				return;
			}
			Map<String, Object> map = new HashMap<>();
			map.put("pageNumber", "" + page);
			map.put("userId", userBean.getId());
			map.put("longitude", Tool.getStringShared(context, "longitude"));
			map.put("latitude", Tool.getStringShared(context, "latitude"));
			// type 0 asks for all doctors with "30"; any other type asks for followed ones with
			// "31".
			if (type == 0) {// 全部
				map.put("type", 30 + "");
			} else {// 关注
				map.put("type", 31 + "");
			}
			// 按筛选条件显示
			if (radioType == 1) {// 距离
				// Only the filter that matches radioType is sent. A stored distance or online
				// choice stays in its field but is left out while another filter is active, and an
				// empty or unmatched label adds nothing.
				if (!TextUtils.isEmpty(distance)) {
					if (distance.equals("1km")) {
						map.put("distance", 1000000 + "");
					} else if (distance.equals("3km")) {
						map.put("distance", 3000000 + "");
					} else if (distance.equals("5km")) {
						map.put("distance", 5000000 + "");
					}
				}
			} else if (radioType == 2) {// 在线离线
				if (!TextUtils.isEmpty(onLine)) {
					if (onLine.equals("在线")) {
						map.put("isOnline", 1 + "");
					} else if (onLine.equals("离线")) {
						map.put("isOnline", 0 + "");
					}
				}
			} else if (radioType == 3) {// 综合

			} else {// 好评

				// Any radioType other than 1, 2 or 3, which in practice is 4 from rb_4, sends the
				// good-rating flag.
				map.put("goodsRate", "1");
			}
			RequestParams params = Tool.getRequestParams(context, map,
					"http://203.0.113.10:18000/doctor/index_doctor");
			Log.e(TAG, "here is request==>" + params.toString());
			x.http().get(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException cex) {
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// Rolls back a failed load-more so that it can be retried; the spinners are
					// closed in onFinished.
					if (page > 1) page--;
					ex.printStackTrace();
					httpError(ex);
					dialogDismiss();
				}

				@Override
				public void onFinished() {
					dialogDismiss();
					refreshLayout.finishRefreshing();
					refreshLayout.finishLoadmore();
				}

				@Override
				public void onSuccess(String result) {
					Log.e("请求成功", "成功" + result);
					// A null parse result counts as a data error, while an unsuccessful result
					// shows the server message before doFaileHttp handles it.
					BaseBean bean = BaseBean.praseJSONObject(result);
					if (bean != null) {
						if (bean.isSuccess()) {
							Gson gson = new Gson();
							listBean = gson.fromJson(bean.getData(),
									MyDoctorListBean.class);
							if (listBean != null) {
								// totalPage is taken from each response, so the limit in
								// onLoadMore follows the latest filter.
								totalPage = listBean.getPageCount();
								// Page 1 takes the server's list as the new list, and later pages
								// are appended, so list grows page by page until the next refresh.
								if (page == 1) {
									list = listBean.getData();
								} else {
									list.addAll(listBean.getData());
								}
								adapter.resetData(list);
								adapter.notifyDataSetChanged();
							}
						} else {
							ToastUtils.showToast(bean.getMessage());
							doFaileHttp(bean);
						}
					} else {
						httpDataError();
					}
				}

			});
		}
	}

	/**
	 * 跳转支付页面问诊
	 */
	private void createOrder(MyDoctorBean d) {
		// The user is read again, so a session that ended after the row was bound leads to login
		// instead of payment.
		userBean = SqlUtil.getUser();
		if (userBean != null) {
			// The payment screen receives the doctor's record id, user id, name and a fixed level
			// label.
			Intent intent = new Intent(context, PayActivity.class);
			intent.putExtra("id", d.getId());
			intent.putExtra("doctorId", d.getUserId());
			intent.putExtra("name", d.getName());
			intent.putExtra("level", "医生");
			startActivity(intent);
		} else {
			goLogin1();
		}
	}

}
