/*
 * Runs one payment session inside a title-less Activity. On creation it takes the pending pay
 * request held by the shared TWMGameCash instance and verifies the login session. A successful
 * login opens a GameCashWebDialog that carries out the payment. webDialogListener turns the
 * dialog's events into BillItem updates and result or error callbacks on TWMGameCash, then
 * finishes the activity. After the payment dialog is shown, the activity may ask the server
 * whether to offer an app-install ad; adCallBack opens that ad dialog, and adWebDialogListener
 * queues a DownloadManager download whose completion a broadcast receiver records in the shared
 * DownloadFile.
 */
package com.solnonia.pt.gamecashflow;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.solnonia.login.Request;
import com.solnonia.login.Response;
import com.solnonia.login.TWMSession;
import com.solnonia.login.constant.Behavior;
import com.solnonia.login.constant.ErrMsg;
import com.solnonia.login.constant.Permission;
import com.solnonia.login.constant.ReturnCode;
import com.solnonia.login.listener.LoginCallback;
import com.solnonia.login.model.TWMLoginData;
import com.solnonia.login.utils.EnumUtils;
import com.solnonia.login.utils.L;
import com.solnonia.login.utils.LoginUtils;
import com.solnonia.pt.gamecashflow.constant.ErrCode;
import com.solnonia.pt.gamecashflow.exception.GameCashException;
import com.solnonia.pt.gamecashflow.model.BillItem;
import com.solnonia.pt.gamecashflow.model.CashRequestBehavior;
import com.solnonia.pt.gamecashflow.model.DownloadFile;
import com.solnonia.pt.gamecashflow.model.Result;
import com.solnonia.pt.gamecashflow.request.PayRequest;
import com.solnonia.pt.gamecashflow.util.FileDownloadUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PayActivity extends Activity {
	/**
	 * Bundle keys that the payment dialog uses for the transaction number and the price, read in
	 * onComplete and onTransNoGet.
	 */
	static final String TRANS_NO = "trans_no";
	static final String PRICE = "price";
	private Handler handler;
	private TWMGameCash gameCash;
	/**
	 * The request being served; it is read from TWMGameCash in init and set to null when opening
	 * the payment dialog fails.
	 */
	private PayRequest pendingARequest;
	private GameCashWebDialog loginDialog;
	/**
	 * Set when onComplete is registered in onDownload and cleared when the receiver unregisters
	 * itself, so onDestroy unregisters only a receiver that is still active.
	 */
	private boolean receiverRegistered = false;
	/**
	 * Maps each key sent to the server to a package name whose installation requestAdUnit checks.
	 */
	@SuppressWarnings("rawtypes")
	private Map apps = new HashMap(){
		{
		    put("googleplay", "com.solnonia.pt.gameportal.googleplay");
		    put("offline", "com.solnonia.pt.gameportal.offline");
		}
	};
	
	public PayActivity() {
		
	}

	/**
	 * onComplete, onUnknown and onError end the session and finish the activity; onTransNoGet,
	 * onPayTypeGet, onLogin and onFail only update state or start another step while the dialog
	 * stays open.
	 */
	GameCashWebDialog.OnCompleteListener webDialogListener = new GameCashWebDialog.OnCompleteListener(){

		@Override
		public void onComplete(Bundle data) {
			String trans_no = data.getString(TRANS_NO);
			BillItem billItem = pendingARequest.getBillItem();
			// Payment counts as done only when the returned transaction number equals the one
			// stored earlier by onTransNoGet; any other number is reported as FAIL_PAY.
			if(billItem.getTrans_no().equals(trans_no)){
				pendingARequest.getBillItem().setStatus(BillItem.STATUS.PAID);
				String price = data.getString(PRICE);
				// A returned price of "150" sets the paid price to 150; a missing or empty price
				// falls back to the bill's content price.
				if( price != null && !price.isEmpty()){
					billItem.setPaidPrice(Integer.parseInt(price));
				}else{
					billItem.setPaidPrice(billItem.getContentPrice());
				}
				L.d("webDialogListener onComplete- runCallBackComplete paySuccess");
				gameCash.runCallBackComplete(pendingARequest.getBillItem(), Result.PAY_SUCCESS);
			}else{
				/**付款失敗*/
				L.d("webDialogListener onComplete- runCallBackError FAIL_PAY");
				gameCash.runCallBackError(ErrCode.FAIL_PAY);
			}
			finish();			
		}
		
		@Override
		public void onUnknown(){
			pendingARequest.getBillItem().setStatus(BillItem.STATUS.UNKNOWN);
			L.d("webDialogListener onUnknown - runCallBackComplete UNKNOWN");
			gameCash.runCallBackComplete(pendingARequest.getBillItem(), Result.UNKNOWN);
			finish();
		}
		
		@Override
		public void onError(GameCashException errData) {
			// A cancel is resolved in three ways. An earlier onFail turns it into FAIL_PAY. With
			// no transaction number, nothing was created, so the cancel code is passed through.
			// Otherwise a NOT_PAID bill is marked CANCELED, a CANCEL request is sent, and
			// Result.CANCEL is reported. For any other bill status, no callback is made.
			if(errData.getErrCode() == ErrCode.CANCEL_PAY){
				BillItem billItem = pendingARequest.getBillItem();
				
				if(pendingARequest.isPayFail()){
					gameCash.runCallBackError(ErrCode.FAIL_PAY);
				}else if(billItem == null || billItem.getTrans_no() == null || billItem.getTrans_no().isEmpty()){
					L.d("webDialogListener onError - runCallBackError "+ errData.getErrCode().getErrDesc());
					gameCash.runCallBackError(errData.getErrCode());
				}
				else{
					L.d("BillItem PayType: " + billItem.getPayType());
					L.d("BillItem Status: " + billItem.getStatus().name());
					if(billItem.getStatus() == BillItem.STATUS.NOT_PAID){
						billItem.setStatus(BillItem.STATUS.CANCELED);
						Bundle param = new Bundle();
						param.putString(TRANS_NO, billItem.getTrans_no());
						// The CANCEL request is sent with a null callback, so its response is not
						// handled here.
						gameCash.doRequest(CashRequestBehavior.CANCEL, null, param);
						L.d("webDialogListener onError - runCallBackComplete Result.CANCEL");
						gameCash.runCallBackComplete(billItem, Result.CANCEL);
					}
				}
			}else{
				L.d("webDialogListener onError - runCallBackError "+ errData.getErrCode().getErrDesc());
				gameCash.runCallBackError(errData.getErrCode());
			}
			finish();
		}

		@Override
		public void onTransNoGet(Bundle data) {
			L.d(data.toString());
			BillItem billItem = pendingARequest.getBillItem();
			billItem.setTrans_no(data.getString(TRANS_NO));
			// The price must be a decimal integer string, since parseInt throws on anything else.
			billItem.setContentPrice(Integer.parseInt(data.getString(PRICE)));
			L.d("webDialogListener onTransNoGet - runCallBackComplete NOTIFY_TRANS_NO");
			// Tells the game its transaction number before the payment ends; the activity stays
			// open.
			gameCash.runCallBackComplete(pendingARequest.getBillItem(), Result.NOTIFY_TRANS_NO);
		}
		
		@Override
		public void onPayTypeGet(String payType) {
			L.d("payType is " + payType);
			pendingARequest.getBillItem().setPayType(payType);
		}
		@Override
		public void onLogin() {
			// Runs verifyCode again with the same loginCallback, so a successful result reaches
			// openWebDialog and opens a new payment dialog.
			TWMSession.getActiveSession().verifyCode(PayActivity.this, loginCallback);
		}
		@Override
		public void onFail() {
			// Only sets a flag; the flag is read when a later CANCEL_PAY error arrives and turns
			// it into FAIL_PAY.
			pendingARequest.setPayFail(true);
		}
	};
	
	//廣告Dialog的Listener 接收使用者點選下載的訊息
	CashAdWebDialog.OnAdCompleteListener adWebDialogListener = new CashAdWebDialog.OnAdCompleteListener(){
		@Override
		public void onCancel() {
			L.d("onCancel");
		}

		// Marks the shared DownloadFile as ignored, so requestAdUnit returns early in later
		// sessions.
		@Override
		public void onDisagree() {
			DownloadFile temp = TWMGameCash.getGameCash().getDownloadFile();
			temp.setIgnored(true);
			TWMGameCash.getGameCash().setDownloadFile(temp);
            L.d("disagree =  "+temp.toString());
		}

		@Override
		public void onDownload(String url) {
			Uri uri = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			// The file is saved in the public Downloads directory under the fixed name "download".
			// Mobile or Wi-Fi networks are allowed, roaming is not, and a notification shows on
			// completion.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "download");
			request.setTitle("天天賺天天玩_安裝檔");
			request.setDescription(url);			
			request.setMimeType("application/vnd.android.package-archive");			
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE	| DownloadManager.Request.NETWORK_WIFI);					
			request.setAllowedOverRoaming(false);	
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			
			DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			DownloadFile downloadFile = new DownloadFile();
			
			// The id returned by enqueue is stored in a fresh DownloadFile that replaces the
			// shared one; the receiver later matches completions against this id.
			downloadFile.setFileId(dm.enqueue(request));
			TWMGameCash.getGameCash().setDownloadFile(downloadFile);
            L.d("on Download "+downloadFile.toString());
			// Registered only once a download has started, so the activity listens just for
			// downloads it queued itself.
			registerReceiver(onComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			receiverRegistered = true;	
		}
		
		
	};
	
	
	/**
	 * Compares the broadcast's download id, which defaults to 0 when the extra is absent, with the
	 * stored file id. On a match it marks the file downloaded and unregisters itself. Broadcasts
	 * for other downloads leave the receiver registered.
	 */
	BroadcastReceiver onComplete=new BroadcastReceiver() {
	    public void onReceive(Context ctxt, Intent intent) {
	      	long fileId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
	        DownloadFile temp = TWMGameCash.getGameCash().getDownloadFile();  
	        if(temp!=null){
	        	if(temp.getFileId() == fileId ){
	        		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
		        		//Download done
		        		temp.setDownloaded(true);
		        		TWMGameCash.getGameCash().setDownloadFile(temp);	        	
		        	}
	        		unregisterReceiver(this);
	        		receiverRegistered = false;
	        	}	            
	        }
            L.d("onComplete =  "+temp.toString());           
	    }		 
	};
	

	/**
	 * Receives the outcome of verifyCode, called from init and again from onLogin.
	 */
	LoginCallback loginCallback = new LoginCallback() {

		@Override
		public void onLogout(int error) {

		}

		@Override
		public void onError(int error, String errorMsg, Throwable throwable) {
			// For error code 1 the reason comes from the throwable's message; for other codes it
			// comes from errorMsg.
			String reason = error == 1 ? throwable
					.getMessage() : errorMsg;
			L.d("登入失敗 － " + reason);
			// A socket timeout is reported as CONNECTION_FAIL; every other login error becomes
			// FAIL_LOGIN.
			if(ErrMsg.SOCKET_TIME_OUT.equals(errorMsg)){
				ErrCode errCode = ErrCode.CONNECTION_FAIL;
				L.d("loginCallback onError- runCallBackError "+reason+errCode.getErrDesc());
				gameCash.runCallBackError(errCode);
			}else{
				ErrCode errCode = ErrCode.FAIL_LOGIN;
				L.d("loginCallback onError- runCallBackError "+reason+errCode.getErrDesc());
				gameCash.runCallBackError(errCode);
			}
			finish();
		}

		@Override
		public void onComplete(TWMLoginData data) {
			String loginResult = "";
			// Going by their log text, "3" means bad input parameters and "11" means the user
			// cancelled the login; any code other than "0" ends the session with an error.
			switch (data.getRetCode()) {
			case "0":
				loginResult = data.getLoginType() + " 登入成功!"
						+ "\nWelcome " + data.getUserName() + "("
						+ data.getUserId() + ")";
				// Only PAY requests continue to the payment dialog; a request with any other
				// behavior is reported as FAIL_LOGIN here.
				if (pendingARequest.getBehavior() == CashRequestBehavior.PAY) {
					// The logged-in user id is stored on the bill before the dialog opens.
					pendingARequest.getBillItem().setUserId(data.getUserId());
					openWebDialog(data);
				} else {
					ErrCode errCode = ErrCode.FAIL_LOGIN;
					L.d("loginCallback onComplete- "+errCode.getErrDesc());
					gameCash.runCallBackError(errCode);
					finish();
				}

				break;
			case "3":
				loginResult = "輸入參數有誤";
				L.d("loginCallback onComplete- runCallBackError "+"輸入參數有誤");
				gameCash.runCallBackError(ErrCode.FAIL_LOGIN);
				finish();
				break;
			case "11":
				loginResult = "用戶取消登入";
				L.d("loginCallback onComplete- runCallBackError "+"用戶取消登入");
				gameCash.runCallBackError(ErrCode.CANCEL_LOGIN);
				finish();
				break;
			default:
				L.d("loginCallback onComplete- runCallBackError "+"");
				gameCash.runCallBackError(ErrCode.FAIL_LOGIN);
				finish();
				break;
			}

			L.d("登入結果 - " + loginResult);

		}
	};

	/**
	 * Loads the shared state that all listeners read, then starts login verification; both early
	 * returns finish the activity without a callback.
	 */
	private void init() {
		pendingARequest = TWMGameCash.getGameCash().getPendingARequest();
		if(pendingARequest == null){
			L.i("pendingArequest is null, close PayActivity!");
			finish();
			return;
		}
		// An orientation of 0 marks the first launch, which records the current orientation. If
		// the activity is recreated in a different orientation, it finishes at once.
		if(pendingARequest.oriention==0){
			pendingARequest.oriention = getResources().getConfiguration().orientation; //取得第一次的orientation
		}else if(pendingARequest.oriention!=getResources().getConfiguration().orientation){
			finish();
			return;
		}

		// The handler uses the main looper, so dialogs posted through it are created on the UI
		// thread.
		handler = new Handler(Looper.getMainLooper());
		gameCash = TWMGameCash.getGameCash();
		TWMSession session = TWMSession.getActiveSession();
		session.verifyCode(PayActivity.this, loginCallback);
	}
	
	/**
	 * Builds the payment dialog's parameters from the login data, the device and the bill, then
	 * shows the dialog. Any exception ends the session with FAIL_PAY.
	 */
	private void openWebDialog(final TWMLoginData loginData) {
		runWithHandler(new Runnable() {
			@Override
			public void run() {
				try {
					String IMEI = "";
					try{
						// If a SecurityException is thrown, an empty string is sent in place of
						// the identifier.
						IMEI = LoginUtils.getManufacturerSerialNumber(pendingARequest.getActivityContext());
					}catch(SecurityException e){
						L.e(e.getMessage(), e);
					}
					
					String os_version = Build.VERSION.RELEASE;
					Bundle bundle = new Bundle();
					bundle.putString("IMEI", IMEI);
					bundle.putString("os_version", os_version);
					bundle.putString("userId", loginData.getUserId());
					bundle.putString("authCode", loginData.getAuthCode());
					bundle.putString("contentID", pendingARequest.getBillItem().getContentId());
					bundle.putString("token", loginData.getToken());
					bundle.putString("adid", TWMGameCash.getGameCash().adid);
					bundle.putString("cash_version", TWMGameCash.getVersionName());
					bundle.putString("login_version", TWMSession.getVersionName());
					String extraInfo = "";
					// extraInfo is URL-encoded as UTF-8; the raw value is used only if the
					// encoding is reported unsupported.
					try {
						extraInfo = URLEncoder.encode(pendingARequest.getBillItem().getExtraInfo(),"UTF-8");
					} catch (UnsupportedEncodingException e) {
						extraInfo = pendingARequest.getBillItem().getExtraInfo();
					}
					bundle.putString("extraInfo", extraInfo);
					String action = pendingARequest.getBehavior().toString();
					loginDialog = new GameCashWebDialog(
							PayActivity.this,
							gameCash.getServerUrl(),
							action,
							bundle,
							gameCash.isStaging(),
							android.R.style.Theme_Translucent_NoTitleBar,
							webDialogListener);
					loginDialog.show();
					// The ad check starts only after the payment dialog is showing.
					requestAdUnit();
					// Returning here skips the failure handling below, which runs only after an
					// exception.
					return;
				} catch (NullPointerException e) {
					L.e(e.getMessage(), e);
				} catch (RuntimeException e) {
					L.e(e.getMessage(), e);
				} catch (Exception e) {
					L.e(e.getMessage(), e);
				}
				// Reached only through a caught exception: the request is cleared, FAIL_PAY is
				// reported, and the activity closes.
				pendingARequest = null;
				gameCash.runCallBackError(ErrCode.FAIL_PAY);
				finish();
			}
		});
	}	
	/**
	 * Handles the APP_CHECK response. An ad dialog opens only when the returnCode maps to OK and
	 * showAd is true.
	 */
	Request.Callback adCallBack = new Request.Callback() {

		@Override
		public void onCompleted(Response response, Behavior callbackParam) {
			try {
				if (response.getError() == null) {
		
					CashRequestBehavior callbackAction = (CashRequestBehavior) callbackParam;
					Object responseValue = new JSONTokener(response.getRawResponse()).nextValue();
					if (responseValue instanceof JSONObject) {
						JSONObject jsonResponse = (JSONObject) responseValue;
						String returnCode = jsonResponse.getString("returnCode");
						ReturnCode code = (ReturnCode) EnumUtils.getEnumByValue(ReturnCode.class, returnCode);
						if (code == ReturnCode.OK) {
							if (callbackAction == CashRequestBehavior.APP_CHECK) {
								Boolean appCheck = false;
								// A missing or null showAd is treated as false, so no ad is shown.
								appCheck = (!jsonResponse.isNull("showAd")) ? jsonResponse.getBoolean("showAd"): false;
								if(appCheck){
										Runnable completeTask = new Runnable() {
											@Override
											public void run() {
												try {
													CashAdWebDialog adWebDialog = new CashAdWebDialog(
															PayActivity.this,
															TWMGameCash.getGameCash().getServerUrl(),
															CashRequestBehavior.REQUESTAD.toString(),
															null,
															android.R.style.Theme_Translucent_NoTitleBar,
															adWebDialogListener);
													adWebDialog.show();
												} catch (NullPointerException e) {
													L.e(e.getMessage(), e);
												} catch (RuntimeException e) {
													L.e(e.getMessage(), e);
												} catch (Exception e) {
													L.e(e.getMessage(), e);
												}
											}
										};
										// Posted through the main-looper handler, where the ad
										// dialog is created and shown.
										LoginUtils.runWithHandler(handler, completeTask);
								}
							}
						}
					}
					
				}
			} catch (JSONException e) {
				// Parse and runtime failures are only logged, so the payment flow continues
				// unaffected.
				L.e(e.getMessage(), e);
			} catch (NullPointerException e) {
				L.e(e.getMessage(), e);
			} catch (RuntimeException e) {
				L.e(e.getMessage(), e);
			} catch (Exception e) {
				L.e(e.getMessage(), e);
			}
		}

	};	
	
	/**
	 * Returns early without storage permission, when the user declined a previous download, or
	 * when FileDownloadUtils still finds the downloaded file for the stored id.
	 */
	private void requestAdUnit(){ /**請求廣告*/
		if(!LoginUtils.hasPermission(Permission.WRITE_EXTERNAL_STORAGE, PayActivity.this))	{	
			L.d(" has NO WRITE_EXTERNAL_STORAGE permission in requestAdUnit ");
			return;
		}
		
		DownloadFile temp = TWMGameCash.getGameCash().getDownloadFile();  
        L.d("requestAdUnit "+temp.toString());        
		if(temp.getIgnored()){//使用者拒絕該次下載訊息
			return;
		}else{
			if(FileDownloadUtils.getDownloadFile(PayActivity.this, temp.getFileId())!=null){//有下載完成的檔案且未安裝
				return;
			}
		}
		
		//使用者沒有安裝適當app
		Bundle param = new Bundle();
		Boolean needAd = false;
		// Builds one boolean per apps key. For example, if the first package is installed and the
		// second is not, the bundle holds true and false, needAd becomes true, and APP_CHECK is
		// sent.
		Iterator<?> iter = apps.entrySet().iterator();
		while (iter.hasNext()) {  
		    Map.Entry entry = (Map.Entry) iter.next();
		    String pkg = String.valueOf(entry.getValue());
		    if(LoginUtils.checkAppInstalled(pkg, PayActivity.this)){
		    	param.putBoolean(String.valueOf(entry.getKey()), true);
		    }
		    else{
		    	param.putBoolean(String.valueOf(entry.getKey()), false);
		    	needAd = true;
		    }
		}
		if(!needAd) return;
		else
			gameCash.doRequest(CashRequestBehavior.APP_CHECK, adCallBack, param);
	}
		
	/**
	 * When LoginUtils.runWithHandler returns false, the runnable was not run, so the session ends
	 * with FAIL_PAY.
	 */
	private void runWithHandler(Runnable r) {
		if (!LoginUtils.runWithHandler(handler, r)) {
			pendingARequest = null;
			gameCash.runCallBackError(ErrCode.FAIL_PAY);
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation is fixed before init compares it with the stored value.
		setRequestedOrientation(LoginUtils.getScreenOrientation(PayActivity.this));
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		L.d("Open PayActivity");
		init();
	}

	@Override
	public void onDestroy() {
		L.d("destroy payActivity");
		// Closes the session's progress dialog, which stays open after this activity ends
		// otherwise.
		TWMSession.getActiveSession().closeProgressDialog();
		
		// The flag prevents unregistering a receiver that already removed itself after its
		// download completed.
		if(receiverRegistered){
			unregisterReceiver(onComplete);
		}
		super.onDestroy();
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

}
