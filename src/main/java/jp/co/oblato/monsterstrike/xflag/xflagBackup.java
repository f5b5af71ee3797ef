/*
 * Connects the game's native code to the account, backup and connect SDK: native methods supply
 * the client id, secret, environment flag and invitation id, and native finishedWith methods
 * receive each outcome. The constructor has to run first, because it stores the context, handler
 * and account provider in static fields that the other static methods read, and it picks one of
 * four endpoints from the environment flag and the region. Login, backup, restore, connect and
 * session creation each start an asynchronous SDK call and report the result through a matching
 * native method, with error codes from the SDK exception or the fixed codes defined here.
 */
package jp.co.oblato.monsterstrike.xflag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.garnevo.skewer.account.XflagAccount;
import com.garnevo.skewer.account.XflagAccountProvider;
import com.garnevo.skewer.backup.Backup;
import com.garnevo.skewer.backup.DownloadCallback;
import com.garnevo.skewer.backup.NotifyCompletedCallback;
import com.garnevo.skewer.backup.UploadCallback;
import com.garnevo.skewer.connect.Connect;
import com.garnevo.skewer.connect.ConnectCallback;
import com.garnevo.skewer.connect.CreateSessionCallback;
import com.garnevo.skewer.connect.FindConnectedGamesCallback;
import com.garnevo.skewer.connect.entity.ConnectedGame;
import com.garnevo.skewer.exception.XflagException;
import com.garnevo.skewer.net.Environment;
import com.garnevo.skewer.token.XflagTokenException;

import jp.co.oblato.monsterstrike.LogUtil;
import jp.co.oblato.monsterstrike.MonsterStrike;

public class xflagBackup {
    private static final String TAG = "XflagBackup";
    /**
     * Request code given to getAccount in createSessionWithGetAccount; login and loginMixi use
     * REQUEST_RESOLVE_XFLAG_LOGIN instead.
     */
    private static final int REQUEST_CODE = 100;

    /**
     * Set by the constructor and cast to Activity by login, loginMixi, onActivityResult and
     * createSessionWithGetAccount, so it has to be an Activity before any of them is called.
     */
    private static Context mContext;
    private static xflagBackup mClass;
    private static XflagAccountProvider accountProvider;

    /**
     * Built in the constructor with the no-argument Handler, so it posts to the looper of the
     * thread that created this object; getLoginEmail runs its check through it.
     */
    static Handler mHandler;

    static final int REQUEST_RESOLVE_XFLAG_LOGIN = 7000;  // ログイン
    static final int REQUEST_RESOLVE_XFLAG_BACUP = 7001;  // バックアップ

    /**
     * Codes sent to finishedWithAuth when the SDK gives none: -100 when the user cancels login,
     * -101 when getLoginEmail finds no logged-in account.
     */
    static final int DUMMY_ERROR_CODE_CANCEL = -100;
    static final int DUMMY_ERROR_CODE_NO_ACCUNT = -101;

    // セーブ・ロードの開始時指定用
    static final int SAVE_LOAD_SUCCESS = 0;
    static final int SAVE_OPEN = 1;
    static final int SAVE_COMMIT_AND_CLOSE = 2;
    static final int SAVE_POST_EXECUTE = 3;
    static final int LOAD_OPEN = 4;
    static final int LOAD_NODATA = 5;
    static final int LOAD_EXCEPTION = 6;
    /**
     * Sent as errorSec for every failed upload or download in this class; successes send
     * SAVE_LOAD_SUCCESS, which is 0.
     */
    static final int SAVE_LOAD_UNNOWN = 99;

    // --------------------------------------------------------------------------------
    // XflagBackup
    // --------------------------------------------------------------------------------

    public xflagBackup(Context context) {
        mContext = context;
        mClass = this;
        mHandler = new Handler();
        LogUtil.d(TAG, "getXFPEnvironment string = " + getXFPEnvironment());
        LogUtil.d(TAG, "getClientId string = " + getClientId());
        LogUtil.d(TAG, "getRedirectUrl string = " + getRedirectUrl());
        LogUtil.d(TAG, "getXFPSecret byte = " + getXFPSecret().toString());
        // 連携先指定 ステージング：1 本番用：それ以外
        if (1 == getXFPEnvironment()) {
            // The region is checked inside each branch, so the flag and the region together select
            // one of four endpoints: a China or a default variant of staging or production.
            if (MonsterStrike.isCNRegion()) {
                Environment.setEndpoint(Environment.Endpoint.CHINA_STAGING);
            } else {
                Environment.setEndpoint(Environment.Endpoint.STAGING);
            }
        } else {
            if (MonsterStrike.isCNRegion()) {
                Environment.setEndpoint(Environment.Endpoint.CHINA_PRODUCTION);
            } else {
                Environment.setEndpoint(Environment.Endpoint.PRODUCTION);
            }
        }
        // The provider is set up only after the endpoint is chosen, using the client id and secret
        // from native code; its singleton is then kept in accountProvider for every later call.
        XflagAccountProvider.init(
                mContext,
                new XflagAccountProvider.ClientInfo(getClientId(), getXFPSecret()));
        accountProvider = XflagAccountProvider.getInstance();
    }

    /**
     * Declared native, so these values come from the loaded native library; the constructor reads
     * the environment, client id and secret, and backup plus both notify methods read the
     * invitation id.
     */
    public static native String getClientId();
    public static native String getRedirectUrl();
    public static native byte[] getXFPSecret();
    public static native String getinvitationId();
    public static native String makeSnapshotName();
    public static native void xflagGameConnector();
    public static native boolean isUseingSavedGames();
    public static native int getXFPEnvironment();

    // --------------------------------------------------------------------------------
    // Login
    // --------------------------------------------------------------------------------

    /**
     * ログインコールバック受け取り
     */
    private static XflagAccountProvider.AuthenticatorCallback authenticatorCallback() {
        // Shared by login and loginMixi; each outcome makes one finishedWithAuth call: the phone
        // number in the China region or the email elsewhere on success, the SDK code on failure,
        // and -100 on cancel.
        return new XflagAccountProvider.AuthenticatorCallback() {
            @Override
            public void onSuccess(XflagAccount account) {
                LogUtil.d(TAG, "login success");
                if (MonsterStrike.isCNRegion()) {
                    finishedWithAuth(true, account.getLoginPhoneNumber(), 0);
                } else {
                    finishedWithAuth(true, account.getLoginEmail(), 0);
                }
            }

            @Override
            public void onFail(XflagTokenException exception) {
                LogUtil.d(TAG, "login fail:" + exception.getCode(), exception);
                finishedWithAuth(false, "", exception.getCode());
            }

            @Override
            public void onCancel() {
                LogUtil.d(TAG, "login cancel");
                finishedWithAuth(false, "", DUMMY_ERROR_CODE_CANCEL);
            }
        };
    }

    /**
     * Native receiver for all login results and for getLoginEmail; errorCode is 0 whenever result
     * is true.
     */
    public static native void finishedWithAuth(boolean result, String account, int errorCode);

    /**
     * ログイン状態の確認
     *
     * @return 常にfalse
     */
    public static boolean isLogin() {
        // The account lookup's result is discarded and false is returned in every case;
        // getLoginEmail is the method here that acts on whether an account exists.
        accountProvider.getLogindAccount();
        return false;
    }

    /**
     * ログイン作業
     */
    public static void login() {
        LogUtil.d(TAG, "start login\n");
        // mContext is cast to Activity here, and the same Activity is handed to
        // handleLoginActivityResult in onActivityResult.
        accountProvider.login((Activity) mContext, REQUEST_RESOLVE_XFLAG_LOGIN, authenticatorCallback());
    }

    /**
     * loginMixiでのログイン作業
     */
    public static void loginMixi() {
        LogUtil.d(TAG, "start login Mixi\n");
        accountProvider.loginMixi((Activity)mContext, REQUEST_RESOLVE_XFLAG_LOGIN, authenticatorCallback());
    }

    /**
     * ログアウト作業
     */
    public static void logout() {
        accountProvider.logout();
    }

    /**
     * アカウントプロバイダを返す
     */
    public static XflagAccountProvider getAccountProvider() {
        return accountProvider;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every request code is passed on, not only 7000 or 100, along with the stored Activity.
        accountProvider.handleLoginActivityResult((Activity) mContext, requestCode, resultCode, intent);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {

    }

    /**
     * ログイン状態のメール取得.
     */
    public static void getLoginEmail() {
        // Waits 1000 ms on mHandler's looper, then reports like a login through finishedWithAuth:
        // -101 when no account is logged in, otherwise the phone number or email chosen by region.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getAccountProvider().getLogindAccount() == null) { /* ログインしていない場合は失敗とする */
                    finishedWithAuth(false, "", DUMMY_ERROR_CODE_NO_ACCUNT);
                    return;
                }

                if (MonsterStrike.isCNRegion()) { /* ログインしている場合はメール取得 */
                    finishedWithAuth(true, getAccountProvider().getLogindAccount().getLoginPhoneNumber(), 0);
                } else {
                    finishedWithAuth(true, getAccountProvider().getLogindAccount().getLoginEmail(), 0);
                }
            }
        }, 1000);
    }

    // --------------------------------------------------------------------------------
    // Backup
    // --------------------------------------------------------------------------------

    /**
     * バックアップ作業
     *
     * @param data バックアップするデータ
     */
    public static void backup(byte[] data) {
        String invitationId = getinvitationId();
        // data must not be null, since its length is read before the upload starts.
        LogUtil.d(TAG, "data length = " + data.length);
        LogUtil.d(TAG, "data string = " + data.toString());

        // A new Backup is built on each call; this class keeps no Backup between backup, restore
        // and notify calls.
        Backup importer = new Backup(30, 30);
        importer.upload(data, invitationId, new UploadCallback() {
            // Success sends SAVE_LOAD_SUCCESS with code 0 and an empty message, failure sends
            // SAVE_LOAD_UNNOWN with the SDK's code and message; both call native code directly
            // from the SDK callback.
            @Override
            public void onSuccess() {
                xflagBackup.finishedWithUpload(true, SAVE_LOAD_SUCCESS, 0, "");
            }
            @Override
            public void onFail(XflagException exception) {
                exception.getCode();
                xflagBackup.finishedWithUpload(false, SAVE_LOAD_UNNOWN, exception.getCode(),exception.getMessage());
            }
        });
    }

    /**
     * バックアップ完了通知
     */
    public static void notifyBackupCompleted() {
        String invitationId = getinvitationId();

        Backup importer = new Backup(30, 30);
        // Failures are only logged; unlike backup, no result reaches native code from this
        // notification.
        importer.notifyBackupCompleted(invitationId, new NotifyCompletedCallback() {
            @Override
            public void onSuccess(String message) {
            }
            @Override
            public void onFail(XflagException exception) {
                Log.e("XflagBackup", "failed to notifyBackupCompleted = " + exception.getCode());
            }
        });
    }
    /**
     * Inner, non-static class whose two callbacks each post an empty task to the main looper; the
     * notify methods in this class pass their own anonymous callbacks.
     */
    public class BackupNotifyCallback implements NotifyCompletedCallback {
        @Override
        public void onSuccess(String message) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onFail(final XflagException exception) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * errorSec carries one of the section codes above and errorCode the SDK code, which is 0 on
     * success.
     */
    public static native void finishedWithUpload(boolean result, int errorSec, int errorCode, String errorMsg);

    public static native void finishedWithDelete(int errorCode);

    // --------------------------------------------------------------------------------
    // Restore
    // --------------------------------------------------------------------------------

    /**
     * リストア結果をNative側へ通知
     */
    public static native void finishedWithDownload(boolean result, byte[] data, int errorSec, int errorCode, String errorMsg);

    /**
     * リストア作業
     */
    public static void restore() {
        Backup importer = new Backup(30, 30);
        // Unlike backup, the download takes no invitation id.
        importer.download(new DownloadCallback() {
            @Override
            public void onSuccess(@NonNull byte[] data) {

                LogUtil.d(TAG, "data length = " + data.length);
                LogUtil.d(TAG, "data string = " + data.toString());
                // Success is posted to the main looper before finishedWithDownload runs, while the
                // failure path below calls it directly on the callback's thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(TAG, "call run data length = " + data.length);
                        LogUtil.d(TAG, "call run data string = " + data.toString());
                        xflagBackup.finishedWithDownload(true, data, SAVE_LOAD_SUCCESS, 0, "");
                    }
                });
            }
            @Override
            public void onFail(final XflagException exception) {
                exception.getCode();
                // A zero-length array goes in place of data on failure, so the native side gets a
                // non-null array either way.
                xflagBackup.finishedWithDownload(false, "".getBytes(), SAVE_LOAD_UNNOWN, exception.getCode(),exception.getMessage());
            }
        });
    }

    /**
     * リストア完了通知
     */
    public static void notifyRestoreCompleted() {
        String invitationId = getinvitationId();

        Backup importer = new Backup(30, 30);
        // Same flow as notifyBackupCompleted, for the restore step: one new Backup, the native
        // invitation id, and failures only logged.
        importer.notifyRestoreCompleted(invitationId, new NotifyCompletedCallback() {
            @Override
            public void onSuccess(String message) {
            }
            @Override
            public void onFail(XflagException exception) {
                Log.e("XflagBackup", "failed to notifyBackupCompleted = " + exception.getCode());
            }
        });
    }

    // --------------------------------------------------------------------------------
    // Connect
    // --------------------------------------------------------------------------------

    //コネクト作業
    public static void connect(String gameId) {
        Connect connect = new Connect();
        // Both outcomes reach finishedConnect: SAVE_LOAD_SUCCESS on success, the SDK code on
        // failure.
        connect.connect(gameId, true, new ConnectCallback() {
            @Override
            public void onSuccess(String gameId, String gameUserId) {
                Log.e(TAG, "success to connect game " + gameId + " with " + gameUserId);
                finishedConnect(SAVE_LOAD_SUCCESS);

            }
            @Override
            public void onFail(XflagException exception) {
                Log.e(TAG, "failed to connect: " + exception.getCode());
                finishedConnect(exception.getCode());
            }
        });
    }
    public static native void finishedConnect(int errorCode);

    // --------------------------------------------------------------------------------
    // createSession
    // --------------------------------------------------------------------------------

    public static void createSessionWithGetAccount() {
        // Session creation runs in two steps: getAccount with request code 100, then createSession
        // with GAME_ID inside its success callback; every failure point reports through
        // finishedCreateSession with an empty session id.
        accountProvider.getAccount((Activity) mContext, REQUEST_CODE, new XflagAccountProvider.AuthenticatorCallback() {
            @Override
            public void onSuccess(XflagAccount account) {
                LogUtil.d(TAG, "call start createSession");
                Connect connect = new Connect();
                connect.createSession(GAME_ID, new CreateSessionCallback() {
                    @Override
                    public void onSuccess(String sessionId) {
                        LogUtil.d(TAG, "success to connect: " + sessionId);
                        finishedCreateSession(SAVE_LOAD_SUCCESS, sessionId);
                        LogUtil.d(TAG, "success to connect end");
                    }
                    @Override
                    public void onFail(XflagException exception) {
                        LogUtil.d(TAG, "failed to connect: " + exception.getCode());
                        finishedCreateSession(exception.getCode(), "");
                    }
                });
            }
            @Override
            public void onFail(XflagTokenException exception) {
                Log.e(TAG, "get account fail");
                finishedCreateSession(exception.getCode(), "");
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "get account cancel");
                // Cancel reports 65535 here, while a cancelled login reports
                // DUMMY_ERROR_CODE_CANCEL, so the two flows use different cancel codes.
                finishedCreateSession(65535, "");
            }
        });
    }

    public static native void finishedCreateSession(int errorCode, String sessionId);

    /**
     * 接続済みゲームユーザ情報取得
     */
    public static void findConnectedGames() {
        Connect connect = new Connect();
        // Results are only written to the log; no native method is called on success or on
        // failure.
        connect.findConnectedGames(new FindConnectedGamesCallback() {
            @Override
            public void onSuccess(@NonNull ConnectedGame[] connectedGames) {
                Log.e(TAG, "success to findConnectedGames  count = " + connectedGames.length);
                for (int i = 0; i < connectedGames.length; i++) {
                    Log.e(TAG, " gameId = " + connectedGames[i].gameId + " gameUserId = " + connectedGames[i].gameUserId + " connectedAt = " + connectedGames[i].connectedAt);
                }
                Log.e(TAG, "end to findConnectedGames");
            }
            @Override
            public void onFail(XflagException exception) {
                Log.e(TAG, "failed to findConnectedGames = " + exception.getCode());
            }
        });
    }

    // --------------------------------------------------------------------------------
    // search
    // --------------------------------------------------------------------------------

    static String GAME_ID = "monster-strike.jp";
}
