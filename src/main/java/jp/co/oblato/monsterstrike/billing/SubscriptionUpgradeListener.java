/*
 * Takes the result of a purchases query and starts a Play Billing purchase flow for one
 * subscription product, either new or as a replacement of one existing subscription. It collects
 * each returned purchase that lists any product other than productId. With none it launches a
 * plain flow, with one it launches a replacement of that purchase, and with more it only logs. A
 * failed launch records an app store error and sets status -997 on InAppPurchaseBase.
 */
package jp.co.oblato.monsterstrike.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.oblato.monsterstrike.InAppPurchase;
import jp.co.oblato.monsterstrike.InAppPurchaseBase;

/**
 * Listener to the result of queryPurchases to determine if the user is already subscribed and if so
 * upgrades or downgrades their subscription.
 */
public final class SubscriptionUpgradeListener implements PurchasesResponseListener {

  public final BillingDataSource dataSource;
  public final String productId;
  public final ProductDetails productDetails;
  public final String accountId;
  public final Activity activity;

  public SubscriptionUpgradeListener(
      BillingDataSource dataSource,
      String productId,
      ProductDetails productDetails,
      String accountId,
      Activity activity) {
    this.dataSource = dataSource;
    this.productId = productId;
    this.productDetails = productDetails;
    this.accountId = accountId;
    this.activity = activity;
  }

  @Override
  public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
    // The client is read from the data source when the response arrives, not when the listener is
    // built.
    BillingClient billingClient = dataSource.billingClient;
    List<Purchase> purchaseHistory = new LinkedList<>();

    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
      if (purchases != null) {
        for (Purchase purchase : purchases) {
          List<String> oldSkus = purchase.getProducts();
          for (String oldSku : oldSkus) {
            // The contains check and the break keep a purchase in the list once, even when it
            // lists several other products.
            if (!oldSku.equals(productId) && !purchaseHistory.contains(purchase)) {
              // This is a subscription for a different item than the one we want, so we
              // might be looking at an upgrade/downgrade situation.
              purchaseHistory.add(purchase);
              break;
            }
          }
        }
      }
    } else {
      // No purchases are collected on this path, so the plain flow below is still launched.
      Log.e(
          "TrivialDrive:BillingDataSource", "Problem getting purchases: " + billingResult.getDebugMessage());
    }


    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
    List<BillingFlowParams.ProductDetailsParams> products = new ArrayList<>();
    // The product must have at least one subscription offer, and the first offer's token is always
    // used.
    products.add(BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
            .build()
    );
    builder.setProductDetailsParamsList(products);
    builder.setObfuscatedAccountId(accountId);

    BillingResult billingFlowResult;
    // Zero collected purchases means a new subscription with no replacement parameters.
    if (purchaseHistory.size() == 0) {
      // No other subscription to replace.
      billingFlowResult = billingClient.launchBillingFlow(activity, builder.build());
      if (billingFlowResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
        Log.e("TrivialDrive:BillingDataSource", "Billing failed: + " + billingFlowResult.getDebugMessage());
        // The response code is shifted by 10000 before conversion, so a response code of 7 is
        // passed on as 10007.
        InAppPurchaseBase.setLastAppStoreError(InAppPurchase.makeMsPlaytoreErrorCode(billingFlowResult.getResponseCode()+10000), InAppPurchase.getErrorInfo());
        InAppPurchaseBase.setStatus(-997);
      }
    } else if (purchaseHistory.size() == 1) {
      // This user has already subscribed once. Lets upgrade.
      builder.setSubscriptionUpdateParams(
          BillingFlowParams.SubscriptionUpdateParams.newBuilder()
              .setOldPurchaseToken(purchaseHistory.get(0).getPurchaseToken())
              .setSubscriptionReplacementMode(
                  BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION)
              .build());

      // The old purchase token tells Play which subscription to replace, with time proration for
      // the remaining period.
      billingFlowResult = billingClient.launchBillingFlow(activity, builder.build());
      if (billingFlowResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
        Log.e("TrivialDrive:BillingDataSource", "Billing failed: + " + billingFlowResult.getDebugMessage());
        InAppPurchaseBase.setLastAppStoreError(InAppPurchase.makeMsPlaytoreErrorCode(billingFlowResult.getResponseCode()+10000), InAppPurchase.getErrorInfo());
        InAppPurchaseBase.setStatus(-997);
      }
    } else {
      // Two or more other subscriptions give no single token to replace, so no flow is launched.
      Log.e(
          "TrivialDrive:BillingDataSource",
          purchaseHistory.size() + " subscriptions subscribed to. Upgrade not possible.");
    }
  }
}
