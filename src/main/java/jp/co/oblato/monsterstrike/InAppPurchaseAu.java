/*
 * Drives in-app purchases through the shared ALMLManager and its client, recording progress as
 * numeric statuses and purchase data in shared static fields. setup must run first to bind the
 * activity, context, manager and client. requestProductDataStart queries owned items and blocks,
 * polling every 10 ms, until the receipt callback changes callbackState or the timeout passes.
 * startBuyProduct sends a purchase for targetProductId with the invitation ID, and
 * finishTransaction sends a consume request for it. Results arrive through the single
 * itemReceiptCallback, whose handlers fill targetOriginalJson, targetSignature and targetPrice,
 * set the status, and store library errors through ALMLManager.makeMsAuErrcode.
 */
package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.kddi.market.alml.lib.ALMLClient;

import java.util.Map;

import jp.co.oblato.monsterstrike.AMAL.ALMLManager;

public class InAppPurchaseAu extends InAppPurchaseBase
{
	protected static Handler handler;
	protected static ALMLManager almlManager;
	protected static ALMLClient almlClient;

	//手持ちを問い合わせてのコールバック待ち
	public enum ReceiptCallbackState{
		CALLBACK_SLEEP,//すでにコールバック受け取り済み
		CALLBACK_WAKE,//まだコールバック待ち

		CALLBACK_RESULT_NO_INVALIDATEITEM,//商品手持ちなし
		CALLBACK_RESULT_INVALIDATEITEM,//商品を手持ちに発見
		CALLBACK_RESULT_INVITATION_ID_ERROR,
		CALLBACK_ERROR,
	}

	protected enum ProcResult{
		CHARGE,
		ADD_POINT,
		ERROR,
		EXIT
	}

	/**
	 * Starts null, which is neither CALLBACK_WAKE nor a result, so the first request is not
	 * rejected as overlapping.
	 */
	static ReceiptCallbackState callbackState;
	/**
	 * 100000 ms, so the receipt wait gives up after 100 seconds.
	 */
	static protected long receiptTimeoutMillis = 100000;//receiptTimeout

	private static void onReceiptCheckResult(int errorCode, String oiginalJson, String signature, Map<String, Object> optionalParams)
	{
		// 0 means an owned item was found, -24 means none is owned, and any other code is an
		// error. The product id is cleared and the price set to 0 because this callback does not
		// identify the product.
		if (errorCode == 0) {
			// パラメータ解析
			almlManager.parseXmlToMap(oiginalJson);
			targetProductId = ""; //見つかった商品、不明なら空
			targetOriginalJson = oiginalJson;
			targetSignature=signature;
			targetPrice = 0;

			//見つかったitemで決済を行う
			callbackState = ReceiptCallbackState.CALLBACK_RESULT_INVALIDATEITEM;
		}
		else if (errorCode == -24) {
			callbackState = 	ReceiptCallbackState.CALLBACK_RESULT_NO_INVALIDATEITEM;
		}
		else {
			// A code of -5, for example, is stored as 600005.
			setLastAppStoreError(ALMLManager.makeMsAuErrcode(errorCode), "");  // optionalParamsは現状使用していないので空
			callbackState = ReceiptCallbackState.CALLBACK_ERROR;
		}
	}

	/**
	 * One callback object serves every client request: e and h pass receipt results on, i passes
	 * consume results on, and d does nothing.
	 */
	private static ALMLClient.IItemReceiptCallback itemReceiptCallback =
			new ALMLClient.IItemReceiptCallback() {
				@Override
				public void d(int position, String itemId, String invitationId, Map<String, Object> extras) {
					return;
				}

				@Override
				public void e(int errorCode, String oiginalJson, String signature, Map<String, Object> optionalParams) {
					onReceiptCheckResult(errorCode, oiginalJson, signature, optionalParams);
				}

				@Override
				public void h(int errorCode, String oiginalJson, String signature, Map<String, Object> optionalParams) {
					onRecoveryQueryFinished(errorCode, oiginalJson, signature, optionalParams);
				}

				@Override
				public void i(int errorCode, Map<String, Object> optionalParams) {
					// アイテム消化後のコールバック
					onConsumeFinished(errorCode, optionalParams);
				}
			};

	public static void dispose()
	{
		// Only this class's references are cleared; the ALMLManager singleton itself remains, and
		// setup fetches it again.
		me = null;
		me_context = null;

		if (almlManager != null) {
			almlManager = null;
		}

		almlClient = null;
		handler = null;
	}

	private static void onConsumeFinished(int errorCode, Map<String, Object> optionalParams) {
		// Cleared on both outcomes, so a later startBuyProduct without a new id fails with 700001.
		targetProductId = "";  // 商品IDを初期化
		if (errorCode == 0) {
			LogUtil.d("InAppPurchase", ">>> onConsumeFinished onSuccess end");
			setStatus(101);//一応
		}
		else {
			setLastAppStoreError(ALMLManager.makeMsAuErrcode(errorCode), "");  // optionalParamsは現状使用していないので空
			LogUtil.d("InAppPurchase", ">>> onConsumeFinished error end result:" + errorCode);
			setStatus(-996);
		}
	}

	private static void onRecoveryQueryFinished(int errorCode, String oiginalJson, String signature, Map<String, Object> optionalParams)
	{
		if (errorCode == 0) {
			targetOriginalJson = oiginalJson;
			targetSignature = signature;
			// The price is looked up from targetProductId, so that field must still hold the
			// purchased product here.
			targetPrice = getItemPriceFromProductIdStr(targetProductId);
			LogUtil.d("InAppPurchase", "onQueryInventoryFinished find recovery item : " + targetProductId + " :orderId:" + targetOrderId);
			LogUtil.d("InAppPurchase", "oiginalJson : " + targetOriginalJson);
			LogUtil.d("InAppPurchase", "Signature   : " + targetSignature);
			LogUtil.d("InAppPurchase", "targetPrice   : " + targetPrice);

			setStatus(8);
		} else if (errorCode == -20) {
			setStatus(-998);
			LogUtil.d("InAppPurchase", "setIssueReceiptResult canceled: " + errorCode);
		}
		else {
			setLastAppStoreError(ALMLManager.makeMsAuErrcode(errorCode), "");  // optionalParamsは現状使用していないので空
			setStatus(-997);
			LogUtil.d("InAppPurchase", "setIssueReceiptResult result error(): " + errorCode);
		}
	}

	public static void finishTransaction()
	{
		LogUtil.d("InAppPurchase", ">>> finishTransaction");

		// 消化
		if (!almlManager.isAvailable()) {
			setLastAppStoreError(almlManager.getErrorCode(),"");
			setStatus(-999);
			return;
		}

		LogUtil.d("InAppPurchase","targetProductId:"+ targetProductId);

		// Status 100 is set as soon as the request is sent; onConsumeFinished later sets 101 or
		// -996.
		almlClient.E(me_context.getPackageName(), itemReceiptCallback, targetProductId, "", "");//消化処理
		setStatus(100);

		LogUtil.d("InAppPurchase", "finishTransaction <<<");
	}

	//常に待ち時間付き
	public static void requestProductDataStart()
	{
		LogUtil.d("InAppPurchase", ">>>>>> requestProductDataStart start");
		setStatus(2);

		//マーケットが利用できない場合エラー
		if (!almlManager.isAvailable()) {
			setLastAppStoreError(almlManager.getErrorCode(),"");
			setStatus(-999);
			return;
		}

		//コールバック受け取り前にまたリクエストがきた場合
		if (callbackState== ReceiptCallbackState.CALLBACK_WAKE) {
			//エラーを設定()
			setLastAppStoreError(700002,"");
			setStatus(-999);
			return;
		}

		// Set before the request is sent, so a callback that arrives quickly is not overwritten by
		// this assignment.
		callbackState= ReceiptCallbackState.CALLBACK_WAKE;

		almlClient.B(
				MonsterStrike.mContext.getPackageName(),
				itemReceiptCallback,
				"",
				"",
				"",
				1);  // 復旧する範囲。購入済みとなっているもの全部を対象に。

		//コールバックを拾うまでスリープ
		long start = System.currentTimeMillis();
		// Sleeps 10 ms per round; an interrupt is only printed and the wait continues.
		while (callbackState== ReceiptCallbackState.CALLBACK_WAKE) {//まだコールバック待ち
			try {
				Thread.sleep(10);
				// The state is reset so the next request is not rejected as overlapping, but a
				// late callback can still change callbackState after this return.
				if (System.currentTimeMillis() - start > receiptTimeoutMillis) {//タイムアウト
					callbackState= ReceiptCallbackState.CALLBACK_SLEEP;
					setLastAppStoreError(700003,"");
					setStatus(-999);
					return;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Each branch resets the state to CALLBACK_SLEEP, so the next request is not treated as
		// still waiting.
		if (callbackState== ReceiptCallbackState.CALLBACK_RESULT_INVALIDATEITEM) {
			//リカバリ時の処理
			LogUtil.d("InAppPurchase", "requestProduct find recovery  :orderId:" + targetOrderId);
			LogUtil.d("InAppPurchase", "oiginalJson : " + targetOriginalJson);
			LogUtil.d("InAppPurchase", "Signature   : " + targetSignature);
			setStatus(4);
			callbackState= ReceiptCallbackState.CALLBACK_SLEEP;
			return;
		}
		else if (callbackState== ReceiptCallbackState.CALLBACK_RESULT_NO_INVALIDATEITEM) {
			LogUtil.d("InAppPurchase","recept check ok! ");
			setStatus(3);
			callbackState= ReceiptCallbackState.CALLBACK_SLEEP;
			return;
		}
		else if (callbackState== ReceiptCallbackState.CALLBACK_RESULT_INVITATION_ID_ERROR){
			setStatus(-995);
			callbackState= ReceiptCallbackState.CALLBACK_SLEEP;
		}
		else if (callbackState== ReceiptCallbackState.CALLBACK_ERROR){
			setStatus(-999);
			LogUtil.d("InAppPurchase","recept check error \uff53\uff54\uff41\uff54\uff55\uff53 error! ");
			callbackState= ReceiptCallbackState.CALLBACK_SLEEP;
			return;
		}else{
			callbackState= ReceiptCallbackState.CALLBACK_SLEEP;
			setStatus(3);
		}
	}

	public static void setup(Activity me, Context me_context)
	{
		// dispose always nulls almlManager, so the block below runs on every setup call and
		// rebinds the context and client.
		dispose();
		InAppPurchaseBase.me = me;
		InAppPurchaseBase.me_context = me_context;

		if(almlManager==null) {
			// マネージャー生成
			almlManager = ALMLManager.getInstance();
			almlManager.setContext(me_context);
			almlClient = almlManager.getClient();
		}
		// 各種ハンドラ生成
		if(handler == null) {
			// The no-argument Handler binds to the calling thread's Looper, so setup must run on a
			// thread that has one.
			handler  = new Handler();
		}
	}

	public static void startBuyProduct()
	{
		LogUtil.d("InAppPurchase", ">>>>>> startBuyProductID start : itemId=" + targetProductId);
		setStatus(7);

		//途中状態のmanagerのチェック
		if (!almlManager.isAvailable()) {
			setLastAppStoreError(almlManager.getErrorCode(), "");
			setStatus(-997);
			return;
		}

		//特にチェックはしないが一応入れておく
		if (targetProductId.equals("")) {
			setLastAppStoreError(700001,"");
			setStatus(-997);
			return;
		}

		//招待ＩＤを取得
		long invitationID = getInvitationID();
		// Both 0 and -1 count as having no invitation ID: status -995, with no store error
		// recorded.
		if (invitationID == 0 || invitationID == -1) {
			setStatus(-995);
			return;
		}

		// Sent as a decimal string, e.g. 12345 becomes "12345".
		String dpString = String.valueOf(invitationID);
		LogUtil.d("Sammary", "Sammary dp:" + dpString);

		almlClient.F(
				me_context.getPackageName(),
				itemReceiptCallback,
				targetProductId,
				 "",// 決済終了後に受け取るパラメーター
			dpString);  // 招待ＩＤ(int64_t)を設定
		setStatus(7);

		try {
			// Only a short pause; the purchase result arrives later through itemReceiptCallback.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/************************** M.S.System内部関数 *****************************************/
	public static boolean isIabService(){
		// True from setup until dispose; this does not check whether the market is actually
		// available.
		if (almlManager != null) {
			return true;
		}
		return false;
	}

}
