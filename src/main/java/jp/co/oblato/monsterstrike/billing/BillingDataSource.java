/*
 * Runs Google Play Billing through one process-wide instance: it connects, fetches product
 * details, launches purchase flows, and consumes or acknowledges purchases. Each outcome is
 * reported by setting status and error codes on InAppPurchaseBase rather than by returning a
 * value. The constructor starts the connection, and onBillingSetupFinished then sets status 1 or
 * retries with a doubling delay. setSkus fills the product lists; when a DetailsLiveData gains an
 * observer it triggers queryProductDetails, and onProductDetailsResponse posts the answer into
 * per-SKU live data that launchPurchaseFlow reads. Purchase results flow from onPurchasesUpdated
 * to processPurchases to processPurchase, and consumeSku finishes a transaction through
 * onConsumeFinished.
 */
package jp.co.oblato.monsterstrike.billing;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import jp.co.oblato.monsterstrike.InAppPurchase;
import jp.co.oblato.monsterstrike.InAppPurchaseBase;

public class BillingDataSource implements LifecycleObserver, PurchasesUpdatedListener,
        BillingClientStateListener, ProductDetailsResponseListener {
    private static final String LOG_TAG = "TrivialDrive:BillingDataSource";
    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance; destroy clears it.
     */
    public static volatile BillingDataSource sInstance;
    /**
     * Bound to the main looper, so delayed reconnect attempts run on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set true only by a successful setup result; set false on setup failure, on a lost service
     * connection, and by disconnect().
     */
    public boolean connected = false;
    public final BillingClient billingClient;
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1L * 1000L;
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15L * 60L * 1000L;
    /**
     * Wait before the next reconnect attempt. It doubles after each failure up to the 15-minute
     * cap and goes back to one second after a successful setup.
     */
    public long reconnectDelay = RECONNECT_TIMER_START_MILLISECONDS;

    /**
     * Held in resizable lists so that setSkus can clear and refill them. Membership in mSubsSkus
     * is what marks a SKU as a subscription everywhere in this class.
     */
    public final List mInAppSkus;
    public final List mSubsSkus;
    /**
     * Only setSkus builds these product entries, and queryProductDetails sends these lists, so
     * they stay empty until setSkus has run.
     */
    public final ArrayList mInAppProducts = new ArrayList();
    public final ArrayList mSubsProducts = new ArrayList();
    public final HashSet pendingSkus;

    /**
     * One map goes from SKU to a live data of SkuState, the other from SKU to a DetailsLiveData
     * holding ProductDetails. addSkus fills both, and nothing here ever empties them.
     */
    public final HashMap mLiveDataSkuStateMap = new HashMap();
    public final HashMap mLiveDataSkuDetailsMap = new HashMap();

    /**
     * Starts four hours in the past, so the first DetailsLiveData activation finds the last query
     * past the four-hour limit and queries at once.
     */
    public long lastQueryTime = -DateUtils.HOUR_IN_MILLIS * 4;

    /**
     * The arguments are used only when no instance exists yet. Later calls return the existing
     * instance and ignore them, until destroy clears it.
     */
    public static BillingDataSource getInstance(@NonNull Application application, String[] inAppSkus, String[] subsSkus, String[] pendingSkus) {
        if (sInstance == null) {
            synchronized (BillingDataSource.class) {
                if (sInstance == null) {
                    sInstance = new BillingDataSource(application, inAppSkus, subsSkus, pendingSkus);
                }
            }
        }
        return sInstance;
    }

    public BillingDataSource(Application application, String[] inAppSkus,
                              String[] subsSkus, String[] pendingSkus) {
        new MutableLiveData<>();
        // Arrays.asList returns a fixed-size view, so it is copied into an ArrayList that setSkus
        // can clear; a null array becomes an empty list.
        mInAppSkus = (inAppSkus == null) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(inAppSkus));
        mSubsSkus = (subsSkus == null) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(subsSkus));
        this.pendingSkus = new HashSet();
        if (pendingSkus != null) {
            this.pendingSkus.addAll(Arrays.asList(pendingSkus));
        }
        // This object receives purchase updates, and pending purchases are enabled for one-time
        // products. startConnection returns at once, and its result arrives in
        // onBillingSetupFinished.
        billingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases(
                    PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        billingClient.startConnection(this);

        addSkus(mInAppSkus);
        addSkus(mSubsSkus);
    }

    /**
     * Each SKU gets a new state live data and a new DetailsLiveData, replacing any earlier pair
     * under the same key. From then on, observers of the old objects receive no more posts from
     * this class.
     */
    public final void addSkus(final List skuList) {
        for (String sku : (List<String>) skuList) {
            MutableLiveData skuStateLiveData = new MutableLiveData();
            MutableLiveData skuDetailsLiveData = new DetailsLiveData(this);
            mLiveDataSkuStateMap.put(sku, skuStateLiveData);
            mLiveDataSkuDetailsMap.put(sku, skuDetailsLiveData);
        }
    }

    // Replaces the in-app and subscription SKU lists and their product queries
    public final void setSkus(List inAppSkus, List subsSkus) {
        // Only the SKU and product lists are cleared; the live-data maps keep their entries for
        // SKUs dropped here.
        if (!mInAppSkus.isEmpty()) {
            mInAppSkus.clear();
        }
        if (!mSubsSkus.isEmpty()) {
            mSubsSkus.clear();
        }
        if (!mInAppProducts.isEmpty()) {
            mInAppProducts.clear();
        }
        if (!mSubsProducts.isEmpty()) {
            mSubsProducts.clear();
        }
        // Each SKU goes into its name list and also becomes a product entry of the matching type,
        // so queryProductDetails sends INAPP and SUBS products as separate queries.
        for (String sku : (List<String>) inAppSkus) {
            mInAppSkus.add(sku);
            mInAppProducts.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(BillingClient.ProductType.INAPP).build());
        }
        for (String sku : (List<String>) subsSkus) {
            mSubsSkus.add(sku);
            mSubsProducts.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(BillingClient.ProductType.SUBS).build());
        }
        addSkus(mInAppSkus);
        addSkus(mSubsSkus);
    }

    /**
     * postValue hands the state to the main thread, so this can be called from billing callbacks
     * on other threads.
     */
    public final void setUnpurchased(String sku) {
        MutableLiveData skusStateLiveData = (MutableLiveData) mLiveDataSkuStateMap.get(sku);
        if (skusStateLiveData == null) {
            Log.e(LOG_TAG, "Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer console.");
        } else {
            skusStateLiveData.postValue(SkuState.SKU_STATE_UNPURCHASED);
        }
    }

    /**
     * Checks one purchase against the current account and posts its state for a single chosen SKU.
     * A purchased result stores the receipt through InAppPurchase and moves the shared status. Any
     * other result sets pending or failure status, unless the status is 2. processPurchases reads
     * the status afterwards and stops its loop on the values set here.
     */
    public final void processPurchase(Purchase purchase) {
        String accountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
        String accauntStatus = InAppPurchaseBase.getAccountId();
        List<String> purchaseSkus = purchase.getProducts();
        // When the purchase carries no account identifier, the developer payload is compared with
        // the invitation ID instead.
        if(accountId.isEmpty() == true) {
            accauntStatus = String.valueOf(InAppPurchaseBase.getInvitationID());
            accountId = purchase.getDeveloperPayload();
        }
        if(accountId.isEmpty() == true) {
        }
        else if(accountId.equals(accauntStatus) == false) {
            // A purchase that belongs to a different account is not processed. If it includes a
            // subscription SKU, setMonpassPFPurchaseDisable is called before returning.
            for (String sku : purchaseSkus) {
                if(mSubsSkus.contains(sku))
                {
                    InAppPurchaseBase.setMonpassPFPurchaseDisable();
                }
            }
            return;
        }


        String brandSku = "";
        // When several products qualify, the last one wins. A subscription SKU of plan 1 qualifies
        // only while isMonpassPurchase is true, and one of plan 2 only while
        // isMonpassPremiumPurchase is true. Other plans and all one-time SKUs always qualify. If
        // none qualifies, brandSku keeps its initial value.
        for (String sku : purchaseSkus) {
            // 継続課金
            if(mSubsSkus.contains(sku))
            {
                int purchaseType = InAppPurchaseBase.getMonpassPlanForSku(sku);
                Log.e(LOG_TAG, sku+" getMonpassPlanForSku:" + purchaseType);

                switch (purchaseType)
                {
                case 1: // Normal
                    if(InAppPurchaseBase.isMonpassPurchase() == true)
                    {
                        brandSku = sku;
                    }
                    break;
                case 2: // Premium
                    if(InAppPurchaseBase.isMonpassPremiumPurchase() == true)
                    {
                        brandSku = sku;
                    }
                    break;
                default:
                    brandSku = sku;
                    break;
                }
            }
            else {
                brandSku = sku;
            }

        }

        // 過去の状態に依存せず常に最新の状態だけを解釈する。
        ArrayList purchasedSkus = new ArrayList();
        // This local list shadows the pendingSkus field, which this method leaves untouched.
        ArrayList pendingSkus = new ArrayList();
        purchasedSkus.clear();
        pendingSkus.clear();

        MutableLiveData skusStateLiveData = (MutableLiveData) mLiveDataSkuStateMap.get(brandSku);
        if (skusStateLiveData == null) {
            Log.e(LOG_TAG, "Unknown SKU " + brandSku + ". Check to make sure SKU matches SKUS in the Play developer console.");
        } else {
            // An unacknowledged purchase is posted as PURCHASED and an acknowledged one as
            // PURCHASED_AND_ACKNOWLEDGED. Only purchased and pending results are collected for the
            // status decisions below.
            switch (purchase.getPurchaseState()) {
                case Purchase.PurchaseState.PURCHASED:
                    // item purchased
                    if (purchase.isAcknowledged()) {
                        skusStateLiveData.postValue(SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
                    } else {
                        skusStateLiveData.postValue(SkuState.SKU_STATE_PURCHASED);
                    }
                    purchasedSkus.add(brandSku);
                    break;
                case Purchase.PurchaseState.PENDING:
                    skusStateLiveData.postValue(SkuState.SKU_STATE_PENDING);
                    pendingSkus.add(brandSku);
                    break;
                case Purchase.PurchaseState.UNSPECIFIED_STATE:
                    skusStateLiveData.postValue(SkuState.SKU_STATE_UNPURCHASED);
                    break;
                default:
                    Log.e(LOG_TAG, "Purchase in unknown state: " + purchase.getPurchaseState());
            }
        }

        // The receipt uses the first product ID. Status 2 becomes 4 and any other status becomes
        // 8, and processPurchases stops its loop on either value.
        if (!purchasedSkus.isEmpty()) {
            InAppPurchase.setReciptData(purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature(), purchase.getProducts().get(0));

            String StoreTransactionID = purchase.getOrderId();
            String StoreReceiptADP = purchase.getOriginalJson();
            String StoreReceiptSignatureADP = purchase.getSignature();
            String ProductID = purchase.getProducts().get(0);
            String UserID = purchase.getAccountIdentifiers().getObfuscatedAccountId();

            if(InAppPurchaseBase.getStatus() == 2) {
                InAppPurchaseBase.setStatus(4);
            }
            else {
                InAppPurchaseBase.setStatus(8);
            }
            return;
        }
        InAppPurchaseBase.getStatus();
        // For results that are not purchased, status 2 is left alone. Otherwise a collected
        // pending purchase sets -992, and anything else sets -997 with error 30000 plus the
        // purchase state. An UNSPECIFIED_STATE purchase (state 0) gives 30000. A purchase whose
        // SKU had no live data was never collected, so it gives 30001 if purchased or 30002 if
        // pending.
        if (InAppPurchaseBase.getStatus() != 2) {
            if (!pendingSkus.isEmpty()) {
                // 保留中の場合
                InAppPurchaseBase.setStatus(-992);
            } else {
                InAppPurchaseBase.setLastAppStoreError(InAppPurchase.makeMsPlaytoreErrorCode(30000 + purchase.getPurchaseState()), "");
                InAppPurchaseBase.setStatus(-997);
            }
        }
    }

    // 契約・プロダクト情報取得
    public final void queryProductDetails() {
        // Each non-empty list is sent as its own asynchronous query, and the two answers arrive
        // separately in onProductDetailsResponse.
        if (mInAppSkus != null && !mInAppSkus.isEmpty()) {
            billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(mInAppProducts).build(), this);
        }
        if (mSubsSkus != null && !mSubsSkus.isEmpty()) {
            billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(mSubsProducts).build(), this);
        }
    }

    // 未消費の購入情報取得（リカバリ）
    public final void queryInAppPurchases() {
        // Only INAPP purchases are fetched. A failed query sets PRODUCT_ID_CHECK_ERROR with the
        // response code as the error.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        InAppPurchaseBase.setLastAppStoreError(InAppPurchase.makeMsPlaytoreErrorCode(billingResult.getResponseCode()), InAppPurchase.getErrorInfo());
                        InAppPurchaseBase.setStatus(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__PRODUCT_ID_CHECK_ERROR);
                        return;
                    }
                    // mInAppSkus is passed as the reset list, so every one-time SKU without an
                    // owned purchase is posted as unpurchased. processPurchases may move the
                    // status; the check is marked finished only if the status is still
                    // INIT_PRODUCT_ID_CHECK afterwards.
                    processPurchases(purchases, mInAppSkus);
                    // リカバリする購入なし
                    if (InAppPurchaseBase.getStatus() == InAppPurchaseBase.IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK) {
                        InAppPurchaseBase.setStatus(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_FINISH);
                    }
                });
    }

    // 購入済みアイテムの消費（定期購入は承認）
    public final void consumeSku(final String sku) {
        // Whether the SKU is a subscription decides both which purchase type is queried and
        // whether the purchase is then acknowledged or consumed.
        final boolean subs = mSubsSkus.contains(sku);
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(subs ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP).build(),
                (billingResult, purchases) -> {
                    int responseCode = billingResult.getResponseCode();
                    Purchase owned = null;
                    // If several owned purchases contain the SKU, the last one in the list is
                    // used.
                    if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases) {
                            if (purchase.getProducts().contains(sku)) {
                                owned = purchase;
                            }
                        }
                    }
                    if (owned == null) {
                        // A successful query with no matching purchase is reported as
                        // ITEM_NOT_OWNED, so the error code is the consume base plus 8. A failed
                        // query uses its own response code.
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            responseCode = BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
                        }
                        InAppPurchaseBase.setLastAppStoreError(InAppPurchase.makeMsPlaytoreErrorCode(InAppPurchase.MS_PLAYSTORE_ERROR_REQUEST_BUY_CONSUME_BASE + responseCode), InAppPurchase.getErrorInfo());
                        InAppPurchaseBase.setStatus(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__TRANSACTION_ERROR);
                        return;
                    }
                    final String purchaseToken = owned.getPurchaseToken();
                    // Subscriptions are acknowledged rather than consumed and finish with
                    // TRANSACTION_FINISH_SUBS. One-time items are consumed, so they can be bought
                    // again, and finish with TRANSACTION_FINISH.
                    if (subs) {
                        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                                result -> onConsumeFinished(result, purchaseToken, InAppPurchaseBase.IN_APP_PURCHASE_STATUS__TRANSACTION_FINISH_SUBS));
                    } else {
                        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                                (result, token) -> onConsumeFinished(result, token, InAppPurchaseBase.IN_APP_PURCHASE_STATUS__TRANSACTION_FINISH));
                    }
                });
    }

    /**
     * Shared completion for both acknowledge and consume. On OK it records the purchase token and
     * sets the caller's finish status. Otherwise the error code is the callback consume base plus
     * the response code, and the status becomes TRANSACTION_ERROR.
     */
    public final void onConsumeFinished(BillingResult billingResult, String purchaseToken, int finishStatus) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            InAppPurchase.setFinishPurchaseToken(purchaseToken);
            InAppPurchaseBase.setStatus(finishStatus);
        } else {
            InAppPurchaseBase.setLastAppStoreError(InAppPurchase.makeMsPlaytoreErrorCode(InAppPurchase.MS_PLAYSTORE_ERROR_REQUEST_BUY_CALLBACK_CONSUME_BASE + billingResult.getResponseCode()), InAppPurchase.getErrorInfo());
            InAppPurchaseBase.setStatus(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__TRANSACTION_ERROR);
        }
    }

    // 共有インスタンスを破棄（次のsetupで作り直す）
    public final void destroy() {
        // Clears the shared reference only if it still points to this object, so destroying an old
        // instance cannot drop a newer one. The billing connection stays open; disconnect ends it.
        synchronized (BillingDataSource.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    /**
     * Ends the client connection; this method schedules no reconnect.
     */
    public final void disconnect() {
        connected = false;
        billingClient.endConnection();
    }

    /**
     * Walks the purchases, skipping multi-product purchases and unknown SKUs, checks the signature
     * of purchased items, and hands each one to processPurchase. It stops once the status reaches
     * 4 or 8. Afterwards, every SKU in the second list that no purchase named is posted as
     * unpurchased. onPurchasesUpdated passes null there, so nothing is reset on that path.
     */
    public final void processPurchases(List purchases, List unacknowledgedPurchases) {
        HashSet purchasedSkus = new HashSet();
        if (purchases != null) {
            for (Purchase purchase : (List<Purchase>) purchases) {
                // A purchase with several products is reported through setAlertPost and skipped.
                // If it is the last element (compared by identity), -997 with code 99995 is set
                // unless the status is 2, and the method returns without the unpurchased reset
                // below.
                if (purchase.getProducts().size() > 1) {
                    InAppPurchaseBase.setAlertPost(1, 0, purchase.getOriginalJson());
                    if (purchases.get(purchases.size()-1) == purchase) {
                        if(InAppPurchaseBase.getStatus() != 2) {
                            InAppPurchaseBase.setLastAppStoreError(InAppPurchase.makeMsPlaytoreErrorCode(99995), "");	// セットで購入
                            InAppPurchaseBase.setStatus(-997);
                        }
                        return;
                    }
                    continue;
                }

                String sku = purchase.getProducts().get(0);
                MutableLiveData skusStateLiveData = (MutableLiveData) mLiveDataSkuStateMap.get(sku);
                if (skusStateLiveData == null) {
                    Log.e(LOG_TAG, "Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer console.");
                    continue;
                }
                // The SKU counts as seen before the signature check, so a purchase with a bad
                // signature is skipped but its SKU is not reset to unpurchased.
                purchasedSkus.add(sku);
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Only PURCHASED items are signature-checked; pending and unspecified ones go
                    // straight to processPurchase.
                    if (!Security.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                        Log.e(LOG_TAG, "Invalid signature on purchase. Check to make sure your public key is correct.");
                        continue;
                    }
                    processPurchase(purchase);
                    pendingSkus.contains(sku);
                } else {
                    processPurchase(purchase);
                }
                // processPurchase sets these two values after recording a purchased item. So the
                // loop ends once one purchased item is recorded, or after the first item if the
                // status already held either value.
                if ((InAppPurchaseBase.getStatus() == 4) || (InAppPurchaseBase.getStatus() == 8)) {
                    break;
                }
            }
        }
        if (unacknowledgedPurchases != null) {
            for (String sku : (List<String>) unacknowledgedPurchases) {
                if (!purchasedSkus.contains(sku)) {
                    setUnpurchased(sku);
                }
            }
        }
    }
    /**
     * Starts a purchase with the details already loaded into the SKU's DetailsLiveData. The
     * outcome arrives later in onPurchasesUpdated; only a failure to launch is reported here.
     */
    public final void launchPurchaseFlow(Activity activity, String sku, String... upgradeSkus) {
        LiveData skuDetailsLiveData = (LiveData) mLiveDataSkuDetailsMap.get(sku);
        // A SKU never registered by addSkus sets error 99994. A registered SKU whose details have
        // not arrived yet sets 99996. Both set status -999.
        if (skuDetailsLiveData == null) {
            InAppPurchaseBase.setLastAppStoreError(InAppPurchase.makeMsPlaytoreErrorCode(99994), InAppPurchase.getErrorInfo());
            InAppPurchaseBase.setStatus(-999);
            return;
        }

        ProductDetails skuDetails = (ProductDetails) skuDetailsLiveData.getValue();
        String accountId = InAppPurchaseBase.getAccountId();
        if (skuDetails != null) {
            // With upgrade SKUs, owned subscriptions are queried first and delivered to a
            // SubscriptionUpgradeListener, along with the target details, the account ID and the
            // activity.
            if (upgradeSkus.length > 0) {
                billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                        new SubscriptionUpgradeListener(this, sku, skuDetails, accountId, activity));
            } else {
                List productDetailsParamsList = new ArrayList();
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails).build());
                // The current account ID is attached to the purchase, and processPurchase later
                // compares it with the account in effect.
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).setObfuscatedAccountId(accountId).build();
                BillingResult responseCode = billingClient.launchBillingFlow(activity, billingFlowParams);

                // A launch failure becomes 10000 plus the response code, with status -997. For
                // example, BILLING_UNAVAILABLE (3) gives 10003.
                if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.e(LOG_TAG, "Billing failed: + " + responseCode.getDebugMessage());
                    InAppPurchaseBase.setLastAppStoreError(InAppPurchase.makeMsPlaytoreErrorCode(10000 + responseCode.getResponseCode()), InAppPurchase.getErrorInfo());
                    InAppPurchaseBase.setStatus(-997);
                }
            }
        } else {
            Log.e(LOG_TAG, "ProductDetails not found for: " + sku);
            InAppPurchaseBase.setLastAppStoreError(InAppPurchase.makeMsPlaytoreErrorCode(99996), InAppPurchase.getErrorInfo());
            InAppPurchaseBase.setStatus(-999);
        }
    }

    // ProductDetailsResponseListener
    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
        // Receives the answer to each queryProductDetails request. INAPP and SUBS answers arrive
        // separately, and each one posts details only into the live data of SKUs already
        // registered.
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        List<ProductDetails> skuDetailsList = productDetailsResult.getProductDetailsList();
        List<UnfetchedProduct> unfetchedProductList = productDetailsResult.getUnfetchedProductList();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                Log.e(LOG_TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case BillingClient.BillingResponseCode.OK:
                // Products the store could not return are logged one by one; the products that
                // were returned are still posted below.
                if (unfetchedProductList != null && !unfetchedProductList.isEmpty()) {
                    for (UnfetchedProduct unfetchedProduct : unfetchedProductList) {
                        Log.e(LOG_TAG, "Unfetched product: id=" + unfetchedProduct.getProductId() + " type="
                                + unfetchedProduct.getProductType() + " statusCode=" + unfetchedProduct.getStatusCode());
                    }
                }
                if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                    Log.e(LOG_TAG, "onProductDetailsResponse: Found null or empty ProductDetails. " + "Check to see if the SKUs you requested are correctly published " + "in the Google Play Console.");
                } else {
                    for (ProductDetails details : skuDetailsList) {
                        String productId = details.getProductId();
                        MutableLiveData skuDetailsMutableLiveData = (MutableLiveData) mLiveDataSkuDetailsMap.get(productId);
                        if (skuDetailsMutableLiveData != null) {
                            // postValue delivers on the main thread, so launchPurchaseFlow's
                            // getValue sees the details only after that post has run.
                            skuDetailsMutableLiveData.postValue(details);
                        } else {
                            Log.e(LOG_TAG, "Unknown sku: " + productId);
                        }
                    }
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
            default:
                Log.wtf(LOG_TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
        }
        // A successful answer records the time, starting a new four-hour window. Any other answer
        // goes back to four hours in the past, so the next DetailsLiveData activation queries
        // again.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            lastQueryTime = SystemClock.elapsedRealtime();
        } else {
            lastQueryTime = -DateUtils.HOUR_IN_MILLIS*4;
        }
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Result of a launched purchase flow. Purchases are processed with no reset list, and a
        // user cancel sets -998. Everything else falls through to error 20000 plus the response
        // code with status -997; for example, ITEM_ALREADY_OWNED (7) gives 20007.
        int responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases != null) {
                    processPurchases(purchases, null);
                    return;
                }
                // A successful result with no purchases is ignored unless the status is 7, in
                // which case it is reported as error 20000.
                if (InAppPurchaseBase.getStatus() != 7) {
                    return;
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                InAppPurchaseBase.setStatus(-998);
                return;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(LOG_TAG, "onPurchasesUpdated: Developer error means that Google Play " + "does not recognize the configuration. If you are just getting started, " + "make sure you have configured the application correctly in the " + "Google Play Console. The SKU product ID must match and the APK you " + "are using must be signed with release keys.");
                break;
            default:
                billingResult.getResponseCode();
                billingResult.getDebugMessage();
        }
        InAppPurchaseBase.setLastAppStoreError(InAppPurchase.makeMsPlaytoreErrorCode(20000 + billingResult.getResponseCode()), "");
        InAppPurchaseBase.setStatus(-997);
    }

    // BillingClientStateListener
    @Override
    public final void onBillingServiceDisconnected() {
        // A lost connection is reported as error 99998 with status -999, then a reconnect is
        // scheduled. The delay starts at one second and doubles per failure: 1, 2, 4 and so on up
        // to 512 seconds, then 1024 is capped at 900 seconds.
        InAppPurchaseBase.setLastAppStoreError(InAppPurchase.makeMsPlaytoreErrorCode(99998), InAppPurchase.getErrorInfo());
        InAppPurchaseBase.setStatus(-999);

        connected = false;
        Runnable retryCheck = () -> billingClient.startConnection(this);

        mainHandler.postDelayed(retryCheck, reconnectDelay);
        reconnectDelay = Math.min(reconnectDelay * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // Success resets the backoff to one second and sets status 1.
            reconnectDelay = RECONNECT_TIMER_START_MILLISECONDS;
            connected = true;
            InAppPurchaseBase.setStatus(1);
        } else {
            // A failed setup reports its response code directly as the error, then retries on the
            // same doubling schedule as a lost connection.
            connected = false;
            InAppPurchaseBase.setLastAppStoreError(InAppPurchase.makeMsPlaytoreErrorCode(responseCode), InAppPurchase.getErrorInfo());
            InAppPurchaseBase.setStatus(-999);

            Runnable retryCheck = () -> billingClient.startConnection(this);
            mainHandler.postDelayed(retryCheck, reconnectDelay);
            reconnectDelay = Math.min(reconnectDelay * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
        }
    }

    /**
     * Per-SKU purchase state, posted by processPurchase and setUnpurchased.
     */
    public enum SkuState {
        SKU_STATE_UNPURCHASED, SKU_STATE_PENDING, SKU_STATE_PURCHASED, SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
    }
}
