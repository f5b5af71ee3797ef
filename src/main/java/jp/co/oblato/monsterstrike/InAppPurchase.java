/*
 * Drives Google Play billing through one shared BillingDataSource, keeping all of its state in
 * static fields inherited from InAppPurchaseBase. A caller first runs setup with the activity and
 * registers product IDs with setProductId. It then calls requestProductDataStart, which hands
 * those lists to the data source and queries product details and owned purchases. A purchase
 * starts with setBuyProductId then startBuyProduct, and ends with setConsumeProductId then
 * finishTransaction. Each step records its progress in the base status field, and failures become
 * error codes offset by 400000 through makeMsPlaytoreErrorCode.
 */
package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.List;

import jp.co.oblato.monsterstrike.billing.BillingDataSource;

public class InAppPurchase extends InAppPurchaseBase
{
    /**
     * Added to every store result by makeMsPlaytoreErrorCode, e.g. BUY_UNKOWN_ERROR 99999 is
     * reported as 499999.
     */
    private static final int MS_PLAYSTORE_ERROR_REQUEST_BASE = 400000;
    private static final int REQUEST_CODE = 826;
    protected static String consumeProductId = "";
    /**
     * Incremented on every setup and never reset here, so getErrorInfo can report how many times
     * setup ran.
     */
    protected static int setupCnt = 0;
    /**
     * Both lists stay null until the first setProductId call, which creates them;
     * resetRequestProductId only empties them.
     */
    protected static List<String> additionalSkuListInApp;
    protected static List<String> additionalSkuListSubs;

    /**
     * The setup-stage codes sit at 99994..99999 above this zero base. The later bases are call
     * 10000, callback 20000, receipt 30000, consume 40000 and consume callback 41000.
     */
    public static final int MS_PLAYSTORE_ERROR_REQUEST_BUY_SETUP_BASE = 0;
    public static final int MS_PLAYSTORE_ERROR_REQUEST_BUY_MANY_PRODUCTS_ERROR = MS_PLAYSTORE_ERROR_REQUEST_BUY_SETUP_BASE + 99995;
    public static final int MS_PLAYSTORE_ERROR_REQUEST_BUY_PRODUCTDETAILS_NOT_FOUND_ERROR = MS_PLAYSTORE_ERROR_REQUEST_BUY_SETUP_BASE + 99996;
    public static final int MS_PLAYSTORE_ERROR_REQUEST_BUY_UPDATE_PARAM_ERROR = MS_PLAYSTORE_ERROR_REQUEST_BUY_SETUP_BASE + 99997;
    public static final int MS_PLAYSTORE_ERROR_REQUEST_BUY_DISCONNECT = MS_PLAYSTORE_ERROR_REQUEST_BUY_SETUP_BASE + 99998;
    public static final int MS_PLAYSTORE_ERROR_REQUEST_BUY_UNKOWN_ERROR = MS_PLAYSTORE_ERROR_REQUEST_BUY_SETUP_BASE + 99999;
    public static final int MS_PLAYSTORE_ERROR_REQUEST_BUY_NULL_SKU＿DATAMAP_ERROR = MS_PLAYSTORE_ERROR_REQUEST_BUY_SETUP_BASE + 99994;

    public static final int MS_PLAYSTORE_ERROR_REQUEST_BUY_CALL_BASE = MS_PLAYSTORE_ERROR_REQUEST_BUY_SETUP_BASE + 10000;
    public static final int MS_PLAYSTORE_ERROR_REQUEST_BUY_CALLBACK_BASE = MS_PLAYSTORE_ERROR_REQUEST_BUY_SETUP_BASE + 20000;
    public static final int MS_PLAYSTORE_ERROR_REQUEST_BUY_CALLBACK_RECIPT_BASE = MS_PLAYSTORE_ERROR_REQUEST_BUY_SETUP_BASE + 30000;
    public static final int MS_PLAYSTORE_ERROR_REQUEST_BUY_CONSUME_BASE = MS_PLAYSTORE_ERROR_REQUEST_BUY_SETUP_BASE + 40000;
    public static final int MS_PLAYSTORE_ERROR_REQUEST_BUY_CALLBACK_CONSUME_BASE = MS_PLAYSTORE_ERROR_REQUEST_BUY_SETUP_BASE + 41000;

    /**
     * dispose runs first, so a repeated setup destroys and drops the old data source before a new
     * one is fetched. me must be set here before startBuyProduct posts work to its UI thread.
     */
    public static void setup(Activity activity,Context context)
    {
        dispose();
        me = activity;
        me_context = context;

        setupCnt++;

        // BillingDataSource取り出し
        if( mBillingDataSource == null ) mBillingDataSource = BillingDataSource.getInstance( activity.getApplication(), null, null, null );
    }

    /**
     * Clears the activity references and tears down the data source with destroy, then disconnect.
     * An IllegalArgumentException from either is only logged; any other throwable leaves the
     * method before the field is nulled.
     */
    public static void dispose()
    {
        me = null;
        me_context = null;
        if( mBillingDataSource != null )
        {
            try{
                mBillingDataSource.destroy();
                mBillingDataSource.disconnect();
            }
            catch(IllegalArgumentException e){
                e.printStackTrace();
            }
            catch(Throwable e){
                throw e;
            }
            mBillingDataSource = null;
        }
    }

    public static boolean isIabService()
    {
        // Needs both a CONNECTED state and isConnected() to be true; a null source counts as no
        // service.
        if ( mBillingDataSource == null || mBillingDataSource.billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED )
            return false;

        if ( mBillingDataSource.connected == false )
            return false;

        return true;

    }

    public static int makeMsPlaytoreErrorCode(int result)
    {
        return MS_PLAYSTORE_ERROR_REQUEST_BASE + result;
    }

    /**
     * Builds a diagnostic string in the form "setupCnt,state,", e.g. "3,2," after three setups
     * with state 2, or "1,null," when no source exists. The trailing comma is always present.
     */
    public static String getErrorInfo()
    {
        if ( mBillingDataSource == null )
        {
            return setupCnt + "," + "null" + ",";
        }

        int connectState = mBillingDataSource.billingClient.getConnectionState();
        return setupCnt + "," + connectState + ",";
    }

    // プロダクト情報リクエストスタート.
    public static void requestProductDataStart()
    {
        // Returns at once while the global status is ERROR. This method never sets ERROR itself,
        // so a failure here can be retried.
        if ( getStatus() == IN_APP_PURCHASE_STATUS__ERROR ) return;

        try
        {
            setStatus( IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK );

            // The SKU lists are handed over before details and purchases are queried. Any
            // exception, including one from a missing data source, is reported as 499999 with
            // PRODUCT_ID_CHECK_ERROR.
            mBillingDataSource.setSkus( additionalSkuListInApp, additionalSkuListSubs );
            mBillingDataSource.queryProductDetails();
            mBillingDataSource.queryInAppPurchases();
        }
        catch ( Exception e )
        {
            setLastAppStoreError( makeMsPlaytoreErrorCode( MS_PLAYSTORE_ERROR_REQUEST_BUY_UNKOWN_ERROR ), String.valueOf("") );
            e.printStackTrace();
            setStatus( IN_APP_PURCHASE_STATUS__PRODUCT_ID_CHECK_ERROR );
        }
    }

    // 購入処理（定期の場合のみ、飛んできたProductIDを見る）
    public static void startBuyProduct()
    {
        LogUtil.d( TAG , ">>>>>> startBuyProductID start : itemId=" + targetProductId );

        // The status becomes BUY_WAIT on the calling thread before the work is posted, so a poller
        // sees the wait state even before the UI thread runs.
        setStatus( IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_WAIT );

        me.runOnUiThread(new Runnable()
        {
            public void run()
            {
                //InvitationIDがないか無効値ならエラー
                long invitationID = getInvitationID();
                // Zero and -1 from the native getInvitationID both count as no ID, and the
                // purchase flow is then never launched.
                if ( invitationID == 0 || invitationID == -1 )
                {
                    setStatus( IN_APP_PURCHASE_STATUS__INVITATION_ID_ERROR );
                    return;
                }

                // Only IDs registered with type 1 in setProductId launch as subscriptions; every
                // other ID uses the two-argument overload.
                if ( additionalSkuListSubs.contains( targetProductId ) )
                {
                    mBillingDataSource.launchPurchaseFlow( me, targetProductId, BillingClient.ProductType.SUBS );
                } 
                else 
                {
                    mBillingDataSource.launchPurchaseFlow( me, targetProductId  );
                }
            }
        });
    }


    // 購入完了処理
    public static void finishTransaction()
    {
        LogUtil.d( TAG , ">>> finishTransaction" );
        LogUtil.d( TAG , "consumeProductId:" + consumeProductId );

        // The status stays TRANSACTION_WAIT here, and the finish token is cleared before
        // consuming. consumeProductId must be set through setConsumeProductId before this call.
        setStatus( IN_APP_PURCHASE_STATUS__TRANSACTION_WAIT );
        setFinishPurchaseToken("");
        mBillingDataSource.consumeSku( consumeProductId );

        LogUtil.d( TAG, "finishTransaction <<<" );
    }

    
    // BuyするID
    public static void resetRequestProductId()
    {
        if ( additionalSkuList != null ) additionalSkuList.clear();
        if ( additionalSkuListInApp != null ) additionalSkuListInApp.clear();
        if ( additionalSkuListSubs != null ) additionalSkuListSubs.clear();
    }
    /**
     * Every ID goes into the combined list read by getProductNum and getProductID. It also goes
     * into exactly one of two lists: subs for type 1, in-app for any other type. Duplicates are
     * not filtered.
     */
    public static void setProductId(String productId,int type )
    {
        if ( additionalSkuList == null ) additionalSkuList = new ArrayList<String>();
        LogUtil.d( "InAppPurchase", productId);
        additionalSkuList.add( productId );
        if ( additionalSkuListInApp == null ) additionalSkuListInApp = new ArrayList<String>();
        if ( additionalSkuListSubs == null ) additionalSkuListSubs = new ArrayList<String>();
        LogUtil.d( "InAppPurchase", productId );
        if ( type == 1 ) additionalSkuListSubs.add( productId );
        else additionalSkuListInApp.add( productId );
    }

    // 購入商品データ保存用のsetter
    public static void setReciptData( String orderId, String orderJson, String signatureData, String itemId )
    {
        targetOrderId  = orderId;
        targetOriginalJson  = orderJson;
        targetSignature  = signatureData;
        targetProductId = itemId;
        // The price comes from the native lookup by product ID, not from the store's
        // ProductDetails.
        targetPrice = getItemPriceFromProductIdStr( itemId );
    }
    public static void setConsumeProductId(String productId)
    {
        consumeProductId = productId;
    }

    public static void setFinishPurchaseToken(String token)
    {
        // Unlike the base no-op, this stores the token; finishTransaction resets it.
        targetFinishPurchaseToken = token;
    }


}
