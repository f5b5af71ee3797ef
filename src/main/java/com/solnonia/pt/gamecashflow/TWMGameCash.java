/*
 * Coordinates one pay or logout request at a time for a game on top of the shared login session. A
 * process-wide instance is registered with setGameCash and read with getGameCash, which throws
 * until one is set. The public pay and logout methods wrap their arguments in a PayRequest and
 * store it as pendingARequest under lock; while it is non-null, further calls are only logged. Pay
 * then starts PayActivity and logout asks the active session to log out with loginCallback.
 * Outcomes are reported through runCallBackComplete or runCallBackError, which post the
 * GameCashCallback call to the main thread and normally clear the pending request.
 */
package com.solnonia.pt.gamecashflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solnonia.login.Request;
import com.solnonia.login.TWMSession;
import com.solnonia.login.constant.Behavior;
import com.solnonia.login.constant.ErrMsg;
import com.solnonia.login.constant.Permission;
import com.solnonia.login.listener.LoginCallback;
import com.solnonia.login.model.TWMLoginData;
import com.solnonia.login.operator.CachingOperator;
import com.solnonia.login.utils.L;
import com.solnonia.login.utils.LoginUtils;
import com.solnonia.login.utils.Settings;
import com.solnonia.pt.gamecashflow.constant.ErrCode;
import com.solnonia.pt.gamecashflow.model.BillItem;
import com.solnonia.pt.gamecashflow.model.CashRequestBehavior;
import com.solnonia.pt.gamecashflow.model.DownloadFile;
import com.solnonia.pt.gamecashflow.model.Result;
import com.solnonia.pt.gamecashflow.operator.DownloadFileCachingOperator;
import com.solnonia.pt.gamecashflow.request.PayRequest;

public class TWMGameCash {
	/**
	 * Manifest metadata keys read by the constructor; a non-empty value replaces the built-in
	 * production or staging host.
	 */
	public static final String PRODUCTION_SERVER_URL_PROPERTY = "com.solnonia.pt.gamecashflow.ProductionServerUrl";
	public static final String STAGING_SERVER_URL_PROPERTY = "com.solnonia.pt.gamecashflow.StagingServerUrl";

	String adid = "";
	/**
	 * Process-wide instance; both setGameCash and getGameCash go through STATIC_LOCK.
	 */
	private static TWMGameCash gameCash;
	private static final Object STATIC_LOCK = new Object();
	/**
	 * Application context captured once by initializeStaticContext; volatile so its unsynchronized
	 * null check sees writes made on other threads.
	 */
	private static volatile Context staticContext;
	/**
	 * Default hosts, which metadata can override in the constructor; serverUrl holds whichever one
	 * setStaging last picked.
	 */
	private String STAGING_URL = "api.funappuat.com.tw";
	private String PRODUCTION_URL = "api.funapp.com.tw";
	
	private Boolean isStaging = false;
	private String serverUrl;
	private Handler handler;
	/**
	 * The one request in flight: while non-null, new pay and logout calls are rejected, and it
	 * holds the callback that runGameCashCallBack invokes.
	 */
	private PayRequest pendingARequest;
	/**
	 * Guards pendingARequest in pay and logout, and while callback runnables are built.
	 */
	private final Object lock = new Object();
	private DownloadFile downloadFile;
	private CachingOperator downloadFileCachingOperator;
	/**
	 * Receives the session's logout result and login errors and maps them to ErrCode values for
	 * the pending callback; login completion is ignored.
	 */
	LoginCallback loginCallback = new LoginCallback() {

		@Override
		public void onError(int code, String errMsg, Throwable exception) {

			String message = errMsg;
			// code 1 carries its message in the exception
			if (code == 1) {
				message = exception.getMessage();
			}

			L.d(
					"登入失敗 － " + message);
			
			// The check uses the original errMsg, not the possibly replaced message: a socket
			// timeout becomes CONNECTION_FAIL and every other error becomes FAIL_LOGIN.
			if (ErrMsg.SOCKET_TIME_OUT.equals(errMsg)) {
				ErrCode errCode = ErrCode.CONNECTION_FAIL;
				L.d("loginCallback onError- runCallBackError " +message + errCode.getErrDesc() );
				runCallBackError(errCode);
			} else {
				ErrCode errCode = ErrCode.FAIL_LOGIN;
				L.d("loginCallback onError- runCallBackError " +message + errCode.getErrDesc() );
				runCallBackError(errCode);
			}
		}

		@Override
		public void onComplete(TWMLoginData loginData) {}
		@Override
		public void onLogout(int statusCode) {
			// Any non-zero status is a failed logout; zero completes with no bill and
			// LOGOUT_SUCCESS, which also clears the pending request.
			if (statusCode != 0) {
				runCallBackError(ErrCode.FAIL_LOGOUT);
				L.d("登出程序 － 登出失敗");
			} else {
				L.d("loginCallback onLogout- runCallBackComplete 登出成功！");
				runCallBackComplete(null, Result.LOGOUT_SUCCESS);
				L.d("登出程序 － 登出成功！");
			}

		}

	};	
	
	public TWMGameCash(Context context) {
		initializeStaticContext(context);
		
		// create session
        try {
        	// getActiveSession throws UnsupportedOperationException when no session exists, so the
        	// catch creates one and registers it as active.
        	TWMSession.getActiveSession();
		} catch (UnsupportedOperationException e) {
			TWMSession.setActiveSession(new TWMSession(context));
		}
        
		// Bound to the main looper so that GameCashCallback methods run on the UI thread.
		handler = new Handler(Looper.getMainLooper());

        TWMSession.getActiveSession().setChannel("cash");
		
		downloadFileCachingOperator = new DownloadFileCachingOperator(staticContext);
		// Restores the download-file flags from the local cache, or falls back to the defaults
		// (fileId -1, all flags false) when the cache holds nothing.
		Bundle cache = downloadFileCachingOperator.load();
		if (DownloadFileCachingOperator.hasInformation(cache)) {
			this.downloadFile = DownloadFile.createFromCache(cache);
		} else {
			this.downloadFile = DownloadFile.createEmptyDownloadFile();
		}
		L.d(downloadFile.toString());
		

		// Null or empty metadata keeps the built-in host.
		String serverUrl = Settings.getMetaData(staticContext, PRODUCTION_SERVER_URL_PROPERTY, String.class);
		if (serverUrl != null && !serverUrl.isEmpty()) {
			this.PRODUCTION_URL = serverUrl;
		}
		String stagingServerUrl = Settings.getMetaData(staticContext, STAGING_SERVER_URL_PROPERTY, String.class);
		if (stagingServerUrl != null && !stagingServerUrl.isEmpty()) {
			this.STAGING_URL = stagingServerUrl;
		}
		
		// Starts on production; isStaging stays false until setStaging is called.
		this.serverUrl = PRODUCTION_URL;
	}	
	
	/*////////////////////////////////////////////////////////////////////////////////////////
	 * Getters & Setters
	 *////////////////////////////////////////////////////////////////////////////////////////	
	public static final TWMGameCash getGameCash() {
		// Throws instead of creating an instance lazily, so callers must construct and register
		// one first.
		synchronized (STATIC_LOCK) {
			if (gameCash == null) {
				throw new UnsupportedOperationException("TWMGameCash: GameCash is null - Must setTWMGameCash using 'TWMGameCash.setTWMGameCash(new TWMGameCash(context))' first.");
			}
			return gameCash;
		}
	}
	
	public static final void setGameCash(TWMGameCash GameCash) {
		synchronized (STATIC_LOCK) {
			TWMGameCash.gameCash = GameCash;
		}
	}	
	
	public static String getVersionName() {
		return "1.1.16";
	}
	
	
	public static void initializeStaticContext(Context context) {
		// Only the first non-null context is kept, and later calls are ignored; it falls back to
		// the given context when getApplicationContext returns null.
		if ((context != null) && (staticContext == null)) {
			Context applicationContext = context.getApplicationContext();
			staticContext = (applicationContext == null) ? context : applicationContext;
		}
	}

	/**
	 * get download file information include fileId, hasInstalled, downloaded , ignored	
	 * @return a DownloadFile object 
	 */
	public DownloadFile getDownloadFile() {
		return downloadFile;
	}
	/**
	 * set downloadFile data and store it to the local cache 
	 *  
	 * @param downloadFile
	 */
	public void setDownloadFile(DownloadFile downloadFile) {
		this.downloadFile = downloadFile;
		// Persisted at once, so the next constructor restores these values from the cache.
		this.downloadFileCachingOperator.save(downloadFile.toCacheBundle());
	}	
	
	public PayRequest getPendingARequest() {
		// Returns the in-flight request, or null when idle.
		return pendingARequest;
	}	
	
    public boolean hasGameCashCallBack() {
        // False both when nothing is pending and when the pending request carries no callback.
        if (pendingARequest == null) {
            return false;
        }
        GameCashCallback callback = pendingARequest.getCallback();
        return (callback != null);
    }	
	
    
	public String getServerUrl() {
		return this.serverUrl;
	}
	
	
	public Boolean isStaging() {
		return this.isStaging;
	}
	
	/**
	 * Passing false switches serverUrl and the session's staging setting back to production.
	 */
	public void setStaging(Boolean isStaging) {
		this.isStaging = isStaging;
		// isStaging must be non-null, because this test unboxes it.
		if (isStaging) {
			this.serverUrl = STAGING_URL;
			TWMSession.getActiveSession().setStaging(isStaging);
		} else {
			this.serverUrl = PRODUCTION_URL;
			TWMSession.getActiveSession().setStaging(isStaging);
		}
	}
	
	/*////////////////////////////////////////////////////////////////////////////////////////
	 * Private Methods
	 *////////////////////////////////////////////////////////////////////////////////////////	
	private void logout (PayRequest request) {
		// Claims the pending slot before calling the session, so a concurrent pay is rejected; the
		// session answers through loginCallback.onLogout, which completes or fails this request.
		synchronized (lock) {
			if (pendingARequest == null) {
				pendingARequest = request;   				
					TWMSession.getActiveSession().logOut(pendingARequest.getActivityContext(), loginCallback);  								
			} else {
				// A request that arrives while another is pending is dropped with only a log line,
				// and its callback is never called.
				L.d("pay is in progress");
			}
		}
	}
	
	private void pay (PayRequest request) {
		synchronized (lock) {
				// Without INTERNET permission an alert is shown and nothing is stored as pending,
				// so no callback fires for this call.
				if(LoginUtils.hasPermission(Permission.INTERNET ,request.getActivityContext())){//can use network
					//is in progress cannot pay 
					if (pendingARequest != null){
						// As in logout, the new request and its callback are discarded.
						L.d("pay is in progress");
						return;
					}
					// Stored before PayActivity starts, which makes it available through
					// getPendingARequest from then on.
					pendingARequest = request;
					Intent intent = new Intent();
	                intent.setClass(pendingARequest.getActivityContext(), PayActivity.class);
	                pendingARequest.getActivityContext().startActivity(intent);											
				}else{
					L.d(" has NO INTERNET permission in pay ");					
					//no permission	
					final String PLEASE_OPEN_THE_APP_NETWORKING_PERMISSIONS = "請開啟應用程式網路權限!";
					final String NO_NETWORKING_PERMISSIONS = "無使用網路權限";
					LoginUtils.showAlert(request.getActivityContext(), NO_NETWORKING_PERMISSIONS, 
							PLEASE_OPEN_THE_APP_NETWORKING_PERMISSIONS);
				}
			
		}
	}
			
	/*////////////////////////////////////////////////////////////////////////////////////////
	 * Public Methods
	 *////////////////////////////////////////////////////////////////////////////////////////	
	public void pay (Activity activity, String contentId,String extraInfo, GameCashCallback GameCashCallback){
		// The bill takes its user ID from the current session; the callback is attached with
		// setCallback before the request is queued.
		pay(new PayRequest(activity, CashRequestBehavior.PAY
				, new BillItem(TWMSession.getActiveSession().getUserId(), contentId,extraInfo))
				.setCallback(GameCashCallback));
	}
	
	public void logout (Activity activity, GameCashCallback GameCashCallback){	
		logout(new PayRequest(activity, CashRequestBehavior.PAY).setCallback(GameCashCallback));
	}

    /**
     * Builds the runnable under lock and posts it to the main-thread handler, so the callback runs
     * later and outside the lock; with no callback the pending request is simply dropped.
     */
    private void runGameCashCallBack(final GameCashCallback.callBackType callBackType, final BillItem bill, final ErrCode errCode, final Result result) {
    	// check callBack on pendingRequest
        if (hasGameCashCallBack()) {
            synchronized (lock) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {                        
                        try {
                            GameCashCallback callback = pendingARequest.getCallback();
                            if(callBackType == GameCashCallback.callBackType.ONCOMPLETE){
                            	// For example, a NOTIFY_TRANS_NO result still calls onComplete but
                            	// leaves the request pending, so a later completion or error
                            	// reaches the same callback.
                            	if(result != Result.NOTIFY_TRANS_NO){    // return notify transNo not finish yet                                
                            		 pendingARequest = null;	                            	
                            	}
                            	callback.onComplete(bill, result);
                            }else if(callBackType == GameCashCallback.callBackType.ONERROR){
                            	// clean key
                            	pendingARequest = null;
                           		// errCode is non-null on this path because runCallBackError always
                           		// supplies one.
                           		callback.onError(errCode.getErrCode(), errCode.getErrDesc());  
                           	}

                        } catch (NullPointerException npe){
                        	// Any exception, whether thrown by the callback or caused by an
                        	// already cleared request, also frees the pending slot so a new
                        	// request can start.
                        	L.e(npe.getMessage(), npe);
                        	pendingARequest = null;

                        } catch( RuntimeException re){
                        	L.e(re.getMessage(), re);	
                        	pendingARequest = null;

                        } catch( Exception e){
                        	L.e(e.getMessage(), e);              	
                        	pendingARequest = null;

                        }

                    }
                };
                runWithHandler(r);
            }

        }else{//no callback
            pendingARequest = null;

        }
    }
    
    private void runWithHandler(Runnable runnable) {
        // When LoginUtils.runWithHandler returns false, the pending request is cleared so the
        // instance does not keep rejecting new calls.
        if (!LoginUtils.runWithHandler(handler, runnable)) {
            pendingARequest = null;
        }
    }
	
    /**
	 * Call GameCashCallback object onError method.
	 *
	 */
    public void runCallBackError(ErrCode errCode){
    	runGameCashCallBack(GameCashCallback.callBackType.ONERROR, null, errCode, null);
    }
    /**
	 * Call GameCashCallback object onComplete method.
	 * 
	 */
    public void runCallBackComplete(BillItem bill, Result result){
    	runGameCashCallBack(GameCashCallback.callBackType.ONCOMPLETE, bill, null, result);
    }

	public void doRequest(Behavior behavior, Request.Callback callback, Bundle parameters) {
		// Posts to whichever host setStaging last selected; parameters are optional.
		Request request = Request.newPostRequest(TWMSession.getActiveSession(), serverUrl, behavior, callback);
		if(parameters != null) request.setParameters(parameters);
		request.startRequest();
	}		
	
	/*////////////////////////////////////////////////////////////////////////////////////////
	 * Inner Interface
	 *////////////////////////////////////////////////////////////////////////////////////////	

	/**
     * GameCashCallback is using for getting callback of 'pay' ,'logout' method.
     */
	public interface GameCashCallback {
	    /**
	     * @Method callBackType
	     */        
	    public enum callBackType {
			ONERROR,
	    	ONCOMPLETE
			};
	    
	    /**
	     * Return when the request completes.
	     */	    
        void onComplete(BillItem bill, Result result);
        /**
         * Return when an error happens.
         */
        void onError(String errCode, String errDesc);
    }
}
