/*
 * Runs the Amazon purchase flow against its static state: the status machine, the purchasing
 * listener and the receipt fields the engine reads. setUp resets what earlier tests leave in
 * statics and calls StoreLaunch.launch with "amazon". Tests then either let the store's unanswered
 * requests end in errors, or call purchasingListener directly with responses the test builds.
 * Error codes are read from the lines the engine prints.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseAmazonTest {
    private EngineOutput engine;

    @Before
    public void setUp() {
        // Created first, so the library is loaded and output is captured before the store
        // launches.
        engine = new EngineOutput();
        // a new process: no Play billing left from an earlier start
        InAppPurchase.dispose();
        // The status is static, so any state left by an earlier test is reset to WAIT.
        InAppPurchaseAmazon.setStatus(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__WAIT);
        StoreLaunch.launch("amazon");
    }

    @After
    public void tearDown() {
        InAppPurchaseAmazon.dispose();
        Start.quit();
        engine.close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void purchaseEndsUnpaidAndNothingIsFulfilled() {
        assertTrue(InAppPurchaseAmazon.isIabService());
        assertFalse(InAppPurchase.isIabService());
        InAppPurchaseAmazon.requestProductDataStart();
        // The check starts synchronously, and its answer arrives only once the main looper runs.
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK, InAppPurchaseAmazon.getStatus());
        idle();
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_FINISH, InAppPurchaseAmazon.getStatus());

        InAppPurchaseAmazon.setBuyProductId("jp.co.oblato.monsterstrike.orb1");
        InAppPurchaseAmazon.startBuyProduct();
        idle();
        // With no paid response, the buy ends in an error, reported as 900001 with an empty
        // message.
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_ERROR, InAppPurchaseAmazon.getStatus());
        assertTrue(engine.text().contains("engine: InAppPurchaseBase.setLastAppStoreError(900001, \"\")"));
        // False because no receipt was stored.
        assertFalse(InAppPurchaseAmazon.setTargetReceipt());

        InAppPurchaseAmazon.finishTransaction();
        // Finishing with nothing bought fails with 990003.
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__TRANSACTION_ERROR, InAppPurchaseAmazon.getStatus());
        assertTrue(engine.text().contains("setLastAppStoreError(990003"));
    }

    @Test
    public void unknownSkuIsAnError() {
        InAppPurchaseAmazon.setBuyProductId("jp.co.oblato.monsterstrike.unlisted");
        // An id outside the product list fails as 900002, without any product check first.
        InAppPurchaseAmazon.startBuyProduct();
        idle();
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_ERROR, InAppPurchaseAmazon.getStatus());
        assertTrue(engine.text().contains("setLastAppStoreError(900002"));
    }

    @Test
    public void paidReceiptReachesTheEngineOnceAndIsNotRecoveredAfterFulfillment() {
        UserData user = new UserData("amzn-user");
        Receipt receipt = new Receipt("receipt-1", "jp.co.oblato.monsterstrike.orb1", false);
        InAppPurchaseAmazon.setBuyProductId("jp.co.oblato.monsterstrike.orb1");
        InAppPurchaseAmazon.startBuyProduct();
        // the test plays a store that was paid
        InAppPurchaseAmazon.purchasingListener.onPurchaseResponse(
                new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, user, receipt));
        // The listener sets BUY_FINISH at once, with no looper run.
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_FINISH, InAppPurchaseAmazon.getStatus());
        assertTrue(InAppPurchaseAmazon.setTargetReceipt());
        assertTrue(InAppPurchaseAmazon.getLastPurchasesResultJson().contains("\"receiptId\":\"receipt-1\""));
        assertEquals("amzn-user", InAppPurchaseAmazon.getLastPurchasesOriginalParam());
        // The receipt's user id becomes the original param, and orb1 is priced 120.
        assertEquals(120, InAppPurchaseAmazon.getLastPurchasesPrice());

        InAppPurchaseAmazon.finishTransaction();
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__TRANSACTION_FINISH, InAppPurchaseAmazon.getStatus());

        Receipt canceled = new Receipt("receipt-2", "jp.co.oblato.monsterstrike.orb5", true);
        // Each updates response is fed while the status is INIT_PRODUCT_ID_CHECK, the state a
        // check starts in.
        InAppPurchaseAmazon.setStatus(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK);
        InAppPurchaseAmazon.purchasingListener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, user, Arrays.asList(receipt, canceled), false));
        // receipt-1 was fulfilled above and receipt-2 is canceled, so the check finishes with
        // nothing to recover.
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_FINISH, InAppPurchaseAmazon.getStatus());

        Receipt unfulfilled = new Receipt("receipt-3", "jp.co.oblato.monsterstrike.orb5", false);
        InAppPurchaseAmazon.setStatus(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK);
        InAppPurchaseAmazon.purchasingListener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, user, Arrays.asList(receipt, unfulfilled), false));
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_RECOVERY, InAppPurchaseAmazon.getStatus());
        // A receipt that is neither canceled nor fulfilled turns the check into RECOVERY and
        // becomes the manager's current receipt id.
        assertEquals("receipt-3", InAppPurchaseAmazon.iapManager.receiptId);
    }
}
