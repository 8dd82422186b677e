/*
 * Signs the user in, either by phone number and password or through a QQ or WeChat account reached
 * via ShareSDK. Both paths continue through the handler by message code: 101 fetches an OAuth
 * token, 102 fetches the current user, and 103 turns third-party profile data into a social login
 * request. Once the user record arrives, the code logs into the Hyphenate chat server with the
 * user's id and chat password and fills the chat profile. It then saves the user locally and opens
 * the main screen, or opens the phone-binding screen instead. The type field, chosen by the radio
 * group, sets the role code sent with password login and the isDoctor flag stored after either
 * login.
 */
package com.zenvenor.finddoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zenvenor.finddoctor.DemoHelper;
import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.bean.BaseBean;
import com.zenvenor.finddoctor.bean.UserBean;
import com.zenvenor.finddoctor.util.HttpUtil;
import com.zenvenor.finddoctor.util.SqlUtil;
import com.zenvenor.finddoctor.util.ToastUtils;
import com.zenvenor.finddoctor.util.Tool;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is injected by xUtils; onCreate must call x.view().inject(this) before initView
 * touches radioGroup or the other injected views.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements
		PlatformActionListener {

	@ViewInject(R.id.radiogroup)
	private RadioGroup radioGroup;
	/**
	 * Account role from the radio group: 0 for radio_1 (the default), 1 for radio_2; it is also
	 * overwritten by the type returned from the register or forgotten-password screen.
	 */
	private int type = 0;
	@ViewInject(R.id.top_ic)
	private ImageView topIv;
	@ViewInject(R.id.phone_et)
	private EditText phone_et;
	@ViewInject(R.id.pwd_et)
	private EditText pwd_et;

	/**
	 * Provider id sent to the social login endpoint; set only by the QQ and WeChat buttons and
	 * left null for password login, which makes the post-login check send the user straight to the
	 * main screen.
	 */
	private String appType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initView();
		// Any chat session left from an earlier user is ended here and again in initView, so the
		// chat login in getUserInfo starts from a signed-out client.
		if (EMClient.getInstance().isConnected()) {
			EMClient.getInstance().logout(true);
		}
		EMClient.getInstance().logout(true, new EMCallBack() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onProgress(int progress, String status) {

				}

				@Override
				public void onError(int code, String message) {
				}
			});
	}

	@Override
	protected void initView() {
		super.initView();
		// The loading dialog is created once here and shown and hidden by dialogShow and
		// dialogDismiss around every request.
		loadingDialog = createLoadingDialog(context, null);
		// Only the two known radio ids change type; any other id leaves the current value.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio_1:
							type = 0;
							break;

						case R.id.radio_2:
							type = 1;
							break;
						}
					}
				});
		if (EMClient.getInstance().isLoggedInBefore()) {
			EMClient.getInstance().logout(true);
		}
	}

	/**
	 * All six clickable views route here through xUtils event injection; the register and
	 * forgotten-password screens are started with request code 101 so onActivityResult can log in
	 * with what they return.
	 */
	@Event(value = { R.id.back, R.id.forget_pwd_tv, R.id.register_tv,
			R.id.qq_login_btn, R.id.login_btn, R.id.wx_login_btn })
	private void onBtnClick(View view) {
		switch (view.getId()) {
		case R.id.back:// 退出
			exitActivity();
			break;
		case R.id.register_tv:
			Intent registerIntent = new Intent(context, RegisterActivity.class);
			registerIntent.putExtra("type", type);
			enterActivity(registerIntent, 101);
			break;
		case R.id.forget_pwd_tv:
			Intent forgetIntent = new Intent(context, ForgetPwdActivity.class);
			forgetIntent.putExtra("type", type);
			enterActivity(forgetIntent, 101);
			break;
		case R.id.login_btn:
			String phone = phone_et.getText().toString().trim();
			String password = pwd_et.getText().toString().trim();
			// Checks run in order: empty phone, then phone format through Tool.isMobileNO, then
			// empty password; the first failure shows a toast and returns without sending any
			// request.
			if (TextUtils.isEmpty(phone)) {
				ToastUtils.showToast("请输入用户名");
				return;
			}
			if (!Tool.isMobileNO(phone)) {
				ToastUtils.showToast("手机号码输入有误");
				return;
			}

			if (TextUtils.isEmpty(password)) {
				ToastUtils.showToast("请输入密码");
				return;
			}
			goLogin(phone, password);
			break;

		case R.id.qq_login_btn:
			// appType is set before goThirdLogin so that goSocialLogin, reached later through the
			// listener and handler, sends the matching provider id.
			appType = "app_QQ";
			goThirdLogin(QQ.NAME);
			break;

		case R.id.wx_login_btn:
			appType = "app_weixin";

			goThirdLogin(Wechat.NAME);
			break;
		}
	}

	/**
	 * Starts ShareSDK authorization for the named platform; a still-valid cached authorization is
	 * removed first so the user is asked again, and showUser(null) requests the profile, whose
	 * outcome comes back through onComplete, onError or onCancel of this activity.
	 */
	private void goThirdLogin(String name) {
		Platform plat = ShareSDK.getPlatform(name);
		if (plat.isAuthValid()) {
			plat.removeAccount(true);
		}
		plat.SSOSetting(false);
		plat.setPlatformActionListener(this);
		plat.showUser(null);
	}

	/**
	 * Posts the phone and password to the login endpoint with a 15000 ms (15 s) connect timeout;
	 * on success it stores isLogin, phone and isDoctor in shared preferences and sends message 101
	 * to continue with the token request. Without a network connection it only calls noNetError.
	 */
	private void goLogin(String phone, String password) {
		if (!HttpUtil.isNetworkConnected(this)) {
			noNetError();
		} else {
			dialogShow();
			RequestParams params = new RequestParams("http://203.0.113.1:17001/login");
			params.setConnectTimeout(15000);
			params.addBodyParameter("username", phone);
			params.addBodyParameter("password", password);
			params.addBodyParameter("imageCode", "666888");
			// The radio role maps to the server's type code: type 1 sends "1", type 0 sends "3".
			params.addBodyParameter("type", type == 1 ? "1" : "3");
			params.addBodyParameter("ajax", "1");
			x.http().post(params, new CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					Log.e("请求成功", "成功" + result);
					BaseBean bean = BaseBean.praseJSONObject(result);
					if (bean != null) {
						// The server message is shown whether or not login succeeded; a null bean
						// from an unparsable response goes to httpDataError instead.
						ToastUtils.showToast(bean.getMessage());
						if (bean.isSuccess()) {
							Tool.setBooleanShared(context, "isLogin",
									true);
							Tool.setStringShared(context, "phone", phone);
							Tool.setBooleanShared(context, "isDoctor",
									type != 0);

							// Message 101 hands off to getToken on the handler's thread;
							// onFinished dismisses this request's dialog and getToken shows its
							// own.
							handler.sendEmptyMessage(101);
						}
					} else {
						httpDataError();
					}
				}

				@Override
				public void onFinished() {
					dialogDismiss();
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					httpError(ex);
					ex.printStackTrace();
				}

				@Override
				public void onCancelled(CancelledException cex) {
				}
			});
		}
	}

	private String token = "";
	/**
	 * Created with the activity, so it is bound to the main thread's looper and each step of the
	 * login chain runs there; 101 comes from either login, 102 from getToken, and 103 from
	 * onComplete carrying the PlatformDb.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 101:
				getToken();
				break;
			case 102:
				getUserInfo();
				break;
			case 103:
				PlatformDb platDB = (PlatformDb) msg.obj;
				String userName = platDB.getUserName();
				String userIcon = platDB.getUserIcon();
				String sex = platDB.getUserGender();
				String userId = platDB.getUserId();
				// Gender "m" becomes "1"; "f", any other value or null becomes "2".
				sex = "m".equals(sex) ? "1" : "2";
				String token = platDB.getToken();
				goSocialLogin(userId, userName, userIcon, sex, token);
				break;
			}
		}
	};

	/**
	 * token
	 */
	private void getToken() {
		// Posts to the token endpoint; on success reads the "value" key from the data JSON, keeps
		// it in the token field and in shared preferences, and sends 102. If data has no "value"
		// key the chain stops silently; malformed data goes to httpDataError.
		if (!HttpUtil.isNetworkConnected(this)) {
			noNetError();
		} else {
			dialogShow();
			RequestParams params = new RequestParams("http://203.0.113.1:17001/oauth/user/token");
			params.setConnectTimeout(15000);
			params.addBodyParameter("ajax", "1");
			x.http().post(params, new CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					Log.e("请求成功", "成功" + result);
					BaseBean bean = BaseBean.praseJSONObject(result);
					if (bean != null) {
						if (bean.isSuccess()) {
							try {
								JSONObject ob = new JSONObject(bean.getData());
								if (ob.has("value")) {
									token = ob.getString("value");
									Tool.setStringShared(context, "token", token);
									handler.sendEmptyMessage(102);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								httpDataError();
							}
						} else {
							ToastUtils.showToast(bean.getMessage());
						}
					} else {
						httpDataError();
					}
				}

				@Override
				public void onFinished() {
					dialogDismiss();
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					ex.printStackTrace();
					httpError(ex);
				}

				@Override
				public void onCancelled(CancelledException cex) {

				}
			});
		}
	}

	/**
	 * userInfo
	 */
	private void getUserInfo() {
		// Request params come from Tool.getRequestParams with an empty map, so the call carries
		// only what that helper adds.
		if (!HttpUtil.isNetworkConnected(this)) {
			noNetError();
		} else {
			dialogShow();
			Map<String, Object> map = new HashMap<String, Object>();
			RequestParams params = Tool.getRequestParams(context, map,
					"http://203.0.113.1:18000/doctorUser/currentUser");
			Log.e(TAG, "here is request==>" + params.toString());
			x.http().post(params, new CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					Log.e("请求成功", "成功" + result);
					BaseBean bean = BaseBean.praseJSONObject(result);
					if (bean != null) {
						if (bean.isSuccess()) {
							Gson gson = new Gson();
							// The data string is mapped onto UserBean with Gson; the chat login
							// then uses its id as the chat user name and getHxpasspord as the
							// password.
							userBean = gson.fromJson(bean.getData(),
									UserBean.class);
							if (userBean != null) {
								// 登录环信聊天服务器
								EMClient.getInstance().login(userBean.getId(),
										userBean.getHxpasspord(),
										new EMCallBack() {// 回调
											@Override
											public void onSuccess() {
												// Runs inside the chat login callback: nickname,
												// avatar and current user name are pushed into
												// DemoHelper, then groups and conversations are
												// loaded from the chat client.
												DemoHelper.getInstance()
														.getUserProfileManager()
														.updateCurrentUserNickName(
																userBean.getNickName());
												DemoHelper.getInstance()
														.getUserProfileManager()
														.setCurrentUserAvatar(
																userBean.getAvatar());
												DemoHelper.getInstance()
														.setCurrentUserName(
																userBean.getId());
												EMClient.getInstance()
														.groupManager()
														.loadAllGroups();
												EMClient.getInstance()
														.chatManager()
														.loadAllConversations();
												Log.d("main", "登录聊天服务器成功！");

												// Goes to the main screen for a password login
												// (appType null or empty) or for a third-party user
												// whose account already has a mobile number;
												// otherwise the third-party user is sent to
												// TiePhoneActivity with type 1 and the user id to
												// bind a phone.
												if (TextUtils
														.isEmpty(appType)
														|| !TextUtils
																.isEmpty(userBean
																		.getMobile())) {
													Intent intent = new Intent(
															context,
															MainActivity.class);
													enterActivity(intent);
													String phone = LoginActivity.this.phone_et
															.getText()
															.toString().trim();
													try {
														// Dropping the UserBean table before saving leaves
														// the newly logged-in user as the only stored row,
														// with the phone from the input field attached
														// first. A DbException is only printed, and the
														// activity still finishes.
														SqlUtil.db
																.dropTable(UserBean.class);
														userBean.setPhone(phone);
														SqlUtil.db
																.save(userBean);
													} catch (DbException e) {
														e.printStackTrace();
													}
													finish();

												} else {
													// 第三方登录且未绑定手机号
													Intent intent = new Intent(
															context,
															TiePhoneActivity.class);
													String phone = LoginActivity.this.phone_et
															.getText()
															.toString().trim();
													intent.putExtra("type", 1);
													intent.putExtra("phone",
															phone);
													intent.putExtra("id",
															userBean.getId());
													enterActivity(intent);
													finish();
												}

											}

											@Override
											public void onProgress(
													int progress, String status) {

											}

											@Override
											public void onError(int code,
													String message) {
												Log.d("main",
														"登录聊天服务器失败！code:"
																+ code
																+ " message: "
																+ message);
												// The failure toast is posted through runOnUiThread
												// because it is raised from the chat SDK callback.
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														ToastUtils.showToast("登录聊天服务器失败");
													}
												});
											}
										});
							}
						} else {
							ToastUtils.showToast(bean.getMessage());
						}
					} else {
						httpDataError();
					}
				}

				@Override
				public void onFinished() {
					dialogDismiss();
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					ex.printStackTrace();
					httpError(ex);
				}

				@Override
				public void onCancelled(CancelledException cex) {

				}
			});
		}
	}

	/**
	 * Handles return from the register or forgotten-password screen (request code 101): with
	 * RESULT_OK the returned phone, password and type fill the phone field and start a login at
	 * once; other result codes do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 101:
			if (resultCode == RESULT_OK) {
				String phone = data.getStringExtra("phone");
				String password = data.getStringExtra("password");
				type = data.getExtras().getInt("type");
				phone_et.setText(data.getStringExtra("phone"));
				goLogin(phone, password);
			}
			break;
		}
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> hashMap) {
		// Only the user-info action is handled; the PlatformDb is passed to the handler as message
		// 103 so the social login starts from there.
		if (action == Platform.ACTION_USER_INFOR) {
			PlatformDb platDB = platform.getDb();
			String userGender = platDB.getUserGender();// 性别，只能为"m"或"f"
			String userIcon = platDB.getUserIcon();
			String userName = platDB.getUserName();
			Message msg = new Message();
			msg.obj = platDB;
			msg.what = 103;
			handler.sendMessage(msg);
			Log.e(TAG, "here is third login==> userName:" + userName
					+ " UserGender : " + userGender
					+ "  userIcon:" + userIcon);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		ToastUtils.showToast("第三方登录失败,请在意见反馈中反映问题");
		// On failure or cancel the platform authorization is removed, so the next tap starts a
		// fresh authorization.
		platform.removeAccount(true);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		platform.removeAccount(true);
	}

	/**
	 * 社交登陆后台接口
	 */
	private void goSocialLogin(String openId, String name, String icon,
			String sex, String token) {
		// Posts the third-party id, provider, nickname, avatar, gender code and platform token; on
		// success it stores isLogin and isDoctor (but not phone) and sends 101, joining the same
		// token and user-info chain as password login. A failed result shows the message and
		// passes the bean to doFaileHttp.
		if (!HttpUtil.isNetworkConnected(this)) {
			noNetError();
		} else {
			dialogShow();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("openId", openId);
			map.put("providerId", appType);
			map.put("nickName", name);
			map.put("headImg", icon);
			map.put("gender", sex);
			map.put("token", token);
			RequestParams params = Tool.getRequestParams(context, map,
					"http://203.0.113.1:17001/login/social");
			Log.e(TAG, "here is request==>" + params.toString());
			x.http().post(params, new CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					Log.e("请求成功", "成功" + result);
					BaseBean bean = BaseBean.praseJSONObject(result);
					if (bean != null) {
						if (bean.isSuccess()) {
							Tool.setBooleanShared(context, "isLogin",
									true);
							Tool.setBooleanShared(context, "isDoctor",
									type != 0);

							handler.sendEmptyMessage(101);
						} else {
							ToastUtils.showToast(bean.getMessage());
							doFaileHttp(bean);
						}
					} else {
						httpDataError();
					}
				}

				@Override
				public void onFinished() {
					dialogDismiss();
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					ex.printStackTrace();
					httpError(ex);
					dialogDismiss();
				}

				@Override
				public void onCancelled(CancelledException cex) {

				}
			});
		}
	}
}
