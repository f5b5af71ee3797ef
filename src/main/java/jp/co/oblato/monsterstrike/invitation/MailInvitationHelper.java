/*
 * Lets the player pick an invitation recipient from the contacts, then opens a mail or SMS
 * composer addressed to that recipient. startPhoneSelect posts a pick intent. onActivityResult
 * reads the chosen address into pendingAddress and reports it to Cocos2dxInvitation. The composer
 * methods then build their intent from pendingAddress, so a pick has to finish before a composer
 * is shown, or the address is left empty. The pending fields are the state shared across these
 * steps; clearPending and destroy reset them.
 */
package jp.co.oblato.monsterstrike.invitation;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import jp.co.oblato.monsterstrike.Cocos2dxInvitation;
import jp.co.oblato.monsterstrike.LogUtil;

/**
 * 招待の受取先を連絡先から選び、メール・SMS の作成画面を起動する。
 * 選んだ受取先は pendingAddress に、送ろうとしている本文は pendingMessage に、結果を待っている
 * requestCode は pendingRequest に保持する。
 */
public class MailInvitationHelper {

    private static final String TAG = "MailInvitationHelper";
    /** 連絡先の選択画面 */
    public static final int REQUEST_PICK_CONTACT = 11;
    /** SMS の作成画面 (MonsterStrike.onActivityResult が結果を受ける) */
    public static final int REQUEST_SMS = 10;

    /**
     * The request code this helper is waiting on, or null when none is. onActivityResult acts only
     * while this equals REQUEST_PICK_CONTACT.
     */
    public Integer pendingRequest;
    /**
     * Address from the last successful pick. Both composer methods read it and fall back to an
     * empty address when it is null.
     */
    public String pendingAddress;
    /**
     * Body of the composer last opened. The mail path clears it again right after the start; the
     * SMS path keeps it until clearPending.
     */
    public String pendingMessage;
    public Activity activity;
    /**
     * Must be set before startPhoneSelect or either composer method is called, since they post to
     * it without a null check.
     */
    public Handler handler;
    public InvitationDispatcher dispatcher;

    /** 連絡先の読み取りが許可されたら招待画面を作る (callback.onSuccess)、拒否されたら dispatcher.dismiss */
    public void setup(final InvitationDispatcher.DisplayViewCallback callback) {
        // Without a dispatcher nothing can be shown, so the caller hears of the failure at once.
        if (dispatcher == null) {
            callback.onFailure();
            return;
        }
        dispatcher.showView(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        }, callback);
    }

    /** 受取先の選択画面を開く isMailFlag が true ならメールアドレス、false なら電話番号 */
    public int startPhoneSelect(final boolean isMailFlag) {
        // Returns 0 without posting when there is no activity. A return of 1 only means the pick
        // was posted, not that it started.
        if (activity == null) {
            return 0;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Picks an email row or a phone row, so the picked row's DATA1 column later holds
                // an address or a number.
                Uri uri = isMailFlag ? ContactsContract.CommonDataKinds.Email.CONTENT_URI
                        : ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                // Set before start so that onActivityResult accepts the result. If start fails, no
                // app can handle the pick, so state is reset and the engine is told.
                pendingRequest = REQUEST_PICK_CONTACT;
                if (!start(new Intent(Intent.ACTION_PICK, uri), REQUEST_PICK_CONTACT)) {
                    clearPending();
                    Cocos2dxInvitation.getInstance().noAppInvitateSelected();
                }
            }
        });
        return 1;
    }

    /** 選択画面の結果 選ばれた受取先をエンジンへ渡す */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // pendingRequest is an Integer, so it is checked for null before the comparison unboxes
        // it. A result for any other code is ignored.
        if (requestCode != REQUEST_PICK_CONTACT || pendingRequest == null || pendingRequest != REQUEST_PICK_CONTACT) {
            return;
        }
        // Cleared first, so a second result for the same pick is ignored.
        pendingRequest = null;
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            Cocos2dxInvitation.cancelInvitateSelected();
            return;
        }
        Uri uri = data.getData();
        String address = null;
        // Asks only for the DATA1 column of the picked row. A null cursor or an empty one leaves
        // address null, which falls into the no-user branch below.
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{ContactsContract.Data.DATA1}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                address = cursor.getString(0);
            }
            cursor.close();
        }
        if (address == null || address.isEmpty()) {
            Cocos2dxInvitation.getInstance().noUserInvitateSelected();
            return;
        }
        pendingAddress = address;
        // The address goes to the engine together with the last path segment of the picked URI.
        Cocos2dxInvitation.setInvitateSelectedUserData(address, uri.getLastPathSegment());
    }

    /** メール作成画面 宛先は選んだ受取先 */
    public void displayMailComposerSheet(final String subject, final String body) {
        // Started with request code -1, so no result comes back. clearPending runs whether or not
        // the start succeeds, so a picked address serves only one mail.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", pendingAddress == null ? "" : pendingAddress, null));
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, body);
                pendingMessage = body;
                if (!start(intent, -1)) {
                    Cocos2dxInvitation.getInstance().noAppInvitateSelected();
                }
                clearPending();
            }
        });
    }

    /** SMS 作成画面 戻ってきたら MonsterStrike.onActivityResult が sendSMSResult を返す */
    public void displaySMSComposerSheet(final String subject, final String body) {
        // Unlike the mail path, a successful start keeps the pending fields, so pendingRequest
        // stays REQUEST_SMS until clearPending. This helper's onActivityResult ignores that code.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("smsto", pendingAddress == null ? "" : pendingAddress, null));
                // Only the body is sent as the extra; the subject is not used on this path.
                intent.putExtra("sms_body", body);
                pendingMessage = body;
                pendingRequest = REQUEST_SMS;
                if (!start(intent, REQUEST_SMS)) {
                    clearPending();
                    Cocos2dxInvitation.getInstance().noAppInvitateSelected();
                }
            }
        });
    }

    public void clearPending() {
        pendingRequest = null;
        pendingAddress = null;
        pendingMessage = null;
    }

    /**
     * Removes every callback and message still queued on the handler, so a pick or composer that
     * was posted but has not run never starts. It then drops the activity and dispatcher but keeps
     * the handler.
     */
    public void destroy() {
        clearPending();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        activity = null;
        dispatcher = null;
    }

    /**
     * Fails when there is no activity or when Cocos2dxInvitation.isIntentAvailable rejects the
     * intent. A negative requestCode starts without a result; any other code uses
     * startActivityForResult.
     */
    private boolean start(Intent intent, int requestCode) {
        if (activity == null || !Cocos2dxInvitation.isIntentAvailable(activity, intent)) {
            return false;
        }
        LogUtil.d(TAG, "start " + intent);
        if (requestCode < 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
        return true;
    }
}
