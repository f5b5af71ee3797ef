/*
 * Robolectric tests drive the static InAppPurchase API through the store's billing flow: listing
 * products, buying, consuming, losing and regaining the billing connection, and a purchase that
 * arrives with a bad signature. Each test checks the InAppPurchaseBase status constants and the
 * log of engine calls that EngineOutput collects. The billing callbacks are posted to the paused
 * main looper, so every step that waits for the store must call idle() before its result can be
 * asserted. InAppPurchase state is static and outlives a test, so setUp rebuilds the product list
 * and tearDown disposes the billing client.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {
    /**
     * Collects the engine-side calls made during one test; assertions search engine.text() for
     * them. It is created fresh in setUp and closed last in tearDown.
     */
    private EngineOutput engine;

    @Before
    public void setUp() {
        engine = new EngineOutput();
        // Selects the store before any InAppPurchase call, so the billing client that follows is
        // the one for this store.
        StoreLaunch.launch("playstore");
        // Product IDs are held statically, so IDs registered by an earlier test are cleared before
        // this test registers its own three.
        InAppPurchase.resetRequestProductId();
        InAppPurchase.setProductId("jp.co.oblato.monsterstrike.orb1", 0);
        InAppPurchase.setProductId("jp.co.oblato.monsterstrike.monpass", 1);
        // Registered but given no store details: the first test counts it among the three products
        // yet reads "ERROR" as its title.
        InAppPurchase.setProductId("jp.co.oblato.monsterstrike.unlisted", 0);
        // Lets the billing connection started by the steps above finish before the test body runs.
        idle();
    }

    @After
    public void tearDown() {
        // Disposes billing before quitting the activity, then closes the engine capture so later
        // tests start with an empty log.
        InAppPurchase.dispose();
        Start.quit();
        engine.close();
    }

    private static void idle() {
        // Runs everything posted to the paused main looper, including billing callbacks; without
        // it the status would never leave its waiting value.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void productListThenPurchaseAndConsumeEndUnpaid() {
        assertTrue(MonsterStrike.isIabService());
        InAppPurchase.requestProductDataStart();
        idle();
        // The product check only finishes once the posted query results are processed, which is
        // why idle() comes between the request and this check.
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_FINISH, InAppPurchase.getStatus());
        assertEquals(3, InAppPurchase.getProductNum());
        assertEquals("Orb x1", InAppPurchase.getProductTitle("jp.co.oblato.monsterstrike.orb1"));
        assertEquals("¥120", InAppPurchase.getProductPrice("jp.co.oblato.monsterstrike.orb1"));
        assertEquals("JPY", InAppPurchase.getProductCurrency("jp.co.oblato.monsterstrike.monpass"));
        assertEquals(480000000.0, InAppPurchase.getProductPriceValue("jp.co.oblato.monsterstrike.monpass"), 0);
        assertEquals(1.0, InAppPurchase.getDefaultFractionDigits("jp.co.oblato.monsterstrike.orb1"), 0);
        // A registered ID with no details from the store answers "ERROR" instead of a title.
        assertEquals("ERROR", InAppPurchase.getProductTitle("jp.co.oblato.monsterstrike.unlisted"));

        InAppPurchase.setBuyProductId("jp.co.oblato.monsterstrike.orb1");
        InAppPurchase.startBuyProduct();
        // startBuyProduct switches to BUY_WAIT at once; the outcome arrives only after the looper
        // runs.
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_WAIT, InAppPurchase.getStatus());
        idle();
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_ERROR, InAppPurchase.getStatus());
        // The first argument is the failure message, so a failing run prints the whole engine log.
        assertTrue(engine.text(), engine.text().contains("engine: InAppPurchaseBase.setLastAppStoreError(420006, \"\")"));

        InAppPurchase.setBuyProductId("jp.co.oblato.monsterstrike.monpass");
        InAppPurchase.startBuyProduct();
        idle();
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_ERROR, InAppPurchase.getStatus());

        InAppPurchase.setConsumeProductId("jp.co.oblato.monsterstrike.orb1");
        // Consuming orb1 fails because no purchase of it succeeded; the status becomes
        // TRANSACTION_ERROR and no purchase token is recorded.
        InAppPurchase.finishTransaction();
        idle();
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__TRANSACTION_ERROR, InAppPurchase.getStatus());
        assertTrue(engine.text().contains("setLastAppStoreError(440008"));
        assertEquals("", InAppPurchase.getFinishPurchaseToken());
    }

    @Test
    public void unknownProductAndMissingInvitationIdLaunchNoFlow() {
        InAppPurchase.requestProductDataStart();
        idle();
        // An ID never passed to setProductId goes straight to IN_APP_PURCHASE_STATUS__ERROR and is
        // reported with code 499994.
        InAppPurchase.setBuyProductId("jp.co.oblato.monsterstrike.never.set");
        InAppPurchase.startBuyProduct();
        idle();
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__ERROR, InAppPurchase.getStatus());
        assertTrue(engine.text().contains("setLastAppStoreError(499994"));

        // Puts the status back to WAIT, as after a finished step, so the next buy is handled from
        // the waiting state instead of from the error left above.
        InAppPurchase.setStatus(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__WAIT);
        InAppPurchase.setBuyProductId("jp.co.oblato.monsterstrike.unlisted");
        InAppPurchase.startBuyProduct();
        idle();
        assertTrue(engine.text().contains("setLastAppStoreError(499996"));

        // Makes the engine's getInvitationID answer "0", which startBuyProduct treats as a missing
        // ID and answers with INVITATION_ID_ERROR. The finally block clears the property so later
        // tests see the default again.
        System.setProperty("engine.InAppPurchaseBase.getInvitationID", "0");
        try {
            InAppPurchase.setBuyProductId("jp.co.oblato.monsterstrike.orb1");
            InAppPurchase.startBuyProduct();
            idle();
            assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__INVITATION_ID_ERROR, InAppPurchase.getStatus());
        } finally {
            System.clearProperty("engine.InAppPurchaseBase.getInvitationID");
        }
    }

    @Test
    public void lostConnectionIsReportedAndReconnects() {
        // Calls the disconnect callback directly, as if the billing service had dropped the
        // connection.
        InAppPurchase.mBillingDataSource.onBillingServiceDisconnected();
        assertFalse(InAppPurchase.isIabService());
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__ERROR, InAppPurchase.getStatus());
        assertTrue(engine.text().contains("setLastAppStoreError(499998"));

        // Reconnection is scheduled with a delay, so the looper is advanced by one second of clock
        // time instead of only being idled. The service is then back and the status returns to
        // WAIT.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(InAppPurchase.isIabService());
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__WAIT, InAppPurchase.getStatus());

        MonsterStrike.disposeIabService();
        assertFalse(MonsterStrike.isIabService());
        // With the service disposed, the request fails at once, without waiting for the looper,
        // and sets PRODUCT_ID_CHECK_ERROR with code 499999.
        InAppPurchase.requestProductDataStart();
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__PRODUCT_ID_CHECK_ERROR, InAppPurchase.getStatus());
        assertTrue(engine.text().contains("setLastAppStoreError(499999"));

        // Starts a new connection; it completes only after idle().
        MonsterStrike.checkIabService();
        idle();
        assertTrue(MonsterStrike.isIabService());
    }

    @Test
    public void purchaseWithABadSignatureDoesNotReachTheEngine() throws Exception {
        InAppPurchase.requestProductDataStart();
        idle();
        // Sets the status a pending buy would have, so the purchase update below is handled as the
        // answer to a buy.
        InAppPurchase.setStatus(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_WAIT);
        // The purchase is built from JSON and a signature. The test expects this signature to be
        // refused, so the purchase is dropped.
        Purchase paid = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"jp.co.oblato.monsterstrike.orb1\","
                + "\"purchaseState\":1,\"purchaseToken\":\"token1\",\"obfuscatedAccountId\":\"100000001\"}", "c2lnbmF0dXJl");
        InAppPurchase.mBillingDataSource.onPurchasesUpdated(
                new BillingResult(BillingClient.BillingResponseCode.OK, ""), Collections.singletonList(paid));
        idle();
        // The refused purchase changes nothing: the status stays BUY_WAIT and its order ID never
        // appears in the result JSON passed on to the engine.
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_WAIT, InAppPurchase.getStatus());
        assertFalse(InAppPurchase.getLastPurchasesResultJson().contains("GPA.1"));
    }
}
