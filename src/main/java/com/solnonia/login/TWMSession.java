/*
 * Runs a multi-step login session. On construction it restores the cached token, auth code and
 * user info and reads server URLs and app ids from manifest meta-data. It then moves through
 * steps: opening the login, phone-entry or SMS activities, or posting START_LOGIN and
 * VERIFY_AUTH_CODE requests whose replies go to requestCallBack. The outcome reaches the caller
 * through the callback of a single pending AuthorizationRequest. That pending request also acts as
 * a busy flag: login and verifyCode refuse to start while it is set, and runLoginCallBack clears
 * it. setActiveSession must be called before getActiveSession, and doRequest hands that static
 * session to every request.
 */
package com.solnonia.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solnonia.android.ssoutil.LoginData;
import com.solnonia.android.ssoutil.TWMAuth;
import com.solnonia.android.ssoutil.TWMAuthListener;
import com.solnonia.login.constant.Behavior;
import com.solnonia.login.constant.ErrMsg;
import com.solnonia.login.constant.IdentityType;
import com.solnonia.login.constant.Permission;
import com.solnonia.login.constant.RequestBehavior;
import com.solnonia.login.constant.RequestCode;
import com.solnonia.login.constant.ReturnCode;
import com.solnonia.login.listener.LoginCallback;
import com.solnonia.login.model.AccessToken;
import com.solnonia.login.model.AuthCode;
import com.solnonia.login.model.TWMLoginData;
import com.solnonia.login.model.UserInfo;
import com.solnonia.login.operator.AuthCodeCachingOperator;
import com.solnonia.login.operator.CachingOperator;
import com.solnonia.login.operator.TokenCachingOperator;
import com.solnonia.login.operator.UserInfoCachingOperator;
import com.solnonia.login.utils.EnumUtils;
import com.solnonia.login.utils.L;
import com.solnonia.login.utils.LoginUtils;
import com.solnonia.login.utils.Settings;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TWMSession {

	private static final long serialVersionUID = 1L;

	/**
	 * Manifest meta-data keys read by initLoginParas; a missing or empty value keeps the field's
	 * built-in default.
	 */
	public static final String IS_ENABLE_DEBUG_PROPERTY = "com.solnonia.login.isEnableDebug";
	public static final String PRODUCTION_LOGIN_APP_ID_PROPERTY = "com.solnonia.login.ProductionAppId";
	public static final String PRODUCTION_SERVER_URL_PROPERTY = "com.solnonia.login.ProductionServerUrl";
	public static final String STAGING_LOGIN_APP_ID_PROPERTY = "com.solnonia.login.StagingAppId";
	public static final String STAGING_SERVER_URL_PROPERTY = "com.solnonia.login.StagingServerUrl";

	/**
	 * Guards only the static activeSession; instance state is guarded by the separate `lock`
	 * field.
	 */
	private static final Object STATIC_LOCK = new Object();

	private static TWMSession activeSession = null;

	/**
	 * Set once by initializeStaticContext and read by the caching operators, Settings lookups and
	 * activity launches; a later call with another context does not replace it.
	 */
	private static volatile Context staticContext;

	private AccessToken accessToken;
	private AuthCode authCode;
	private CachingOperator authCodeCachingOperator;
	/**
	 * The login, verify or logout request now in progress; non-null makes login and verifyCode
	 * answer with a busy error, and runLoginCallBack clears it before delivering the result.
	 */
	private AuthorizationRequest pendingARequest;
	/**
	 * Shown only when null, so repeated START_LOGIN or verifyCode calls do not stack dialogs;
	 * closeProgressDialog dismisses it and resets it to null.
	 */
	private ProgressDialog progress;
	private String serverUrl;
	private CachingOperator tokenCachingOperator;
	private TWMAuth twmsso;
	private UserInfo userInfo;
	private CachingOperator userInfoCachingOperator;
	/**
	 * LOGIN_SUCCESS is compared with the SSO result's k field and passed to TWMLoginData on
	 * success; LOGIN_CANCEL marks a result that was cancelled rather than failed.
	 */
	private final String LOGIN_SUCCESS = "0";
	private final String LOGIN_CANCEL = "11";

	/**
	 * Defaults that initLoginParas overwrites from meta-data when present; setStaging then picks
	 * the staging or production pair for serverUrl and LOGIN_APPID.
	 */
	private String STAGING_URL = "api-staging.example";
	private String PRODUCTION_URL = "api.example";
	String STAGE_LOGIN_APPID = "YOUR_STAGING_APP_ID";
	String PROD_LOGIN_APPID = "YOUR_PRODUCTION_APP_ID";
	String LOGIN_APPID = "";
	private String channel = "login";
	private Boolean isStaging = false;

	/**
	 * Receives results from the SSO client that closeAndClear starts for TWM identities.
	 * onComplete either saves the returned token as a TWM token and continues with START_LOGIN, or
	 * reports a cancel. onLogout clears state when the status is 0.
	 */
	public class TWMCallBackListener implements TWMAuthListener {

		@Override
		public void onComplete(LoginData loginData) {
			String strToken = null;

			// The token is taken from field f only when SSO_TOKEN_KEY equals that exact literal;
			// otherwise strToken stays null and a null token is saved.
			if (LOGIN_SUCCESS.equals(loginData.k)) {
				// SSO交換token
				if (SSO_TOKEN_KEY != null && SSO_TOKEN_KEY.equals("w96j0 284ek 284")) {
					strToken = loginData.f;
				}
				// save token
				setAccessToken(strToken, null, IdentityType.TWM, null);
				L.d("TWMSS 登入成功 準備進入START_LOGIN");
				// The token is saved and reloaded before START_LOGIN is scheduled, so the later
				// reply handler sees accessToken typed as TWM when it checks
				// accessToken.getType().
				nextLoginStep(RequestBehavior.START_LOGIN);
			}
			else {
				// Any other code is reported through onComplete with the cancel code, not through
				// onError, so the caller has to check the code inside TWMLoginData.
				TWMLoginData loginResult = new TWMLoginData(LOGIN_CANCEL);
				L.d("TWMCallBack - runLoginCallBackComplete - 取消登入");
				TWMSession.this.runLoginCallBackComplete(loginResult);
			}

			// SSO回傳資料
			String json = "SSOClient.jar VersionInfo = [1.0.3L]\n";
			// The dump is assembled for both branches, after the result has already been
			// dispatched, and is only handed to L.d.
			json += "Login Data Info:\n";
			json += ": getCompanyId() = " + loginData.m + "\n";
			json += ": getHbgServiceStatus() = " + loginData.o + "\n";
			json += ": getHbgUserStatus() = " + loginData.p + "\n";
			json += ": getIsAutoLogin() = " + loginData.c + "\n";
			json += ": getOp() = " + loginData.d + "\n";
			json += ": getPayMethod() = " + loginData.e + "\n";
			json += ": getRetCode() = " + loginData.k + "\n";
			json += ": getServiceStatus() = " + loginData.b + "\n";
			json += ": getStatus() = " + loginData.l + "\n";
			json += ": getSubscrId() = " + loginData.a + "\n";
			json += ": getSubscrNo() = " + loginData.n + "\n";
			json += ": getUid() = " + loginData.j + "\n";
			// the token itself is masked so it never reaches the log
			json += ": getToken() = " + (SSO_TOKEN_KEY != null && SSO_TOKEN_KEY.equals("w96j0 284ek 284") && loginData.f != null ? "***" : null) + "\n";

			L.d(json);
		}

		@Override
		public void onError(int errorcode, String errorMsg, Throwable e) {
			L.d("TWMCallBack - runLoginCallBackError - 登入失敗");
			TWMSession.this.runLoginCallBackError(errorcode, errorMsg, e);
		}

		@Override
		public void onLogout(int status) {
			// Only status 0 empties the caches; any other status keeps the stored token, auth code
			// and user info but is still reported to the caller.
			if (status == 0) {
				TWMSession.this.emptyAllCachies();
			}

			// noCallBack is set by closeWithoutCallBack and reset only by logOut, so after a
			// silent close the logout status is swallowed until the next explicit logOut.
			if (noCallBack == false) {
				L.d("TWMCallBack - runLoginCallBackLogout - 登出");
				TWMSession.this.runLoginCallBackLogout(status);
			}
		}
	}

	private final Object lock = new Object();
	private boolean noCallBack = false;
	/**
	 * Compared against a fixed literal in onComplete; only a match lets the SSO token be stored.
	 */
	String SSO_TOKEN_KEY = "w96j0 284ek 284";

	/**
	 * Shared reply handler for START_LOGIN and VERIFY_AUTH_CODE. Server-side and transport
	 * outcomes are reported with error code 2, and exceptions thrown while parsing or handling a
	 * reply with code 1. Every error or completion goes through runLoginCallBack, which also
	 * closes the dialog and frees pendingARequest.
	 */
	Request.Callback requestCallBack = new Request.Callback() {
		@Override
		public void onCompleted(Response response, Behavior behavior) {
			try {
				// Any transport error is reported with the SOCKET_TIME_OUT message, whatever the
				// actual cause.
				if (response.getError() != null) {
					L.d("requestCallBack - runLoginCallBackError - " + ErrMsg.SOCKET_TIME_OUT);
					TWMSession.this.runLoginCallBackError(2,
							ErrMsg.SOCKET_TIME_OUT, response.getError());
					return;
				}

				RequestBehavior requestBehavior = (RequestBehavior) behavior;
				// JSONTokener checks that the top-level value is an object first, so a bare
				// string, number or array is reported as a format error instead of throwing later.
				Object jsonValue = new JSONTokener(response.getRawResponse()).nextValue();

				if (jsonValue instanceof JSONObject == false) {
					L.d("requestCallBack - runLoginCallBackError - 伺服器回傳格式錯誤");
					TWMSession.this.runLoginCallBackError(2,
							"伺服器回傳格式錯誤", null);
					return;
				}

				JSONObject jo = new JSONObject(jsonValue.toString());
				// getString throws JSONException when returnCode is missing, which lands in the
				// format-error catch with code 1.
				ReturnCode returnCode = EnumUtils.getEnumByValue(ReturnCode.class, jo.getString("returnCode"));

				if (returnCode == ReturnCode.OK) {
					switch (requestBehavior) {
					case START_LOGIN: {
						String userStatus = jo.getString("userStatus");

						// userId falls back to an empty string when the reply has it as null, and
						// an empty id later makes isLogin false and login route to ENTRY_PHONE.
						String userId = "";
						String userName = jo.getString("userName");
						String identityId = jo.getString("identityId");

						// 如果 API 1st step action回傳 userId 沒值
						if (!jo.isNull("userId")) {
							userId = jo.getString("userId");
						}

						userInfo = new UserInfo(userId, userName, identityId);
						// The user info is cached before the identity check below, so a
						// mismatching user is saved first and then dropped by the silent close.
						userInfoCachingOperator.save(userInfo.toCacheBundle());

						// verifyType and verifyUserId are set by a failed VERIFY_AUTH_CODE. After
						// that, a new login must return the same userId, or the session is closed
						// silently and an error is reported.
						if (pendingARequest.getVerifyType() != IdentityType.NONE) {
							if (pendingARequest.getVerifyUserId() == null
									|| !pendingARequest.getVerifyUserId().equals(userInfo.getUserId())) {
								// The silent close runs first so no logout callback is queued; the
								// caller then receives only the mismatch error.
								TWMSession.this.closeWithoutCallBack(null);
								TWMSession.this.runLoginCallBackError(2,
										"認證失敗－不同使用者", null);
								return;
							}
						}

						// Example: "2" stores the returned auth code and completes the login, "0"
						// and "3" become errors, and anything other than "0" to "3" is reported as
						// unknown.
						switch (userStatus) {
						case "0":
							L.d("requestCallBack - runLoginCallBackError - 會員已停用");
							TWMSession.this.runLoginCallBackError(2,
									"會員已停用!", null);
							break;
						case "1":
							// Only FB identities go on to phone entry; for other identity types
							// this case schedules no step and sends no callback.
							if (accessToken.getType() == IdentityType.FB) {
								nextLoginStep(RequestBehavior.ENTRY_PHONE);
							}
							break;
						case "2":
							authCode = new AuthCode(jo.getString("authCode"));
							authCodeCachingOperator.save(authCode.toCacheBundle());
							L.d("requestCallBack - runLoginCallBackComplete - 會員已啟用");

							// isFirstTime is optional: missing or false gives a normal success,
							// true gives runFirstLoginSuccess, which adds Boolean.TRUE to the
							// login data.
							if (!jo.isNull("isFirstTime") && jo.getBoolean("isFirstTime")) {
								//第一次註冊
								runFirstLoginSuccess();
							} else {
								runLoginSuccess();
							}
							break;
						case "3":
							L.d("requestCallBack - runLoginCallBackError - 認證失敗");
							TWMSession.this.runLoginCallBackError(2,
									"認證失敗", null);
							break;
						default:
							L.d("requestCallBack - runLoginCallBackError - 不知名錯誤");
							TWMSession.this.runLoginCallBackError(2,
									"不知名錯誤!", null);
							break;
						}

						break;
					}
					case VERIFY_AUTH_CODE: {

						String isAuthenticated = jo.getString("isAuthenticated");

						// Only the exact string "Y" counts as verified; any other value, including
						// lowercase, takes the failure path.
						if ("Y".equals(isAuthenticated)) {
							L.d("requestCallBack - runLoginCallBackComplete - VERIFY_AUTH_CODE 成功");
							TWMSession.this.runLoginSuccess();
						}
						else {
							L.d("requestCallBack - runLoginCallBackComplete - VERIFY_AUTH_CODE 失敗");

							// With forceLogout "Y" the session is closed silently. Otherwise the
							// identity type and userId are remembered on the pending request for
							// the re-login check, and the caches are emptied. Either way
							// PREPARE_LOGIN reopens the login activity with the same pending
							// request.
							if (!jo.isNull("forceLogout") && "Y".equals(jo.getString("forceLogout"))) {
								L.d("forceLogout " + jo.getString("forceLogout"));
								TWMSession.this.closeWithoutCallBack(null);
							}
							else {
								// Type and userId are read before emptyAllCachies replaces both
								// objects with empty ones.
								IdentityType type = accessToken.getType();
								pendingARequest.setVerifyType(type);
								pendingARequest.setVerifyUserId(userInfo.getUserId());
								TWMSession.this.emptyAllCachies();
							}

							nextLoginStep(RequestBehavior.PREPARE_LOGIN);
						}

						break;
					}
					default:
						TWMSession.this.runLoginCallBackError(2,
								"不知名操作錯誤", null);
						break;
					}

					// Reached after every OK reply, including the re-login path, which keeps no
					// spinner while the login activity is open.
					closeProgressDialog();
					return;
				}

				L.d("requestCallBack - runLoginCallBackError - " + returnCode + " " + jo.getString("returnDesc"));

				// For these two codes the session is closed silently so the cached credentials are
				// dropped before the error reaches the caller.
				if (returnCode == ReturnCode.LOGIN_USER_NOT_LEGAL || returnCode == ReturnCode.LOGIN_FAIL) {
					L.i(returnCode.name());
					TWMSession.this.closeWithoutCallBack(null);
				}

				TWMSession.this.runLoginCallBackError(2, jo.getString("returnDesc"), null);
			}
			catch (JSONException ex) {
				L.e(ex.getMessage(), ex);
				L.d("requestCallBack - runLoginCallBackError - 伺服器回傳格式錯誤");
				TWMSession.this.runLoginCallBackError(1, "伺服器回傳格式錯誤",
						ex);
			}
			catch (Exception ex) {
				L.e(ex.getMessage(), ex);
				L.d("requestCallBack - runLoginCallBackError - e.getMessage()");
				TWMSession.this.runLoginCallBackError(1, ex.getMessage(), ex);
			}
		}
	};
	private Handler handler;

	/**
	 * staticContext must be set before initLoginInfo and initLoginParas, which both read it. The
	 * Handler is bound to the main looper, so steps and callbacks always run on the UI thread. The
	 * constructor does not register this instance as the active session.
	 */
	public TWMSession(Context context) {
		initializeStaticContext(context);

		handler = new Handler(Looper.getMainLooper());

		initLoginInfo();
		initLoginParas();

	}

	/**
	 * Clears the persisted copies and swaps in empty objects rather than null, so later getType,
	 * isValid and getUserId calls keep working.
	 */
	private void emptyAllCachies() {
		this.tokenCachingOperator.clear();
		this.authCodeCachingOperator.clear();
		this.userInfoCachingOperator.clear();
		this.accessToken = AccessToken.createEmptyToken();
		this.authCode = AuthCode.createEmptyCode();
		this.userInfo = UserInfo.createEmptyUserInfo();
	}

	/**
	 * Throws instead of returning null, so callers can rely on a non-null session.
	 */
	public static final TWMSession getActiveSession() {
		synchronized (STATIC_LOCK) {
			if (activeSession == null) {
				throw new UnsupportedOperationException(
						"TWMSession: ActiveSession is null - Must setActiveSession using 'TWMSession.setActiveSession(new TWMSession(context))' first.");
			}
			else {
				return activeSession;
			}
		}
	}

	public static Context getStaticContext() {
		return staticContext;
	}

	public static String getVersionName() {
		return "1.1.30";
	}

	/**
	 * Restores the cached token, auth code and user info, dropping expired
	 * entries.
	 */
	private void initLoginInfo() {
		tokenCachingOperator = new TokenCachingOperator(staticContext);
		authCodeCachingOperator = new AuthCodeCachingOperator(staticContext);
		userInfoCachingOperator = new UserInfoCachingOperator(staticContext);

		Bundle tokenCache = tokenCachingOperator.load();
		Bundle authCodeCache = authCodeCachingOperator.load();
		Bundle userInfoCache = userInfoCachingOperator.load();

		// Each cache is restored only when it holds information and has not expired; otherwise it
		// is cleared and replaced by an empty object.
		if (TokenCachingOperator.hasInformation(tokenCache)) {
			if (isExpired(tokenCache)) {
				tokenCachingOperator.clear();
				accessToken = AccessToken.createEmptyToken();
			}
			else {
				this.accessToken = AccessToken.createFromCache(tokenCache);
			}
		}
		else {
			this.accessToken = AccessToken.createEmptyToken();
		}

		if (AuthCodeCachingOperator.hasInformation(authCodeCache)) {
			// An auth code is also dropped when the restored token is not valid, so a code is only
			// kept alongside a usable token.
			if (isExpired(authCodeCache) || !accessToken.isValid()) {
				authCodeCachingOperator.clear();
				authCode = AuthCode.createEmptyCode();
			}
			else {
				authCode = AuthCode.createFromCache(authCodeCache);
			}
		}
		else {
			authCode = AuthCode.createEmptyCode();
		}

		// User info has no expiry check and is restored whenever the cache holds information.
		if (UserInfoCachingOperator.hasInformation(userInfoCache)) {
			userInfo = UserInfo.createFromCache(userInfoCache);
		}
		else {
			userInfo = UserInfo.createEmptyUserInfo();
		}
	}

	private void initLoginParas() {
		String url = (String) Settings.getMetaData(staticContext, PRODUCTION_SERVER_URL_PROPERTY, String.class);
		if (url != null && !url.isEmpty()) {
			PRODUCTION_URL = url;
		}

		String staging_url = (String) Settings.getMetaData(staticContext, STAGING_SERVER_URL_PROPERTY, String.class);
		if (staging_url != null && !staging_url.isEmpty()) {
			STAGING_URL = staging_url;
		}

		// The session always starts on production; only setStaging(true) switches to the staging
		// URL and app id.
		serverUrl = PRODUCTION_URL;

		String isEnableDebug = (String) Settings.getMetaData(staticContext, IS_ENABLE_DEBUG_PROPERTY, String.class);
		// Debug is enabled only for the exact string "Y"; a missing value leaves it off.
		L.setDebugEnable("Y".equals(isEnableDebug));

		String STAGE_LOGIN_APPID_TMP = (String) Settings.getMetaData(staticContext, STAGING_LOGIN_APP_ID_PROPERTY, String.class);
		if (STAGE_LOGIN_APPID_TMP != null && !STAGE_LOGIN_APPID_TMP.isEmpty()) {
			STAGE_LOGIN_APPID = STAGE_LOGIN_APPID_TMP;
		}
		String PROD_LOGIN_APPID_TMP = (String) Settings.getMetaData(staticContext, PRODUCTION_LOGIN_APP_ID_PROPERTY, String.class);
		if (PROD_LOGIN_APPID_TMP != null && !PROD_LOGIN_APPID_TMP.isEmpty()) {
			PROD_LOGIN_APPID = PROD_LOGIN_APPID_TMP;
		}

		LOGIN_APPID = PROD_LOGIN_APPID;
	}

	/**
	 * This is present for those edge cases where we need to keep information in
	 * a context that is more persistent than an Activity or Service's. But we
	 * don't want to leak the Activity or Service Context.
	 * 
	 * @param context
	 */
	public static void initializeStaticContext(Context context) {
		// The first non-null context wins. When getApplicationContext returns null, the given
		// context itself is stored.
		if ((context != null) && (staticContext == null)) {
			Context applicationContext = context.getApplicationContext();
			staticContext = (applicationContext != null) ? applicationContext : context;
		}
	}

	private boolean isExpired(Bundle token) {
		Date expirationDate = CachingOperator.getExpirationDate(token);
		Date now = new Date();

		// A bundle without an expiration date counts as expired, so it is discarded at startup.
		return (expirationDate == null || expirationDate.before(now));
	}

	/**
	 * The lock is held only while posting; the step itself runs later on the main thread. If
	 * pendingARequest has been cleared by then, the step does nothing. Any exception during a step
	 * becomes an error callback with code 1, which also frees the pending request.
	 */
	private void nextLoginStep(final RequestBehavior behavior) {
		synchronized (lock) {
			runWithHandler(new Runnable() {
				@Override
				public void run() {
					try {
						if (pendingARequest == null) {
							L.d("pendingRequest is null ");
							return;
						}
						switch (behavior) {
						case ENTRY_PHONE: {
							L.d("網外輸入電話");

							Bundle parameters = new Bundle();
							parameters.putString("userName", userInfo.getUserName());

							LoginUtils.openActivity(
									pendingARequest,
									RequestCode.ENTRY_PHONE,
									TWMSession.staticContext,
									EntryPhoneActivity.class,
									parameters);

							break;
						}
						case PREPARE_LOGIN: {
							LoginUtils.openActivity(
									pendingARequest,
									RequestCode.LOGIN,
									TWMSession.staticContext,
									LoginActivity.class,
									null);

							break;
						}
						case START_LOGIN: {
							L.d("START LOGIN");

							if (progress == null) {
								// The dialog is attached to the requesting activity, not the
								// static application context.
								progress = ProgressDialog.show(pendingARequest.getActivityContext(), "", "Wait", true);
							}

							doRequest(RequestBehavior.START_LOGIN, requestCallBack, null);

							break;
						}
						case VERIFY_SMS: {
							L.d("網外驗證手機");

							LoginUtils.openActivity(
									pendingARequest,
									RequestCode.VERIFY_SMS,
									TWMSession.staticContext,
									VerifySmsActivity.class,
									null);

							break;
						}
						default:
							break;
						}
					}
					catch (NullPointerException npe) {
						L.e(npe.getMessage(), npe);
						runLoginCallBackError(1, npe.getMessage(), npe);
					}
					catch (RuntimeException re) {
						L.e(re.getMessage(), re);
						runLoginCallBackError(1, re.getMessage(), re);
					}
					catch (Exception ex) {
						L.e(ex.getMessage(), ex);
						runLoginCallBackError(1, ex.getMessage(), ex);
					}
				}
			});
		}
	}

	/**
	 * Funnels every outcome into one posted delivery. With no pending callback the request is just
	 * cleared and nothing is posted. An exception thrown by the caller's callback is logged, and
	 * pendingARequest still ends up null.
	 */
	private void runLoginCallBack(final LoginCallback.callBackType callBackType, final TWMLoginData loginData,
			final int loginLogoutstatus, final int errorCode, final String errorMsg, final Throwable throwable) {

		if (hasLoginCallBack()) {
			synchronized (lock) {
				runWithHandler(new Runnable() {
					@Override
					public void run() {
						try {
							closeProgressDialog();

							LoginCallback callback = pendingARequest.getCallback();

							L.d("Clean pendingARequest - " + callBackType.name());
							// Cleared before the callback runs, so a callback that immediately
							// calls login or verifyCode is not rejected as busy.
							pendingARequest = null;

							if (callBackType == LoginCallback.callBackType.ONCOMPLETE) {
								callback.onComplete(loginData);
							}
							else if (callBackType == LoginCallback.callBackType.ONERROR) {
								callback.onError(errorCode, errorMsg, throwable);
							}
							else if (callBackType == LoginCallback.callBackType.ONLOGOUT) {
								callback.onLogout(loginLogoutstatus);
							}
						}
						catch (NullPointerException npe) {
							L.e(npe.getMessage(), npe);
							pendingARequest = null;
						}
						catch (RuntimeException re) {
							L.e(re.getMessage(), re);
							pendingARequest = null;
						}
						catch (Exception ex) {
							L.e(ex.getMessage(), ex);
							pendingARequest = null;
						}
					}
				});
			}
		}
		else {
			pendingARequest = null;
		}
	}

	private void runWithHandler(Runnable runnable) {
		// When LoginUtils.runWithHandler reports false, the pending request is dropped so the
		// session does not stay busy.
		if (!LoginUtils.runWithHandler(handler, runnable)) {
			pendingARequest = null;
		}
	}

	/**
	 * The token is saved and then read back through reloadToken, so the in-memory token is
	 * whatever the cache round-trip produces.
	 */
	private void setAccessToken(String tokenString, Date expirationDate, IdentityType type, Date lastRefreshDate) {
		AccessToken accessToken = new AccessToken(tokenString, expirationDate, type, lastRefreshDate);
		this.tokenCachingOperator.save(accessToken.toCacheBundle());
		reloadToken();
	}

	/**
	 * Sets the current active session.
	 * 
	 * @param session
	 *            the session to make the current active session.
	 */
	public static final void setActiveSession(TWMSession session) {
		synchronized (STATIC_LOCK) {
			activeSession = session;
		}
	}

	/**
	 * A server LOG_OUT is sent, with no reply handler, only when the identity is known, the
	 * behavior is not VERIFY_AUTH_CODE, the token is valid and a userId exists. FB and NONE
	 * identities then clear cookies and caches locally and report logout. TWM hands the logout to
	 * the SSO client, whose onLogout does the clearing.
	 */
	public final void closeAndClear(AuthorizationRequest request, RequestBehavior behhavior) {
		synchronized (lock) {
			pendingARequest = request;

			// Read before any clearing, because emptyAllCachies below would reset the type.
			IdentityType identityType = accessToken.getType();

			if (identityType != IdentityType.NONE
					&& behhavior != RequestBehavior.VERIFY_AUTH_CODE
					&& accessToken.isValid()
					&& userInfo.getUserId() != null
					&& userInfo.getUserId().length() > 0) {
				Bundle parameters = new Bundle();
				parameters.putString("userId", userInfo.getUserId());
				parameters.putString("authCode", authCode.getCode());
				parameters.putString("token", this.getAccessToken());

				doRequest(RequestBehavior.LOG_OUT, null, parameters);
			}

			switch (identityType) {
			case FB:
			case NONE:
				// Four spellings of the domain are cleared, since the cookie store may key the
				// same cookies under any of these forms.
				LoginUtils.clearCookiesForDomain(pendingARequest.getActivityContext(), "facebook.com");
				LoginUtils.clearCookiesForDomain(pendingARequest.getActivityContext(), ".facebook.com");
				LoginUtils.clearCookiesForDomain(pendingARequest.getActivityContext(), "https://facebook.com");
				LoginUtils.clearCookiesForDomain(pendingARequest.getActivityContext(), "https://.facebook.com");

				emptyAllCachies();
				if (noCallBack == false) {
					L.d("closeAndClear - runLoginCallBackLogout - 登出");
					TWMSession.this.runLoginCallBackLogout(0);
				}
				break;
			case TWM:
				// Runs on the requesting activity's UI thread. Looper.prepare is called only when
				// the current thread has no looper, so the SSO client can be created there.
				pendingARequest.getActivityContext().runOnUiThread(new Runnable() {
					public void run() {
						try {
							// The SSO client is created once and reused; isStaging is applied only
							// at creation, so a later setStaging call does not change an existing
							// client.
							if (twmsso == null) {
								if (Looper.myLooper() == null) {
									Looper.prepare();
								}
								twmsso = new TWMAuth();
								if (isStaging) {
									twmsso.i(pendingARequest.getActivityContext());
								}
							}

							twmsso.g(pendingARequest.getActivityContext(), new TWMCallBackListener());
						}
						catch (NullPointerException npe) {
							L.e(npe.getMessage(), npe);
						}
						catch (RuntimeException re) {
							L.e(re.getMessage(), re);
						}
						catch (Exception ex) {
							L.e(ex.getMessage(), ex);
						}
					}
				});
				break;
			default:
				break;
			}
		}
	}

	public void closeProgressDialog() {
		try {
			if (progress != null) {
				progress.dismiss();
			}
		}
		catch (NullPointerException npe) {
			L.e(npe.getMessage(), npe);
		}
		catch (RuntimeException re) {
			L.e(re.getMessage(), re);
		}
		catch (Exception ex) {
			L.e(ex.getMessage(), ex);
		}
		finally {
			// Reset in finally, so even a failed dismiss lets the next step show a fresh dialog.
			progress = null;
		}
	}

	/**
	 * Sets noCallBack before closing, so neither closeAndClear nor the SSO logout listener reports
	 * a logout. The flag stays set until logOut resets it.
	 */
	public final void closeWithoutCallBack(RequestBehavior behavior) {
		noCallBack = true;
		this.closeAndClear(pendingARequest, behavior);
	}

	public void doRequest(Behavior behavior, Request.Callback callback, Bundle parameters) {
		// The request is built with the static activeSession rather than this instance, and with
		// whatever serverUrl setStaging last chose.
		Request request = Request.newPostRequest(activeSession, serverUrl, behavior, callback);
		request.setStaging(this.isStaging());

		if (parameters != null) {
			request.setParameters(parameters);
		}

		request.startRequest();
	}

	/**
	 * The getters below return null only when the underlying object is null; emptied state gives
	 * whatever the empty objects return.
	 */
	public final String getAccessToken() {
		synchronized (lock) {
			return accessToken == null ? null : accessToken.getToken();
		}
	}

	public final String getAuthCode() {
		synchronized (lock) {
			return authCode == null ? null : authCode.getCode();
		}
	}

	public CachingOperator getAuthCodeCachingOperator() {
		return authCodeCachingOperator;
	}

	public String getChannel() {
		return channel;
	}

	public final String getIdentityId() {
		synchronized (lock) {
			return userInfo == null ? null : userInfo.getIdentityId();
		}
	}

	public final IdentityType getIdentityType() {
		synchronized (lock) {
			return accessToken == null ? null : accessToken.getType();
		}
	}

	public final TWMLoginData getLoginData() {
		synchronized (lock) {
			// Returns null rather than empty data when isLogin is false.
			return !isLogin() ? null : new TWMLoginData(userInfo, authCode, accessToken, LOGIN_SUCCESS);
		}
	}

	public AuthorizationRequest getPendingARequest() {
		return pendingARequest;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public CachingOperator getTokenCachingOperator() {
		return tokenCachingOperator;
	}

	public final String getUserId() {
		synchronized (lock) {
			return userInfo == null ? null : userInfo.getUserId();
		}
	}

	public CachingOperator getUserInfoCachingOperator() {
		return userInfoCachingOperator;
	}

	public final String getUserName() {
		synchronized (lock) {
			return userInfo == null ? null : userInfo.getUserName();
		}
	}

	/**
	 * Reads pendingARequest without taking the lock; callers use it inside runLoginCallBack before
	 * any posting.
	 */
	public boolean hasLoginCallBack() {
		if (pendingARequest == null) {
			return false;
		}
		else {
			LoginCallback callBack = pendingARequest.getCallback();
			return callBack != null;
		}
	}

	public final Boolean isLogin() {
		synchronized (lock) {
			return userInfo != null && userInfo.getUserId().length() > 0;
		}
	}

	public Boolean isStaging() {
		return isStaging;
	}

	public void logOut(Activity activity, LoginCallback callback) {
		// Resets noCallBack so this logout is reported, and passes a null behavior so the server
		// LOG_OUT can be sent.
		noCallBack = false;
		this.closeAndClear(new AuthorizationRequest(activity).setCallback(callback), null);
	}

	public TWMLoginData login(Activity activity, LoginCallback callback) {
		return this.login(new AuthorizationRequest(activity).setCallback(callback));
	}

	/**
	 * Resumes the flow after one of the session's own activities returns. Example: ENTRY_PHONE
	 * continues with VERIFY_SMS, while FB_LOGIN and SSO_LOGIN continue with START_LOGIN. A LOGIN
	 * result empties the caches and runs PREPARE_LOGIN again. Unknown codes return false so the
	 * caller can handle them, while a cancel returns true and leaves the pending request
	 * unchanged.
	 */
	public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_CANCELED) {
			L.d("Canceled!!!");
		}
		else {
			initializeStaticContext(activity);

			if (requestCode == RequestCode.LOGIN.getRequestCode()) {
				emptyAllCachies();
				nextLoginStep(RequestBehavior.PREPARE_LOGIN);
			}
			else if (requestCode == RequestCode.FB_LOGIN.getRequestCode()) {
				nextLoginStep(RequestBehavior.START_LOGIN);
			}
			else if (requestCode == RequestCode.ENTRY_PHONE.getRequestCode()) {
				nextLoginStep(RequestBehavior.VERIFY_SMS);
			}
			else if (requestCode == RequestCode.SSO_LOGIN.getRequestCode()) {
				nextLoginStep(RequestBehavior.START_LOGIN);
			}
			else {
				return false;
			}

			return true;
		}

		return true;
	}

	/**
	 * The reload methods replace the in-memory objects with fresh copies built from their caches.
	 */
	public final void reloadAuthCode() {
		authCode = AuthCode.createFromCache(authCodeCachingOperator.load());
	}

	public final void reloadToken() {
		accessToken = AccessToken.createFromCache(tokenCachingOperator.load());
	}

	public final void reloadUserInfo() {
		userInfo = UserInfo.createFromCache(userInfoCachingOperator.load());
	}

	public void runFirstLoginSuccess() {
		TWMLoginData loginResult = new TWMLoginData(userInfo, authCode, accessToken, LOGIN_SUCCESS, Boolean.TRUE);
		this.runLoginCallBackComplete(loginResult);
	}

	public void runLoginCallBackComplete(TWMLoginData loginData) {
		this.runLoginCallBack(LoginCallback.callBackType.ONCOMPLETE,
				loginData, 0,
				0,
				null, null);
	}

	public void runLoginCallBackError(int errorCode, String errorMsg, Throwable throwable) {
		this.runLoginCallBack(LoginCallback.callBackType.ONERROR,
				null, 0, errorCode, errorMsg, throwable);
	}

	/**
	 * Posts straight to the caller's callback, bypassing runLoginCallBack, so the request already
	 * in progress keeps its pending slot and dialog.
	 */
	private void runBusyError(final LoginCallback callback) {
		if (callback != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onError(2, "進行登入操作中", null);
				}
			});
		}
	}

	public void runLoginCallBackLogout(int status) {
		TWMSession.this.runLoginCallBack(LoginCallback.callBackType.ONLOGOUT,
				null, status, 0, null, null);
	}

	public void runLoginCancel() {
		TWMLoginData loginResult = new TWMLoginData(LOGIN_CANCEL);
		this.runLoginCallBackComplete(loginResult);
	}

	public void runLoginSuccess() {
		TWMLoginData loginResult = new TWMLoginData(userInfo, authCode, accessToken, LOGIN_SUCCESS);
		this.runLoginCallBackComplete(loginResult);
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * Passing false switches serverUrl and LOGIN_APPID back to the production values.
	 */
	public void setStaging(boolean isStaging) {
		// serverUrl is read on each doRequest, so the switch affects only requests started
		// afterwards.
		this.isStaging = isStaging;

		if (isStaging) {
			this.serverUrl = STAGING_URL;
			this.LOGIN_APPID = STAGE_LOGIN_APPID;
		}
		else {
			this.serverUrl = PRODUCTION_URL;
			this.LOGIN_APPID = PROD_LOGIN_APPID;
		}
	}

	/**
	 * While a request is pending, the caller gets the busy error. With no valid token or auth code
	 * it falls back to a full login. Otherwise it shows the dialog and posts VERIFY_AUTH_CODE to
	 * requestCallBack. Without the INTERNET permission only an alert is shown and the callback is
	 * never called.
	 */
	public void verifyCode(Activity activity, LoginCallback callback) {
		synchronized (lock) {
			if (LoginUtils.hasPermission(Permission.INTERNET, activity)) {
				if (pendingARequest != null) {
					L.d("verifyCode - runLoginCallBackError");
					runBusyError(callback);
				}
				else if (!accessToken.isValid() || !authCode.isValid()) {
					login(activity, callback);
				}
				else {
					pendingARequest = new AuthorizationRequest(activity).setCallback(callback);

					if (progress == null) {
						progress = ProgressDialog.show(pendingARequest.getActivityContext(), "", "Wait", true);
					}

					doRequest(RequestBehavior.VERIFY_AUTH_CODE, requestCallBack, null);
				}
			}
			else {
				L.d(" has NO INTERNET permission in verifyCode ");
				LoginUtils.showAlert(activity, "無使用網路權限", "請開啟應用程式網路權限!");
			}
		}
	}

	/**
	 * Picks the first missing piece: no valid token opens the login activity, no valid auth code
	 * runs START_LOGIN, and no userId opens phone entry. When nothing is missing, the stored data
	 * is both returned and delivered through the posted callback, which also frees the pending
	 * slot. Every other path returns null.
	 */
	private TWMLoginData login(AuthorizationRequest request) {
		synchronized (lock) {
			if (LoginUtils.hasPermission(Permission.INTERNET, request.getActivityContext())) {
				if (pendingARequest != null) {
					L.d("login - runLoginCallBackError - 進行登入操作中");
					runBusyError(request.getCallback());

					return null;
				}
				else {
					// Claimed before any step is posted, so a second login from another caller is
					// refused as busy until this one reports back.
					pendingARequest = request;

					if (!accessToken.isValid()) {
						L.d("accessToken is inValid");
						nextLoginStep(RequestBehavior.PREPARE_LOGIN);
					}
					else if (!authCode.isValid()) {
						nextLoginStep(RequestBehavior.START_LOGIN);
					}
					else {
						if (userInfo.getUserId() == null || userInfo.getUserId().length() == 0) {
							nextLoginStep(RequestBehavior.ENTRY_PHONE);
						}
						else {
							TWMLoginData loginResult = new TWMLoginData(userInfo, authCode, accessToken, LOGIN_SUCCESS);
							L.d("login - runLoginCallBackComplete - 已經登入嚕");
							TWMSession.this.runLoginCallBackComplete(loginResult);
							return loginResult;
						}
					}

					return null;
				}
			}
			else {
				L.d(" has NO INTERNET permission in Login ");
				LoginUtils.showAlert(request.getActivityContext(), "無使用網路權限", "請開啟應用程式網路權限!");
				return null;
			}
		}
	}
}
