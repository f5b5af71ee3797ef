/*
 * Runs the SoftBank purchase flow on an IabHelper-based bridge set up on MonsterStrike.ins, with
 * orb1 and an unlisted id registered as requested products. Setup completes only when the main
 * looper runs, so tests idle before querying. Paid and canceled results are fed straight to
 * mPurchaseFinishedListener, and error codes are read from the engine's printed lines.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseSoftBankTest {
    private EngineOutput engine;

    @Before
    public void setUp() {
        engine = new EngineOutput();
        StoreLaunch.launch("softbank");
        InAppPurchaseSoftBank.setStatus(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__WAIT);
        // as the engine sets the store's bridge up
        InAppPurchaseSoftBank.setup(MonsterStrike.ins, MonsterStrike.ins.getApplicationContext());
        // The requested ids are static; clearing them first keeps only the two registered here.
        InAppPurchaseSoftBank.resetRequestProductId();
        InAppPurchaseSoftBank.setProductId("jp.co.oblato.monsterstrike.orb1", 0);
        InAppPurchaseSoftBank.setProductId("jp.co.oblato.monsterstrike.unlisted", 0);
    }

    @After
    public void tearDown() {
        InAppPurchaseSoftBank.dispose();
        Start.quit();
        engine.close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inventoryThenPurchaseEndUnpaid() {
        // Runs the bridge's setup; the third test shows that a query made before this fails with
        // 800003.
        idle();
        assertTrue(InAppPurchaseSoftBank.isIabService());
        InAppPurchaseSoftBank.requestProductDataStart();
        // The inventory query finishes without another looper run.
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_FINISH, InAppPurchaseSoftBank.getStatus());

        InAppPurchaseSoftBank.setBuyProductId("jp.co.oblato.monsterstrike.orb1");
        InAppPurchaseSoftBank.startBuyProduct();
        idle();
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_ERROR, InAppPurchaseSoftBank.getStatus());
        // With no paid answer, buying orb1 fails with 800006 and an empty message.
        assertTrue(engine.text().contains("engine: InAppPurchaseBase.setLastAppStoreError(800006, \"\")"));

        // nothing owned: the consume query finds no purchase and leaves the status at TRANSACTION_WAIT
        InAppPurchaseSoftBank.finishTransaction();
        idle();
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__TRANSACTION_WAIT, InAppPurchaseSoftBank.getStatus());
    }

    @Test
    public void paidPurchaseReachesTheEngine() throws Exception {
        idle();
        InAppPurchaseSoftBank.requestProductDataStart();
        InAppPurchaseSoftBank.setBuyProductId("jp.co.oblato.monsterstrike.orb1");
        String json = "{\"orderId\":\"SB.1\",\"productId\":\"jp.co.oblato.monsterstrike.orb1\"}";
        // the test plays a store that was paid
        InAppPurchaseSoftBank.mPurchaseFinishedListener.onIabPurchaseFinished(
                new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "paid"), new Purchase("inapp", json, "sig", "com.lorrivia.xgen"));
        // The OK result makes the listener set BUY_FINISH synchronously.
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_FINISH, InAppPurchaseSoftBank.getStatus());
        // The order id is read from the purchase JSON's orderId, and the JSON itself is kept as
        // given.
        assertEquals("SB.1", InAppPurchaseSoftBank.getLastPurchasesResultOrderId());
        assertEquals(json, InAppPurchaseSoftBank.getLastPurchasesResultJson());
        // orb1 is priced 120.
        assertEquals(120, InAppPurchaseSoftBank.getLastPurchasesPrice());
    }

    @Test
    public void unknownItemCancelAndQueryBeforeSetupAreReported() {
        InAppPurchaseSoftBank.requestProductDataStart();
        // Before the looper runs, setup is not done: the service reports unavailable and the query
        // logs 800003.
        assertFalse(InAppPurchaseSoftBank.isIabService());
        assertTrue(engine.text().contains("setLastAppStoreError(800003"));

        idle();
        InAppPurchaseSoftBank.setBuyProductId("jp.co.oblato.monsterstrike.unlisted");
        InAppPurchaseSoftBank.startBuyProduct();
        idle();
        // The unlisted id fails with 800004 even though setUp registered it.
        assertTrue(engine.text().contains("setLastAppStoreError(800004"));

        // A user cancel with a null purchase ends in BUY_CANCEL.
        InAppPurchaseSoftBank.mPurchaseFinishedListener.onIabPurchaseFinished(
                new IabResult(IabHelper.IABHELPER_USER_CANCELLED, "canceled"), null);
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_CANCEL, InAppPurchaseSoftBank.getStatus());
    }
}
