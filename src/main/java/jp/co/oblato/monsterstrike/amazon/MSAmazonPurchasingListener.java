/*
 * Receives the store's purchase and purchase-update responses and reports them through
 * InAppPurchaseBase's static status and last-error setters. A purchase response sets buy-finish
 * only when it succeeded and the manager takes its receipt. An update response looks for the first
 * receipt the manager takes, asking for further pages until one is found or none remain.
 */
package jp.co.oblato.monsterstrike.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;

import jp.co.oblato.monsterstrike.InAppPurchaseAmazon;
import jp.co.oblato.monsterstrike.InAppPurchaseBase;
import jp.co.oblato.monsterstrike.LogUtil;

/**
 * Turns the store's responses into the purchase status: a bought or recovered receipt goes to the
 * manager, failures become error codes of InAppPurchaseAmazon.makeMsPlaytoreErrorCode.
 */
public class MSAmazonPurchasingListener implements PurchasingListener {
    private final MSAmazonIapManager iapManager;

    public MSAmazonPurchasingListener(MSAmazonIapManager iapManager) {
        this.iapManager = iapManager;
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        LogUtil.d("InAppPurchase", "onPurchaseResponse: " + response.getRequestStatus());
        // && stops at a failed status, so takeReceipt runs only for SUCCESSFUL responses.
        if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL
                && iapManager.takeReceipt(response.getReceipt(), response.getUserData())) {
            InAppPurchaseBase.setStatus(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_FINISH);
            return;
        }
        // A successful response whose receipt was not taken, because it was canceled or already
        // fulfilled, also ends here, with the SUCCESSFUL status's ordinal as the error code.
        InAppPurchaseBase.setLastAppStoreError(InAppPurchaseAmazon.makeMsPlaytoreErrorCode(response.getRequestStatus().ordinal()), "");
        InAppPurchaseBase.setStatus(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_ERROR);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        LogUtil.d("InAppPurchase", "onPurchaseUpdatesResponse: " + response.getRequestStatus());
        if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            InAppPurchaseBase.setLastAppStoreError(InAppPurchaseAmazon.makeMsPlaytoreErrorCode(response.getRequestStatus().ordinal()), "");
            InAppPurchaseBase.setStatus(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__PRODUCT_ID_CHECK_ERROR);
            return;
        }
        // 未通知の購入があればリカバリ
        for (Receipt receipt : response.getReceipts()) {
            if (iapManager.takeReceipt(receipt, response.getUserData())) {
                InAppPurchaseBase.setStatus(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_RECOVERY);
                return;
            }
        }
        if (response.hasMore()) {
            // false asks for updates since the last call rather than from the start; the next page
            // arrives in another call of this method.
            PurchasingService.getPurchaseUpdates(false);
            return;
        }
        // Reached only when every page has been read and no receipt was taken.
        InAppPurchaseBase.setStatus(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_FINISH);
    }
}
