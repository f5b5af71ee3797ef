/*
 * Connects native invitation code to a MailInvitationHelper and to messaging apps. The constructor
 * records itself as the active instance and starts the helper's asynchronous setup. Until a
 * callback marks setup as done, StartPhoneSelectAtInvitateUser only stores its flag, and the
 * callback then replays the request. The LINE and WhatsApp senders build view intents and fall
 * back to a store or web page when nothing resolves them. setContext and setMailInvitationHelper
 * must run first, because every path reads those statics.
 */
package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.List;

import jp.co.oblato.monsterstrike.invitation.InvitationDispatcher;
import jp.co.oblato.monsterstrike.invitation.MailInvitationHelper;

/**
 * @brief 招待機能を行う SNSアプリの起動とマーケットへのリンク、MailInvitationHelperのLibクラスと連携し
 *     招待メッセージの起動を行う。
 */
public class Cocos2dxInvitation {

  private static final String MARKET_SCHEME = "market://details";
  private static final String TAG = Cocos2dxInvitation.class.getSimpleName();
  private static final Uri WHATSAPP_SEND_URI = Uri.parse("whatsapp://send");
  private static final Uri LINE_SEND_URI = Uri.parse("line://msg/text/");
  private static final Uri LINE_INSTALL_URI =
      Uri.parse(MARKET_SCHEME).buildUpon().appendQueryParameter("id", "jp.naver.line.android").build();
  /**
   * Cast to Activity for startActivityForResult, so it must be an Activity for the WhatsApp path
   * to work.
   */
  private static Context sContext;
  /** インビテーションヘルパーライブラリクラス */
  private static MailInvitationHelper mailInvitationHelper;

  /** インビテーションクラス */
  private static Cocos2dxInvitation inv;

  /** コールバック結果 true:Permissionが許可されている、false:許可されてない */
  private static boolean hasPermission = false;

  /** セットアップ完了時にtrue 完了前は招待イベント発火時のハンドリングは行わない */
  private static boolean isInitialized = false;

  /** セットアップ完了前に呼び出されたか 完了後に処理を実行する */
  private static boolean isCalledBeforeInit = false;

  /** 電話番号選択モード キューにした場合に保持する */
  private static boolean isMailFlag = false;

  /** インスタンスを取得する */
  public static Cocos2dxInvitation getInstance() {
    return inv;
  }

  /** static 系の参照の破棄処理 */
  public static void destroy() {
    // The state flags are left as they are; the next constructor resets them.
    sContext = null;
    mailInvitationHelper = null;
    inv = null;
  }

  public Cocos2dxInvitation() {

    LogUtil.d(TAG, "Cocos2dxInvitation call");
    // Set before the helper check, so even an instance whose setup never starts becomes the active
    // one.
    inv = this;

    // ヘルパー生成チェック
    if (mailInvitationHelper == null) {
      // Without a helper the flags keep their previous values and no setup callback will ever run.
      Log.w(TAG, "mailInvitationHelper is null");
      return;
    }

    // Resetting before setup means a request made during this setup is held again rather than sent
    // on the old state.
    isInitialized = false;
      isCalledBeforeInit = false;
      isMailFlag = false;

    // ライブラリのセットアップ処理呼び出し
    mailInvitationHelper.setup(
        new InvitationDispatcher.DisplayViewCallback() {

          @Override
          public void onFailure() {
            // A setup failure still counts as finished, only without permission, so a held request
            // reaches the native cancel path instead of waiting forever.
            Log.v(getTag(), "invitation fail");
            setHasPermission(false);
            setInitialized(true);
            // queueに積んだMailflagの値を利用して、StartPhoneからの関数呼び出し
            if (isPhoneSelectPending()) {
              getCurrentInstance().StartPhoneSelectAtInvitateUser(getPhoneSelectType());
            }
          }

          @Override
          public void onSuccess() {
            Log.v(getTag(), "invitation success");
            setHasPermission(true);
            setInitialized(true);
            if (isPhoneSelectPending()) {
              getCurrentInstance().StartPhoneSelectAtInvitateUser(getPhoneSelectType());
            }
          }
        });
    LogUtil.d(TAG, "Cocos2dxInvitation end");
  }

  /**
   * アプリがインストールされているか判定する。
   *
   * @param context コンテキスト。
   * @param packageName 判定したいパッケージ名。
   * @return bool型の値を返す。インストールされていたらtrue、されていなければfalse。
   */
  public static boolean isInstallPackage(@NonNull Context context, @NonNull String packageName) {
    PackageManager packageManager = context.getPackageManager();
    // Only packages that expose a launch intent count as installed.
    Intent intent = packageManager.getLaunchIntentForPackage(packageName);

    return intent != null;
  }

  /**
   * Intentでインストールされているアプリを起動できるか判定する
   *
   * @param context コンテキスト。
   * @param intent 判定したいIntent。
   * @return bool型の値を返す。起動できたらtrue、できなければfalse。
   */
  public static boolean isIntentAvailable(@NonNull Context context, @NonNull Intent intent) {
    PackageManager packageManager = context.getPackageManager();
    // MATCH_DEFAULT_ONLY limits results to activities that accept an implicit startActivity with
    // this intent.
    List<ResolveInfo> list =
        packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    return list.size() > 0;
  }

  // //////////////////////////////////////////
  // メッセージ
  // //////////////////////////////////////////
  /**
   * LINEにメッセージを送信する
   *
   * @param message メッセージ本文
   */
  public static void postMessageToLINE(@NonNull String message) {
    LogUtil.d(TAG, "postMessageToLINE : " + message);
    RequestLINE_Message(message);
  }

  /**
   * WhatsAppにメッセージを送信する
   *
   * @param message メッセージ本文
   */
  public static void postMessageToWhatsApp(@NonNull String message) {
    LogUtil.d(TAG, "postMessageToWhatsApp : " + message);
    Intent view = new Intent(Intent.ACTION_VIEW);
    view.setData(WHATSAPP_SEND_URI.buildUpon().appendQueryParameter("text", message).build());
    // Intentが解決されることを確認し、解決されれば利用する
    if (isIntentAvailable(sContext, view)) {
      ((Activity) sContext).startActivityForResult(view, 0);
    } else {
      // WhatsAppのアプリがインストールされてない場合、WhatsAppのサイトへ行く
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.whatsapp.com/"));
      // Falls back to the WhatsApp website. A failure to start it, for example when no browser
      // exists, is swallowed.
      try {
        sContext.startActivity(intent);
      } catch (Exception ex) {
        // ブラウザがない場合などに発生するが何もしない
      }
    }
  }

  public static void setContext(Context context) {
    sContext = context;
  }

  public static void setMailInvitationHelper(MailInvitationHelper helper) {
    mailInvitationHelper = helper;
  }

  // //////////////////////////////////////////
  // Main
  // //////////////////////////////////////////

  public static void RequestLINE_Message(@NonNull String message) {
    // LINEに送るメッセージの設定
    Uri uri = LINE_SEND_URI.buildUpon().appendPath(message).build();
    // 改行コードを置換
    uri = Uri.parse(uri.toString().replace("%5BLF%5D", "%0a"));
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    if (isIntentAvailable(sContext, intent)) {
      sContext.startActivity(intent);
    } else {
      // LINEのアプリがインストールされてない場合、マーケットまたはブラウザへ飛ぶ
      Intent marketIntent = new Intent(Intent.ACTION_VIEW, LINE_INSTALL_URI);
      // Exceptions, such as having no app for the market URI, are swallowed so the call returns
      // normally.
      try {
        sContext.startActivity(marketIntent);
      } catch (Exception ex) {
        // ブラウザが立ち上がらない場合の為に何もしない
      }
    }
  }

  /** 受取先選択の命令を実行する セットアップ完了前の場合、Queueに積んで処理を行わない 完了後の場合、指定のパラメータで命令処理を行う */
  public int StartPhoneSelectAtInvitateUser(boolean isMailFlag) {
    // セットアップ完了前
    if (!isInitialized) {
      // Only the latest flag is kept, so several calls before setup ends collapse into one
      // replayed request.
      Cocos2dxInvitation.isMailFlag = isMailFlag;
      isCalledBeforeInit = true;
      // Returns 0 here and in both cancel branches; otherwise the helper's value is passed back.
      return 0;
    }
    // Permissionが許可されていない -> cancelInvitateSelected
    if (!hasPermission) {
      // Reports cancellation to native code at once, so the caller is not left waiting.
      cancelInvitateSelected();
      return 0;
    }
    if (mailInvitationHelper == null) {
      cancelInvitateSelected();
      return 0;
    } else {
      // セットアップ完了後
      return mailInvitationHelper.startPhoneSelect(isMailFlag);
    }
  }

  /** メール作成画面を表示する */
  public void displayMailComposerSheet(String subject, String body) {
    // Does nothing when no helper was given.
    if (mailInvitationHelper == null) {
      return;
    }
    mailInvitationHelper.displayMailComposerSheet(subject, body);
  }

  /** SMS作成画面を表示する */
  public void displaySMSComposerSheet(String subject, String body) {
    if (mailInvitationHelper == null) {
      return;
    }
    mailInvitationHelper.displaySMSComposerSheet(subject, body);
  }

  // //////////////////////////////////////////
  // ネイティブメソッド
  // /////////////////////////////////////////
  public static native void cancelInvitateSelected();

  public native void noUserInvitateSelected();

  public native void noAppInvitateSelected();

  public native void sendSMSResult(boolean result);

  /** キャンペーンのコードとバージョンを設定する。 */
  public static native void setInvitateCampagin(final String code, final String version);

  public static native void setInvitateSelectedUserData(String tel_mail, final String terminalId);

  public static native void setInvitateSelecting(boolean selecting);

  /**
   * These static accessors let the anonymous setup callback read and set the class state.
   */
  static String getTag() {
    return TAG;
  }

  public static Cocos2dxInvitation getCurrentInstance() {
    return inv;
  }

  static void setHasPermission(boolean permission) {
    hasPermission = permission;
  }

  static void setInitialized(boolean initialized) {
    Cocos2dxInvitation.isInitialized = initialized;
  }

  /** 許可されなかった場合 セットアップ失敗時と同じ状態にする */
  public static void resetInvitateState() {
    setHasPermission(false);
    setInitialized(true);
  }

  public static boolean isPhoneSelectPending() {
    return isCalledBeforeInit;
  }

  public static boolean getPhoneSelectType() {
    return isMailFlag;
  }
}
