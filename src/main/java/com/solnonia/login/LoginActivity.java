/*
 * Runs a login screen whose views are built in code, and hands the chosen login's access token to
 * the active TWMSession. onCreate finishes at once when the session has no pending request.
 * Otherwise it builds the layout and, based on the pending request's verify type, opens the
 * Facebook OAuth web dialog or starts the TWM SSO path. On the TWM path the screen may first ask
 * the server, through requestCallBack, whether the device is on the carrier network, and that
 * answer picks the net type passed to loginWithTWM. Both success paths save the token through
 * setToken, set sameRequest so onDestroy skips the cancel report, and finish.
 */
package com.solnonia.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solnonia.android.ssoutil.LoginData;
import com.solnonia.android.ssoutil.TWMAuth;
import com.solnonia.android.ssoutil.TWMAuthListener;
import com.solnonia.login.constant.Behavior;
import com.solnonia.login.constant.ErrMsg;
import com.solnonia.login.constant.IdentityType;
import com.solnonia.login.constant.RequestBehavior;
import com.solnonia.login.constant.RequestCode;
import com.solnonia.login.constant.ReturnCode;
import com.solnonia.login.constant.Translator;
import com.solnonia.login.model.AccessToken;
import com.solnonia.login.utils.EnumUtils;
import com.solnonia.login.utils.L;
import com.solnonia.login.utils.LoginUtils;

import java.util.Date;

import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends Activity {

	private Button twmLoginButton;
	private Button faceLoginButton;
	private CheckBox agreeBox;
	/**
	 * Replaced on every openWebDialog call, so only the most recently opened dialog is referenced.
	 */
	private WebDialog loginDialog;

	private Handler mHandler;
	/**
	 * Shown only on the network-check path, and null whenever no dialog is showing.
	 * requestCallBack and onDestroy both dismiss it and reset it to null, so a later dismiss is
	 * skipped.
	 */
	private ProgressDialog progress;

	/**
	 * Created on the first loginWithTWM call and reused after that, so the staging setup inside
	 * that null check runs at most once per activity instance.
	 */
	private TWMAuth twmsso;

	/**
	 * Stays false until a login succeeds. onDestroy calls runLoginCancel only while it is false,
	 * so leaving the screen any other way reports a cancel: back press, a failed SSO, or a
	 * cancelled dialog.
	 */
	private boolean sameRequest = false;

	// id
	private int toolBarId = 1;
	/**
	 * These ids are the anchors for RelativeLayout rules such as BELOW and LEFT_OF, so they must
	 * stay distinct from each other inside contentLayout.
	 */
	private int contentLayoutId = 2;
	private int loginViewId = 3;
	private int twmLoginButtonId = 4;
	private int faceLoginButtonId = 5;
	private int orloginViewId = 6;
	private int agreeBoxId = 7;

	/**
	 * The same path also runs automatically from onCreate when the pending request's verify type
	 * is TWM.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 台哥大按鈕
			checkNetInAndLogin();
		}
	};
	
	View.OnClickListener onFacebookClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Facebook拉起web dialog
			openWebDialog();
		}
	};

	/**
	 * Asks the server IS_NET_IN only when three things hold: Wi-Fi is off at tap time, the
	 * checkbox exists, and it is checked. Otherwise it goes straight to loginWithTWM(false).
	 * agreeBox is created only when initView saw no Wi-Fi, so a screen built on Wi-Fi always skips
	 * the check.
	 */
	private void checkNetInAndLogin() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					if (!LoginUtils.isWifiConnected(LoginActivity.this) && agreeBox != null && agreeBox.isChecked()) {
						// 若為非wifi+有勾選要check IP時
						if (progress == null) {
							// A dialog is created only when none is showing, so a second tap
							// during a pending request reuses the existing one instead of stacking
							// another.
							progress = ProgressDialog.show(LoginActivity.this, "", "Wait", true);
						}
						// The answer arrives in requestCallBack, which dismisses the wait dialog
						// and then continues into loginWithTWM or shows an alert.
						TWMSession.getActiveSession().doRequest(RequestBehavior.IS_NET_IN, requestCallBack, null);
					} else {
						// 表示wifi下 or 沒有checkIP
						loginWithTWM(false);
					}
				} catch (NullPointerException e) {
					L.e(e.getMessage(), e);
				} catch (RuntimeException e) {
					L.e(e.getMessage(), e);
				} catch (Exception e) {
					L.e(e.getMessage(), e);
				}
			}
		};
		LoginUtils.runWithHandler(mHandler, runnable);
	}

	private void initView() {

		// requestWindowFeature has to be called before setContentView at the end of this method.
		// Android rejects window features requested after content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Wi-Fi state is read once here and decides two things: whether the checkbox exists, and
		// what the TWM button is anchored to. The layout is not rebuilt if connectivity changes
		// later.
		Boolean isWifiConnected = LoginUtils.isWifiConnected(this);

		// 根layout
		RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// scrollView
		ScrollView rootScroll = Translator.createScrollView(this);
		
		// rootLayout
		RelativeLayout rootLayout = new RelativeLayout(this);
		rootLayout.setLayoutParams(rootLayoutParams);
		
		rootScroll.addView(rootLayout);

		// toolbar
		View toolBar = Translator.createToolBarView(this, "會員登入", toolBarId);
		rootLayout.addView(toolBar);

		// contentLayout
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentLayoutParams.addRule(RelativeLayout.BELOW, toolBarId);
		RelativeLayout contentLayout = new RelativeLayout(this);
		contentLayout.setId(contentLayoutId);
		contentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contentLayoutParams.setMargins(Translator.dptopx(20), Translator.dptopx(40), Translator.dptopx(20), 0);
		contentLayout.setLayoutParams(contentLayoutParams);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		contentLayout.setPadding(0, Translator.dptopx(20), 0, Translator.dptopx(20));
		contentLayout.setBackgroundDrawable(Translator.getButtonDraw(true, Color.parseColor("#F4F4F4"), Color.parseColor("#F4F4F4")));
		rootLayout.addView(contentLayout);

		// loginView1 - 免註冊快速登入,以台哥大門號享電信帳單折抵!
		RelativeLayout.LayoutParams loginView1LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		loginView1LayoutParams.setMargins(Translator.dptopx(20), 0, Translator.dptopx(20), 0);
		TextView loginView1 = new TextView(this);
		loginView1.setId(loginViewId);
		loginView1.setLayoutParams(loginView1LayoutParams);
		loginView1.setTextColor(Color.parseColor("#2c2c2c"));
		loginView1.setText("免註冊快速登入,以台哥大門號享電信帳單折抵!");
		loginView1.setLineSpacing(0, 1.2f);
		loginView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		contentLayout.addView(loginView1);
		
		// The checkbox starts checked, so on mobile data the default tap goes through the
		// IS_NET_IN check.
		if (!isWifiConnected) {
			// 是否用目前電話門號登入
			RelativeLayout.LayoutParams checkBoxLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			checkBoxLayoutParams.addRule(RelativeLayout.BELOW, loginViewId);
			checkBoxLayoutParams.setMargins(Translator.dptopx(20), 0, Translator.dptopx(20), 0);
			agreeBox = new CheckBox(this);
			agreeBox.setChecked(true);
			agreeBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			agreeBox.setTextColor(Color.parseColor("#2c2c2c"));
			agreeBox.setText("使用目前的電話號碼自動登入");
			agreeBox.setId(agreeBoxId);
			agreeBox.setLayoutParams(checkBoxLayoutParams);
			contentLayout.addView(agreeBox);
		}

		// loginBtn1 - 台灣大哥大登入
		RelativeLayout.LayoutParams loginBtn1LayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// On Wi-Fi there is no checkbox, so the button anchors under the intro text with a 20dp
		// top margin. Off Wi-Fi it sits directly under agreeBox with no top margin.
		loginBtn1LayoutParams.addRule(RelativeLayout.BELOW, isWifiConnected ? loginViewId : agreeBoxId);
		loginBtn1LayoutParams.setMargins(Translator.dptopx(20), isWifiConnected ? Translator.dptopx(20) : 0, Translator.dptopx(20), 0);
		twmLoginButton = Translator.createButton(LoginActivity.this, "台灣大哥大門號登入", loginBtn1LayoutParams, twmLoginButtonId, Color.parseColor("#ff9900"), Color.parseColor("#ff8600"));
		twmLoginButton.setOnClickListener(onClickListener);
		contentLayout.addView(twmLoginButton);

		// orloginView - 或您也可以用以下的身份登入！
		RelativeLayout.LayoutParams orloginView1LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		orloginView1LayoutParams.addRule(RelativeLayout.BELOW, twmLoginButtonId);
		orloginView1LayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		orloginView1LayoutParams.setMargins(0, Translator.dptopx(20), 0, 0);
		
		TextView orloginView = new TextView(this);
		orloginView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		orloginView.setLayoutParams(orloginView1LayoutParams);
		orloginView.setId(orloginViewId);
		orloginView.setTextColor(Color.parseColor("#2c2c2c"));
		orloginView.setText("或您也可以用以下的身份登入！");
		contentLayout.addView(orloginView);

		// leftline
		RelativeLayout.LayoutParams leftLineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Translator.dptopx(1));
		// Each 1dp line sits beside the "or" text through LEFT_OF or RIGHT_OF, and MATCH_PARENT
		// width fills the rest of that side. ALIGN_TOP plus a top margin of half the line height
		// puts the line at mid-text; for example, a 40px line height gives a 20px margin.
		leftLineParams.addRule(RelativeLayout.LEFT_OF, orloginViewId);
		leftLineParams.addRule(RelativeLayout.ALIGN_TOP, orloginViewId);
		leftLineParams.setMargins(0, orloginView.getLineHeight() / 2, Translator.dptopx(5), 0);
		RelativeLayout leftLine = new RelativeLayout(this);
		leftLine.setLayoutParams(leftLineParams);
		leftLine.setBackgroundDrawable(Translator.getButtonDraw(false, Color.parseColor("#595959"), Color.parseColor("#595959")));
		contentLayout.addView(leftLine);

		// rightline
		RelativeLayout.LayoutParams rightLineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Translator.dptopx(1));
		rightLineParams.addRule(RelativeLayout.RIGHT_OF, orloginViewId);
		rightLineParams.addRule(RelativeLayout.ALIGN_TOP, orloginViewId);
		rightLineParams.setMargins(Translator.dptopx(5), orloginView.getLineHeight() / 2, 0, 0);
		RelativeLayout rightLine = new RelativeLayout(this);
		rightLine.setLayoutParams(rightLineParams);
		rightLine.setBackgroundDrawable(Translator.getButtonDraw(false, Color.parseColor("#595959"), Color.parseColor("#595959")));
		contentLayout.addView(rightLine);

		// facebookBtn
		RelativeLayout.LayoutParams faceButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		faceButtonParams.addRule(RelativeLayout.BELOW, orloginViewId);
		faceButtonParams.setMargins(Translator.dptopx(20), Translator.dptopx(20), Translator.dptopx(20), 0);
		faceLoginButton = Translator.createButton(LoginActivity.this, "Facebook 登入", faceButtonParams, faceLoginButtonId, Color.parseColor("#f7e235"), Color.parseColor("#eebd2c"));
		faceLoginButton.setOnClickListener(onFacebookClickListener);
		contentLayout.addView(faceLoginButton);

		// The ScrollView is the content root, so the whole form can scroll on short screens.
		setContentView(rootScroll);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(LoginUtils.getScreenOrientation(this));
		mHandler = new Handler();

		// With no pending request there is nothing to answer, so the activity finishes before
		// building views. onDestroy still runs and, since sameRequest is false, reports a cancel.
		if (TWMSession.getActiveSession().getPendingARequest() == null) {
			this.finish();
			return;
		}
		initView();
		
		// A verify type lets the caller skip the choice: FB opens the web dialog immediately and
		// TWM starts the network check. Any other value just leaves both buttons for the user.
		IdentityType verifyType = TWMSession.getActiveSession().getPendingARequest().getVerifyType();
		if (verifyType == IdentityType.FB) {
			L.d("verifyCode - " + TWMSession.getActiveSession().getPendingARequest().getVerifyType().name());
			openWebDialog();
		} else if (verifyType == IdentityType.TWM) {
			checkNetInAndLogin();
		}
	}

	@Override
	public void onDestroy() {
		// The progress dialog is dismissed before the activity goes so its window does not outlive
		// it. A failing dismiss is logged, and the field is cleared either way.
		try {
			if (progress != null) {
				progress.dismiss();
				progress = null;
			}
		} catch (Exception e) {
			L.e(e.getMessage(), e);
			progress = null;
		}

		super.onDestroy();
		// This is reached for every destroy, including the early finish in onCreate, unless a
		// success path set sameRequest first.
		if (!sameRequest) {
			TWMSession.getActiveSession().runLoginCancel();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Work is passed to LoginUtils.runWithHandler with mHandler, and the wait dialog is dismissed
	 * first so every outcome below starts without it.
	 */
	private Request.Callback requestCallBack = new Request.Callback() {
		@Override
		public void onCompleted(final Response response, Behavior behavior) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						/* 先統一dismiss */
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}
						// socket time out
						if (response.getError() != null) {
							L.d("requestCallBack - runLoginCallBackError - " + ErrMsg.SOCKET_TIME_OUT);
							LoginUtils.showAlert(LoginActivity.this, ErrMsg.SOCKET_TIME_OUT, ErrMsg.CHECK_CONNECTION_STATUS);
							return;
						}

						// If behavior is not a RequestBehavior, this cast throws
						// ClassCastException. That lands in the RuntimeException handler, which
						// only logs, so no alert is shown.
						RequestBehavior requestType = (RequestBehavior) behavior;
						// A raw response that parses to something other than a JSON object, such
						// as an array or a plain string, takes the format-error branch below.
						Object object = new JSONTokener(response.getRawResponse()).nextValue();
						if (object instanceof JSONObject) {
							JSONObject jsonObject = new JSONObject(object.toString());
							// A missing returnCode or returnDesc key throws JSONException, a
							// checked exception. It reaches the last catch, which also shows the
							// format-error alert.
							ReturnCode returnCode = EnumUtils.getEnumByValue(ReturnCode.class, jsonObject.getString("returnCode"));
							if (returnCode == ReturnCode.OK) {
								switch (requestType) {
								case IS_NET_IN:
									// Example: {"returnCode": OK, "isTWM":"Y"} calls
									// loginWithTWM(true), which sends net type "0". Any other
									// isTWM value sends "1".
									loginWithTWM(("Y".equals(jsonObject.getString("isTWM"))));
									break;
								default:
									loginWithTWM(false);
									break;
								}
							} else {
								L.d("requestCallBack - runLoginCallBackError - " + returnCode + jsonObject.getString("returnDesc"));
								LoginUtils.showAlert(LoginActivity.this, "錯誤", jsonObject.getString("returnDesc"));
							}
						} else {
							L.d("requestCallBack - runLoginCallBackError - 伺服器回傳格式錯誤");
							LoginUtils.showAlert(LoginActivity.this, "格式錯誤", "伺服器回傳格式錯誤");
						}
					} catch (NullPointerException e) {
						L.e(e.getMessage(), e);
					} catch (RuntimeException e) {
						L.e(e.getMessage(), e);
					} catch (Exception e) {
						L.e(e.getMessage(), e);
						LoginUtils.showAlert(LoginActivity.this, "格式錯誤", "伺服器回傳格式錯誤");
					}
				}
			};
			LoginUtils.runWithHandler(mHandler, runnable);
		}
	};

	/**
	 * Only a completion whose loginData.k equals "0" saves a token and closes the screen. Other
	 * completions leave the activity open.
	 */
	public class MyListener implements TWMAuthListener {
		@Override
		public void onComplete(LoginData loginData) {
			if ("0".equals(loginData.k)) {
				String ssoString = TWMSession.getActiveSession().SSO_TOKEN_KEY;
				String token = null;

				if (ssoString != null) {
					// The token is taken from loginData.f only when SSO_TOKEN_KEY matches this
					// fixed string. Otherwise it stays null, and an AccessToken with a null token
					// is still saved.
					if (ssoString.equals("w96j0 284ek 284")) {
						token = loginData.f;
					}
				}

				// 設成ssotoken
				AccessToken accesstoken = new AccessToken(token, null, IdentityType.TWM, null);
				// The token is saved and forwarded to the session before sameRequest is set and
				// finish is called. This way onDestroy sees true and does not report a cancel
				// after a success.
				setToken(accesstoken, RequestCode.SSO_LOGIN.getRequestCode(), Activity.RESULT_OK, null);
				sameRequest = true;
				setResult(Activity.RESULT_OK);
				finish();
			}
		}

		@Override
		public void onLogout(int logoutType) {
			/* do nothing */
		}

		@Override
		public void onError(final int error_type, final String error_description, final Throwable t) {
			L.d("onError, error_type=" + error_type + ", description=[" + error_description + "]");

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						// Type 1 shows the Throwable's message, and any other type shows
						// error_description. If t is null on type 1, the NullPointerException is
						// only logged and no alert appears.
						if (error_type == 1) {
							L.d(t.getMessage(), t);
							LoginUtils.showAlert(LoginActivity.this, "SSO 登入失敗", t.getMessage());
						} else {
							LoginUtils.showAlert(LoginActivity.this, "SSO 登入失敗", error_description);
						}
					} catch (NullPointerException e) {
						L.e(e.getMessage(), e);
					} catch (RuntimeException e) {
						L.e(e.getMessage(), e);
					} catch (Exception e) {
						L.e(e.getMessage(), e);
					}
				}
			};
			LoginUtils.runWithHandler(mHandler, runnable);
		}
	}

	/**
	 * loginWithTWM
	 */
	private void loginWithTWM(boolean isTWM) {

		// The TWMAuth instance and its staging setup are built once. The fields assigned below are
		// set again on every call.
		if (twmsso == null) {
			twmsso = new TWMAuth();
			if (TWMSession.getActiveSession().isStaging()) {
				twmsso.i(this);
			}
		}

		// A fresh listener is made per call, and assigning it to twmsso.b replaces the one from
		// any earlier call.
		MyListener twmssoListener = new MyListener();
		// true from a confirmed IS_NET_IN answer gives "0". Wi-Fi, an unchecked box, or a negative
		// answer gives "1".
		String netType = isTWM ? "0" : "1";
		try {
			toString();
			twmsso.o = this;
			twmsso.h();
			twmsso.c = getPackageName();
			twmsso.a = netType;
			// SSO login url with app id, channel and network type
			twmsso.h = new StringBuilder(twmsso.f).append("?app_id=").append(twmsso.c).append("&from_ch=")
					.append(twmsso.c).append("&keep_alive=0&net_type=").append(twmsso.a).toString();
			// The seeded LoginData gets k = "9", which does not match the "0" that
			// MyListener.onComplete requires before saving a token.
			if (twmsso.r == null) {
				LoginData loginData = new LoginData();
				twmsso.r = loginData;
				loginData.f = twmsso.q;
				loginData.k = "9";
			}
			twmsso.b = twmssoListener;
			twmsso.a();
		} catch (Exception e) {
			L.e(e.getMessage(), e);
			LoginUtils.showAlert(LoginActivity.this, "SSO 登入失敗", e.getMessage());
		}
	}

	/**
	 * openWebDialog
	 */
	private void openWebDialog() {
		// This is posted through runWithHandler like the other UI work, so the dialog is built
		// from the handler's queue.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					Bundle parameters = new Bundle();
					// These parameters form an OAuth implicit-grant request: response_type token
					// asks for the access token to come back on redirect_uri. That URI is built
					// from the session's server URL, and the request asks for the email scope.
					parameters.putString("client_id", TWMSession.getActiveSession().LOGIN_APPID);
					parameters.putString("redirect_uri", "https://" + TWMSession.getActiveSession().getServerUrl() + "/facebooklogined");
					parameters.putString("response_type", "token");
					parameters.putString("scope", "email");
					loginDialog = new WebDialog(LoginActivity.this, "www.facebook.com", "dialog/oauth", parameters, TWMSession.getActiveSession().isStaging(), android.R.style.Theme_Translucent_NoTitleBar, webDialogListener);
					loginDialog.show();
				} catch (NullPointerException e) {
					L.e(e.getMessage(), e);
				} catch (RuntimeException e) {
					L.e(e.getMessage(), e);
				} catch (Exception e) {
					L.e(e.getMessage(), e);
				}
			}
		};
		LoginUtils.runWithHandler(mHandler, runnable);
	}

	/**
	 * WebDialog Listener
	 */
	WebDialog.OnCompleteListener webDialogListener = new WebDialog.OnCompleteListener() {
		// This follows the same order as the SSO success: save the token, mark sameRequest, then
		// finish. The expiry date here comes from the dialog, unlike the TWM token, which is saved
		// with none.
		@Override
		public void onComplete(String fb_access_token, Date expires) {
			AccessToken accesstoken = new AccessToken(fb_access_token, expires, IdentityType.FB, null);
			setToken(accesstoken, RequestCode.FB_LOGIN.getRequestCode(), Activity.RESULT_OK, null);
			sameRequest = true;
			setResult(Activity.RESULT_OK);
			finish();
		}

		@Override
		public void onCancel() {
			L.e("onCancel");

		}
	};

	/**
	 * The token is saved through the session's caching operator before reloadToken, so the reload
	 * reads the new token. Then the request and result codes are forwarded to
	 * session.onActivityResult with this activity. Both callers pass a null intent.
	 */
	private void setToken(AccessToken accesstoken, int requestCode, int resultCode, Intent intent) {
		TWMSession session = TWMSession.getActiveSession();
		session.getTokenCachingOperator().save(accesstoken.toCacheBundle());
		session.reloadToken();
		session.onActivityResult(this, requestCode, resultCode, intent);
	}
}
