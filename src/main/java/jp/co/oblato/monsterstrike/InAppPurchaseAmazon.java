/*
 * Wraps the Amazon In-App Purchasing PurchasingService in static methods that move a shared status
 * code from InAppPurchaseBase through request, purchase and fulfillment steps. setup must run
 * first, since it creates the MSAmazonIapManager and listener that the receipt and fulfillment
 * methods read, and dispose clears them again. Each service call is wrapped so that a thrown
 * exception records a 99000x error and a negative status instead of propagating.
 */
package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.content.Context;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;

import jp.co.oblato.monsterstrike.amazon.MSAmazonIapManager;
import jp.co.oblato.monsterstrike.amazon.MSAmazonPurchasingListener;

/**
 * In-App Purchase for Amazon.
 */
public class InAppPurchaseAmazon extends InAppPurchaseBase {
    public static MSAmazonIapManager iapManager;
    public static MSAmazonPurchasingListener purchasingListener;
	
	public static boolean isIabService() {
		// True only after setup has created both objects and before dispose clears them.
		return (null != iapManager) && (null != purchasingListener);
	}

	public static void setup(Activity activity, Context context) {
		// Because dispose clears the listener first, the null check below always passes and every
		// setup call builds and registers a fresh manager and listener.
		InAppPurchaseAmazon.dispose();

		if (null == purchasingListener) {
			LogUtil.d("InAppPurchase", "onCreate: registering PurchasingListener");
			InAppPurchaseBase.me = activity;
            InAppPurchaseBase.me_context = context;
            InAppPurchaseAmazon.iapManager = new MSAmazonIapManager(activity);
            InAppPurchaseAmazon.purchasingListener = new MSAmazonPurchasingListener(iapManager);
            PurchasingService.registerListener(InAppPurchaseBase.me_context.getApplicationContext(), purchasingListener);
            LogUtil.d("InAppPurchase", "IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
		}
	}

	public static void dispose() {
        InAppPurchaseBase.me = null;
        InAppPurchaseBase.me_context = null;
		InAppPurchaseAmazon.iapManager = null;
		InAppPurchaseAmazon.purchasingListener = null;
	}

	public static void requestProductDataStart() {
        // Once an earlier request has failed and set -999, later calls return at once without
        // touching the error or status.
        if (-999 == getStatus())
            return;
        setLastAppStoreError(0, "");
        setStatus(2);

        try {
			// Passing false asks for updates since the last sync rather than a full reset; results
			// come back through the registered listener, not from this call.
			PurchasingService.getPurchaseUpdates(false);
		} catch (Exception e) {
			setLastAppStoreError(990001, "");
			setStatus(-999);
			e.printStackTrace();
		}
	}

    public static boolean setTargetReceipt() {
        // Requires iapManager from setup; returns false and leaves the target fields untouched
        // when the manager holds no receipt.
        if (InAppPurchaseAmazon.iapManager.receipt == null) {
            LogUtil.d("InAppPurchase", "no receipt!");
            return false;
        }
        else {
            LogUtil.d("InAppPurchase", "requestProduct find recovery ");
            // Copies the receipt's string form and the manager's original param into the shared
            // target fields, with the price looked up from targetProductId, which must be set
            // beforehand.
            targetOriginalJson = InAppPurchaseAmazon.iapManager.receipt.toString();
            targetOriginalParam = InAppPurchaseAmazon.iapManager.originalParam;
            targetPrice = InAppPurchaseBase.getItemPriceFromProductIdStr(targetProductId);
            LogUtil.d("InAppPurchase", "targetOriginalJson : " +targetOriginalJson );
            LogUtil.d("InAppPurchase", "targetOriginalParam   : " +targetOriginalParam );
            LogUtil.d("InAppPurchase", "targetPrice   : " +targetPrice );
            return true;
        }
    }
	


    // トランザクションの終了処理
    public static void finishTransaction() {
        LogUtil.d("InAppPurchase", ">>> finishTransaction");
        LogUtil.d("InAppPurchase", "targetProductId:" +targetProductId );
        // Status goes to 100 while notifying and 101 once the manager is marked fulfilled, or to
        // -996 with error 990003 if the notify call throws, in which case setFulfilled is skipped.
        setStatus(100);
        try {
            PurchasingService.notifyFulfillment(InAppPurchaseAmazon.iapManager.receiptId, FulfillmentResult.FULFILLED);
		} catch (Exception e) {
			setLastAppStoreError(990003, "");
			setStatus(-996);
			e.printStackTrace();
			return;
		}
		InAppPurchaseAmazon.iapManager.setFulfilled();
		setStatus(101);
		LogUtil.d("InAppPurchase", "finishTransaction <<<");
	}

	public static void startBuyProduct() {
        LogUtil.d("InAppPurchase", ">>>>>> startBuyProductID start : itemId="+targetProductId);
        // Status 7 marks a purchase in progress; the store's answer arrives later through the
        // registered listener.
        setStatus(7);

		try {
			PurchasingService.purchase(targetProductId);
		} catch (Exception e) {
			setLastAppStoreError(990002, "");
			setStatus(-997);
			e.printStackTrace();
		}
	}

	public static int makeMsPlaytoreErrorCode(int aPlaystoreEventCode) {
		// Shifts a store event code into a separate numeric range, so for example 12 becomes
		// 900012.
		int msCode = aPlaystoreEventCode + 900000;
		return msCode;
	}
		
}
