/*
 * Keeps static, process-wide in-app purchase state and product queries next to a set of native
 * bridge methods. setProductId builds a list of requested product IDs that getProductNum and
 * getProductID read back and resetRequestProductId empties. The title, description, price and
 * currency readers all go through getProductDetails, which looks a product up in the
 * BillingDataSource held in mBillingDataSource; while that field is null, each reader returns its
 * fallback value. A single status code is read and written through getStatus and setStatus, and
 * the target* fields hold the last purchase result for the getLast* getters.
 */
package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LiveData;

import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import jp.co.oblato.monsterstrike.billing.BillingDataSource;

public abstract class InAppPurchaseBase extends Activity {

	/**
	 * Status codes: negative values mark errors, timeouts or a cancelled purchase, while positive
	 * values mark waiting and progress stages (1–8 for product checks and buying, 100–102 for
	 * transactions).
	 */
	public static final int IN_APP_PURCHASE_STATUS__ERROR = -999;
	public static final int IN_APP_PURCHASE_STATUS__CALLBACK_TIMEOUT_ERROR = -993;

	public static final int IN_APP_PURCHASE_STATUS__WAIT                      = 1;
	public static final int IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK     = 2;
	public static final int IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_FINISH  = 3;
	public static final int IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_RECOVERY = 4;

	public static final int IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_WAIT       = 7;
	public static final int IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_FINISH     = 8;

	public static final int IN_APP_PURCHASE_STATUS__PRODUCT_ID_CHECK_ERROR    = -994;
	public static final int IN_APP_PURCHASE_STATUS__INVITATION_ID_ERROR       = -995;
	public static final int IN_APP_PURCHASE_STATUS__TRANSACTION_ERROR         = -996;
	public static final int IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_ERROR      = -997;
	public static final int IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_CANCEL     = -998;
	public static final int IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_PENDING_ERROR = -992;

	public static final int IN_APP_PURCHASE_STATUS__TRANSACTION_WAIT          = 100;
	public static final int IN_APP_PURCHASE_STATUS__TRANSACTION_FINISH        = 101;
	public static final int IN_APP_PURCHASE_STATUS__TRANSACTION_FINISH_SUBS   = 102;

	/**
	 * Last purchase result; the string fields start as empty strings, so a getter called before
	 * anything is assigned returns "" rather than null, and targetPrice starts at 0.
	 */
	protected static int targetPrice;
	protected static String targetProductId = "";
	protected static String targetFinishPurchaseToken = "";
	protected static String targetOriginalJson = "";
	protected static String targetOriginalParam = "";
	protected static String targetSignature = "";
	protected static String targetOrderId = "";

	protected static Activity me = null;
	protected static Context me_context = null;

	protected static BillingDataSource mBillingDataSource;
	/**
	 * Product IDs queued by setProductId; null until the first setProductId call, and the readers
	 * below treat null as an empty list.
	 */
	protected static List<String> additionalSkuList;

	public native static long getInvitationID();

	public native static boolean isMonpassPremiumPurchase();
	public native static boolean isMonpassPurchase();

	static final String TAG = "InAppPurchase";

	public native static int getMonpassPlanForSku(String productId);  // JNI
	public native static int getItemPriceFromProductIdStr(String productId); // JNI

	public native static String getAccountId();  // JNI
	public native static void setAlertPost(int code, int kind, String message);  // JNI
	public native static void setLastAppStoreError(int stampBoolean, String message);  // JNI

	public native static void setMonpassPFPurchaseDisable();  // JNI
	public native static void setMonpassPFPurchaseEnable();  // JNI

	public static boolean isIabService() {
		return false;
	}
	/**
	 * Parses the string as a number and divides by 1,000,000, scaling a micro-unit amount to whole
	 * units: "1200000" gives 1.2. A non-numeric string throws NumberFormatException.
	 */
	public static double pickPriceValue(String productId){
		return Double.parseDouble(productId) / 1000000;
	}

	/**
	 * Returns the literal "ERROR" when billing is not set up or the product has no loaded details.
	 */
	public static String getProductTitle(String productId){
		if(mBillingDataSource == null){
			return "ERROR";
		}
		ProductDetails productDetails = getProductDetails(productId);
		if(productDetails == null){
			return "ERROR";
		}
		else{
			return productDetails.getTitle();
		}

	}
	public static String getProductDescription(String productId){
		if(mBillingDataSource == null){
			return "ERROR";
		}
		ProductDetails productDetails = getProductDetails(productId);
		if(productDetails == null){
			return "ERROR";
		}
		else{
			return productDetails.getDescription();
		}
	}
	/**
	 * Picks the currency by product type: one-time products use their single offer, subscriptions
	 * use the first pricing phase of the first offer, and any other type gives "ERROR", which
	 * getDefaultFractionDigits checks for.
	 */
	public static String getProductCurrency(String productId){
		if(mBillingDataSource == null){
			return "ERROR";
		}
		ProductDetails productDetails = getProductDetails(productId);
		if(productDetails == null){
			return "ERROR";
		}
		if (productDetails.getProductType().equals(ProductType.INAPP)) {
			return productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
		} else if (productDetails.getProductType().equals(ProductType.SUBS)) {
			// An empty offer list or phase list makes get(0) throw IndexOutOfBoundsException.
			return productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
		} else {
			return "ERROR";
		}

	}
	/**
	 * Returns the raw amount in micros as a double, not in currency units, and 0 when nothing is
	 * found; a price of 1.20 comes back as 1200000.0. Subscriptions use the same first-offer,
	 * first-phase choice as getProductCurrency.
	 */
	public static double getProductPriceValue(String productId){
		if(mBillingDataSource == null){
			return 0;
		}
		ProductDetails productDetails = getProductDetails(productId);
		if(productDetails == null){
			return 0;
		}
		if (productDetails.getProductType().equals(ProductType.INAPP)) {
			return productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
		} else if (productDetails.getProductType().equals(ProductType.SUBS)) {
			return productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
		} else {
			return 0;
		}
	}
	/**
	 * Returns the store's preformatted price string, chosen per product type as in
	 * getProductCurrency.
	 */
	public static String getProductPrice(String productId){
		if(mBillingDataSource == null){
			return "ERROR";
		}
		ProductDetails productDetails = getProductDetails(productId);
		if(productDetails == null){
			return "ERROR";
		}
		if (productDetails.getProductType().equals(ProductType.INAPP)) {
			return productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
		} else if (productDetails.getProductType().equals(ProductType.SUBS)) {
			return productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
		} else {
			return "ERROR";
		}

	}
	/**
	 * Returns the smallest currency step, 10 to the minus fraction digits, built by repeated
	 * multiplication by 0.1: a currency with 2 default digits gives about 0.01 and one with 0
	 * digits gives 1. Returns -1.0 when billing is absent or the currency reads as "ERROR".
	 */
	public static double getDefaultFractionDigits(String productId){
		if(mBillingDataSource == null){
			return -1.0;
		}
		String pcc = getProductCurrency(productId);
		if(pcc.equals(("ERROR"))){
			return -1.0;
		}else{
			Currency curObj = Currency.getInstance(pcc);
			if (curObj == null) return -1.0;
			int fractionDigits = curObj.getDefaultFractionDigits();
			double fractionalPart = 1;
			for(int i=0;i<fractionDigits;i++){
				fractionalPart *= 0.1;
			}
			return fractionalPart;
		}
	}

	public static void requestProductDataStart() {
	}
	public static void resetRequestProductId() {
		if (additionalSkuList == null) return;
		additionalSkuList.clear();
	}

	/**
	 * Appends the ID, creating the list on first use; duplicates are kept, so adding the same ID
	 * twice counts twice in getProductNum.
	 */
	public static void setProductId(String productID, int strProductListIndex) {
		if(additionalSkuList == null){
			additionalSkuList = new ArrayList<>();
		}

		LogUtil.d(TAG, productID);
		additionalSkuList.add(productID);
	}

	public static void setup(Activity inActivity, Context context){
	}

	public static void dispose() {
	}

	public static int getStatus() {
		return mPurchaseStatus;
	}

	/**
	 * Logs the old and new code before overwriting; no transition is checked, so any code can
	 * follow any other.
	 */
	public static void setStatus(int status) {
		LogUtil.d(TAG, "setStatus " + mPurchaseStatus + " -> " + status);
		mPurchaseStatus = status;
	}

	public static String getLastPurchasesOriginalParam(){
		return targetOriginalParam;
	}

	public static void finishTransaction(){
	}

	public static int isProductPurchased(String strProductID) {
		return 0;
	}

	public static void startBuyProduct(){
	}

	public static void setBuyProductId(String productId) {
		targetProductId = productId;
		LogUtil.d(TAG, ">>> setBuyProductID:" + targetProductId);
	}

	public static int getProductNum() {
		if(additionalSkuList == null) return 0;
		return additionalSkuList.size();
	}

	/**
	 * Returns null when no ID was ever added; an index outside 0..getProductNum()-1 throws
	 * IndexOutOfBoundsException.
	 */
	public static String getProductID(int index) {
		if(additionalSkuList == null) return null;
		return additionalSkuList.get(index);
	}

	public static String getLastPurchasesResultJson() {
		LogUtil.d("iabau", "getLastPurchasesResultJson=" + targetOriginalJson + " " + targetOriginalJson.length());
		return targetOriginalJson;
	}

	public static String getLastPurchasesResultProductId() {
		return targetProductId;
	}

	public static String getLastPurchasesResultOrderId() {
		return targetOrderId;
	}

	public static int getLastPurchasesPrice() {
		return targetPrice;
	}

	public static String getLastPurchasesSignature() {
		return targetSignature;
	}

	public static String getFinishPurchaseToken() {
		return targetFinishPurchaseToken;
	}

	public static void setConsumeProductId(String ConsumeProductId){
	}

	/**
	 * Looks the ID up in the data source's map of LiveData entries and returns the current value;
	 * the result is null when billing is not set up, the ID has no entry, or the LiveData has not
	 * received a value yet.
	 */
	public static ProductDetails getProductDetails(String productId){
		if (mBillingDataSource == null) {
			return null;
		}
		LiveData<ProductDetails> productDetailsLiveData = (LiveData<ProductDetails>) mBillingDataSource.mLiveDataSkuDetailsMap.get(productId);
		if (productDetailsLiveData == null) {
			return null;
		}
		return productDetailsLiveData.getValue();
	}

	/**
	 * Public and static, so any caller can read or replace the status directly without the logging
	 * in setStatus.
	 */
	public static int mPurchaseStatus = IN_APP_PURCHASE_STATUS__WAIT;
}
