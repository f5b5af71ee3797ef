/*
 * Drives in-app billing through an OpenIAB helper held in static fields, and reports progress as
 * status codes through setStatus. setup must run first: it replaces any earlier helper and starts
 * asynchronous setup, which either sets isSetupDone or sets status -999. requestProductDataStart
 * then queries the inventory synchronously and, if a listed product is still owned, stores it as
 * the target for recovery; startBuyProduct launches a purchase whose listener fills the same
 * target fields. finishTransaction re-queries that product asynchronously, and the inventory
 * listener consumes it, ending with status 101 or -996. The converters copy library Purchase,
 * SkuDetails and Inventory objects into the app's own util types, which me_inventory holds.
 */
package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.oblato.monsterstrike.example.android.trivaldrivesample.util.Inventory;

import org.json.JSONException;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabException;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

public class InAppPurchaseSoftBank extends InAppPurchaseBase {
	/**
	 * Request code handed to launchPurchaseFlow for the purchase activity result.
	 */
	private static final int REQUEST_CODE = 826;
	
	/**
	 * Single shared helper; it is null before setup and after dispose, and isIabService reports
	 * false while it is null.
	 */
	public static OpenIabHelper mBillingHelper = null;
	
	private static final int MS_SOFTBANK_ERROR_REQUEST_BASE = 800000;
	
	/**
	 * Offsets a store response code into this class's own range, e.g. response 7 gives 800007;
	 * every failure path here passes its response through this before calling
	 * setLastAppStoreError.
	 */
	public static int makeMsPlaytoreErrorCode(int errorCode){
		return MS_SOFTBANK_ERROR_REQUEST_BASE + errorCode;
	}

	/**
	 * targetPurchase is the purchase handed to consumeAsync by the inventory listener;
	 * me_inventory holds the last converted inventory, and finishTransaction reads it without a
	 * null check, so a query must have filled it first.
	 */
	static Purchase targetPurchase = null;
	static Inventory me_inventory = null;

	// Don't change! for lorrivia company public key
	private static final String LORRIVIA_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkd5P6tcVYNa4xFkKHt592HlOYrFq9T1OlDvkFpkdN9o+0cvTF2iQ8fjPQJ7eG6cr7Hc7Ch0mRtr1g4LFLQI92OrLAGTCag5Uyk/z4uKZUTtN/o54PSWMx16XiuzaK66MWmNfTnEVTb4uYXqnajZkNjfA6QdxT03c3zMLUwuf0kKwSaRjmWyY7Rb+mjRmxf09FIktB9fZPg1LSXXISalW4SC5hH7CYPxca1NuJmLq1uN0ANRgchh6jVXOhb+IAp9BugjlJ0LAFzQU76mOHoonyy/kD1abGo/WruKh8+LuCrjvV0p7EJxR0AZEFnGystjVLwLsMPhHs7q7Tp77NplhVwIDAQAB";

	/**
	 * Builds a new util Inventory, converting each entry of in.b with convertPurchase into
	 * purchaseMap and each entry of in.a with convertSkuDetails into skuMap, keeping the keys; a
	 * conversion that fails leaves a null value under its key.
	 */
	public static Inventory convertInventory(org.onepf.oms.appstore.googleUtils.Inventory in) {
		Inventory out = new Inventory();
		for(Map.Entry<String, Purchase> elem: in.b.entrySet()) {
			out.purchaseMap.put(elem.getKey(), convertPurchase(elem.getValue()));
		}

		for(Map.Entry<String, SkuDetails> elem: in.a.entrySet()) {
			out.skuMap.put(elem.getKey(), convertSkuDetails(elem.getValue()));
		}
		return out;
	}

	/**
	 * Rebuilds the purchase from its item type, original JSON and signature; returns null, after
	 * printing the stack trace, if the JSON cannot be parsed.
	 */
	public static jp.co.oblato.monsterstrike.example.android.trivaldrivesample.util.Purchase convertPurchase(Purchase in) {
		jp.co.oblato.monsterstrike.example.android.trivaldrivesample.util.Purchase out = null;
		try {
			out = new jp.co.oblato.monsterstrike.example.android.trivaldrivesample.util.Purchase(in.getItemType(), in.getOriginalJson(), in.getSignature());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Reverse conversion into the library type, tagged with the same store key name that setup
	 * registers the public key under; returns null on a JSON parse failure.
	 */
	public static Purchase convertPurchase(jp.co.oblato.monsterstrike.example.android.trivaldrivesample.util.Purchase in) {
		Purchase out = null;
		try {
			out = new Purchase(in.getItemType(), in.getOriginalJson(), in.getSignature(), "com.lorrivia.xgen");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}

	public static jp.co.oblato.monsterstrike.example.android.trivaldrivesample.util.SkuDetails convertSkuDetails(SkuDetails in) {
		jp.co.oblato.monsterstrike.example.android.trivaldrivesample.util.SkuDetails out = null;
		try {
			// in.b() and in.c() are passed straight to the util SkuDetails constructor; a
			// JSONException yields null.
			out = new jp.co.oblato.monsterstrike.example.android.trivaldrivesample.util.SkuDetails(in.b(), in.c());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Clears the activity and releases the helper; an IllegalArgumentException from the library's
	 * dispose is printed and ignored, so the helper is still set to null.
	 */
	public static void dispose() {
		me = null;
		if (mBillingHelper != null)	{
			try {
				mBillingHelper.dispose();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		mBillingHelper = null;
	}

	public static boolean isIabService() {
		// True only once a helper exists and its setup callback has reported success.
		return (mBillingHelper != null && isSetupDone) ? true : false;
	}

	/**
	 * Reset at the start of each setup and set by the setup callback on success.
	 */
	static boolean isSetupDone = false;
	
	/*
	 * Description	: launchPurchaseFlow に対しての結果
	 */
	// Callback for when a purchase is finished
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Maps the purchase result to a status: a user cancel gives -998, any other failure
		// records the offset error and gives -997, and success copies order ID, JSON and signature
		// into the target fields, looks up the price and gives 8. The cancel check comes first so
		// that a cancel is not reported as -997.
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			/*
			 * 結果の判定
			 */
			if (IabHelper.IABHELPER_USER_CANCELLED == result.getResponse()){
				setStatus(-998);
				Log.d("InAppPurchase", "onIabPurchaseFinished canceled: " + result);
			}else if (result.isFailure()) {
				setLastAppStoreError(makeMsPlaytoreErrorCode(result.getResponse()), "");
				setStatus(-997);
				Log.d("InAppPurchase", "onIabPurchaseFinished result.isFailure(): " + result);

			}else{
				targetOrderId = purchase.getOrderId();
			    targetOriginalJson = purchase.getOriginalJson();
			    targetSignature = purchase.getSignature();
			    // The price is looked up by targetProductId, the ID that startBuyProduct launched
			    // the flow with.
			    targetPrice = getItemPriceFromProductIdStr(targetProductId);

			    Log.d("InAppPurchase", "onQueryInventoryFinished find recovery item : " + targetProductId + " :orderId:" + targetOrderId);
			    Log.d("InAppPurchase", "oiginalJson : " + targetOriginalJson);
			    Log.d("InAppPurchase", "Signature   : " + targetSignature);
			    Log.d("InAppPurchase", "targetPrice   : " + targetPrice);
				setStatus(8);
            }
		}
	};

	// Called when consumption is complete
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Consume result: success gives 101; failure records the offset error and gives -996.
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				Log.d("InAppPurchase", ">>> onConsumeFinished onSuccess end");
				setStatus(101);
			} else {
				setLastAppStoreError(makeMsPlaytoreErrorCode(result.getResponse()), "");
		        Log.d("InAppPurchase", ">>> onConsumeFinished error end result:" + result);
				setStatus(-996);
			}
		}
	};

	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// On failure, records the error and sets -999, the same code as a failed setup, so
		// requestProductDataStart does nothing afterwards. On success, replaces me_inventory and
		// consumes only the first product, in getProductID order, for which inventory.a(productId)
		// is true; if none matches, the status stays at 100.
		@Override
		public void onQueryInventoryFinished(IabResult result, org.onepf.oms.appstore.googleUtils.Inventory inventory) {
			Log.d("InAppPurchase", ">>> onQueryInventoryFinished");
			/*
			 * 結果の判定
			 */
			if (result.isFailure()) {
				setLastAppStoreError(makeMsPlaytoreErrorCode(result.getResponse()), "");
				setStatus(-999);
				Log.d("InAppPurchase", "onQueryInventoryFinished > result.isFailure(): " + result);
			}else {
				me_inventory = convertInventory(inventory);

				// 購入済みリスト結果チェック
				for (int nCnt = 0; nCnt < getProductNum(); ++nCnt) {
					String productId = getProductID(nCnt);
					if (inventory.a(productId)) {
						targetProductId = productId;
						// The util purchase is converted back to a library Purchase because
						// consumeAsync takes the library type.
						targetPurchase = convertPurchase(me_inventory.getPurchase(targetProductId));
						Log.d("InAppPurchase", "consumeAsync targetPurchase:" + targetPurchase);
						mBillingHelper.consumeAsync(targetPurchase, mConsumeFinishedListener);
						break;
					}
				}
				Log.d("InAppPurchase", "onQueryInventoryFinished <<<");
			}
		}
	};

	/**
	 * Each call starts clean: dispose() drops the previous helper before the new activity and
	 * context are stored. Setup completes asynchronously, so isSetupDone stays false until the
	 * callback succeeds.
	 */
	public static void setup(final Activity newObj, Context newContext) {
		dispose();
		
		me = newObj;
		me_context = newContext;

		isSetupDone = false;
	    
		Map<String, String> keys = new HashMap<String, String>();
		// The key map has one entry: the public key, registered under the store name that
		// convertPurchase also tags rebuilt purchases with.
		keys.put("com.lorrivia.xgen",	LORRIVIA_PUBLIC_KEY); // Don't change!

		OpenIabHelper.Options options = new OpenIabHelper.Options();
		options.storeKeys = keys;
		options.e = 1;
		
		// dispose() above always leaves mBillingHelper null, so every setup creates a new helper
		// with debug logging.
		if (mBillingHelper == null) {
			mBillingHelper = new OpenIabHelper(me, options);
			mBillingHelper.enableDebugLogging(true);
		}
		mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
				Log.d("InAppPurchase", ">>> OnIabSetupFinishedListener");
                // Failure records the offset error and sets -999, which requestProductDataStart
                // treats as a failed setup and skips.
                if (result.isFailure()) {
    				setLastAppStoreError(makeMsPlaytoreErrorCode(result.getResponse()), "");
    				setStatus(-999);
    				Log.d("InAppPurchase", "OnIabSetupFinishedListener result.isFailure(): " + result );
                }else{
					isSetupDone = true;
					Log.d("InAppPurchase", "OnIabSetupFinishedListener <<<");
				}
			}
		});
	}

	/*
	 * Description	: 支払い済みで未消費の商品が残っていないかの確認
	 */
	public static void requestProductDataStart() {
		/*
		 * 状況(セットアップ失敗)をチェック
		 */
		if (getStatus() != -999) {
			/*
			 * ステータスの更新
			 */
			setLastAppStoreError(0, "");
			setStatus(2);

			// The query is synchronous and also fetches details for additionalSkuList. On
			// IabException the error is recorded, but me_inventory keeps its previous value, so
			// the loop below inspects whatever inventory it held before.
			try {
				me_inventory = convertInventory(mBillingHelper.queryInventory(true, additionalSkuList));
			} catch (IabException e) {
				setLastAppStoreError(makeMsPlaytoreErrorCode(e.getResult().getResponse()), "");
				e.printStackTrace();
			}

			if (me_inventory != null) {
				// 購入済みリスト結果チェック
				for (int nCnt = 0; nCnt < getProductNum(); ++nCnt) {
					String productId = getProductID(nCnt);

					if (me_inventory.hasPurchase(productId)) {
						/*
						 * ステータスの更新
						 */
						 setStatus(4);
						 // Only the first owned product in getProductID order is recovered; status
						 // 4 plus the target fields signal a paid but unconsumed purchase, and the
						 // return skips status 3.
						 targetProductId = productId;

						// 消費できていない購入履歴があるのでリカバリーを行う。
						jp.co.oblato.monsterstrike.example.android.trivaldrivesample.util.Purchase purchase = me_inventory.getPurchase(targetProductId);
						targetOrderId = purchase.getOrderId();
						targetOriginalJson = purchase.getOriginalJson();
						targetSignature = purchase.getSignature();
					    Log.d("InAppPurchase", "requestProduct find recovery item : " + productId + " :orderId:" + targetOrderId);
					    Log.d("InAppPurchase", "oiginalJson : " + targetOriginalJson);
					    Log.d("InAppPurchase", "Signature   : " + targetSignature);
						return;
					}
				}
			}
			/*
			 * 復旧する商品情報が見つからなかった場合
			 */
			setStatus(3);
		}
	}

	/**
	 * Sets status 7 at once, then on the UI thread of me rejects invitation IDs 0 and -1 with
	 * -995. Otherwise the ID in decimal, e.g. 12345 becomes "12345", is the developer payload for
	 * launchPurchaseFlow, whose outcome arrives in mPurchaseFinishedListener.
	 */
	public static void startBuyProduct() {
		Log.d("InAppPurchase", ">>>>>> startBuyProductID start : itemId=" + targetProductId);

		setStatus(7); // 購入処理を開始する状態まで遷移する
		me.runOnUiThread(new Runnable() {
			public void run() {
				long invitationID = getInvitationID();
				if (invitationID == 0L || invitationID == -1L){
					setStatus(-995);
					return;
				}
				final String developerPayload = String.valueOf(invitationID);
				Log.d("dp", "dp:"+developerPayload);
				mBillingHelper.launchPurchaseFlow(me, targetProductId, REQUEST_CODE, mPurchaseFinishedListener, developerPayload);
			}
		});
	}

	/**
	 * Needs me_inventory from an earlier query; if it has no SKU details for targetProductId,
	 * nothing happens and the status is unchanged. Otherwise status 100 is set, an asynchronous
	 * query for just that product runs on the UI thread, and mGotInventoryListener consumes it.
	 */
	public static void finishTransaction() {
		Log.d("InAppPurchase", ">>> finishTransaction");
		/*
		 * 取得済みリストにあれば消費を行う
		 */
		if (me_inventory.hasDetails(targetProductId)) {
			Log.d("InAppPurchase", "targetProductId:" + targetProductId);
			setStatus(100);

			me.runOnUiThread(new Runnable() {
				public void run() {
					ArrayList<String> moreSkus = new ArrayList<String>();
					moreSkus.add(targetProductId);
					mBillingHelper.queryInventoryAsync(true, moreSkus, mGotInventoryListener);
				}
			});
		}
		Log.d("InAppPurchase", "finishTransaction <<<");
	}
}
