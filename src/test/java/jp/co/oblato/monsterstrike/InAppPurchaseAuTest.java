/*
 * Runs the au market purchase flow after StoreLaunch.launch with "au" and setting up the store's
 * bridge on MonsterStrike.ins. Without a paid answer, the market's requests end in cancel or error
 * states. PaidMarket replaces the client to answer one purchase as paid, and the engine's printed
 * lines give the error codes.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.kddi.market.alml.lib.ALMLClient;

import java.util.HashMap;

import jp.co.oblato.monsterstrike.AMAL.ALMLManager;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseAuTest {
    private EngineOutput engine;

    @Before
    public void setUp() {
        engine = new EngineOutput();
        StoreLaunch.launch("au");
        InAppPurchaseAu.setStatus(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__WAIT);
        // as the engine sets the store's bridge up
        InAppPurchaseAu.setup(MonsterStrike.ins, MonsterStrike.ins.getApplicationContext());
    }

    @After
    public void tearDown() {
        InAppPurchaseAu.dispose();
        Start.quit();
        engine.close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void receiptCheckThenPurchaseAndConsumeEndUnpaid() {
        assertTrue(InAppPurchaseAu.isIabService());
        InAppPurchaseAu.requestProductDataStart();
        // Unlike the later steps, the receipt check finishes without a looper run.
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_FINISH, InAppPurchaseAu.getStatus());

        InAppPurchaseAu.setBuyProductId("jp.co.oblato.monsterstrike.orb1");
        InAppPurchaseAu.startBuyProduct();
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_WAIT, InAppPurchaseAu.getStatus());
        idle();
        // BUY_WAIT holds until the looper runs; the unanswered purchase then ends canceled.
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_CANCEL, InAppPurchaseAu.getStatus());

        InAppPurchaseAu.finishTransaction();
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__TRANSACTION_WAIT, InAppPurchaseAu.getStatus());
        idle();
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__TRANSACTION_ERROR, InAppPurchaseAu.getStatus());
        // The consume follows the same wait-then-result pattern and reports 600024.
        assertTrue(engine.text().contains("engine: InAppPurchaseBase.setLastAppStoreError(600024, \"\")"));
    }

    /** A market that was paid: the test's own answer to the purchase. */
    static final class PaidMarket extends ALMLClient {
        static final String XML = "<receipt><itemId>jp.co.oblato.monsterstrike.orb1</itemId></receipt>";

        /**
         * Answers F by posting callback h to the main looper with code 0, the receipt XML, "sig"
         * and an empty map, so the result arrives only when the test idles.
         */
        @Override
        public void F(String packageName, IItemReceiptCallback callback, String itemId, String param, String invitationId) {
            new Handler(Looper.getMainLooper()).post(() -> callback.h(0, XML, "sig", new HashMap<String, Object>()));
        }
    }

    @Test
    public void paidPurchaseReachesTheEngine() {
        // Swapped in before the buy, so the purchase goes to the paid market.
        InAppPurchaseAu.almlClient = new PaidMarket();
        InAppPurchaseAu.setBuyProductId("jp.co.oblato.monsterstrike.orb1");
        InAppPurchaseAu.startBuyProduct();
        idle();
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_FINISH, InAppPurchaseAu.getStatus());
        // The receipt XML is passed through unchanged as the result text.
        assertEquals(PaidMarket.XML, InAppPurchaseAu.getLastPurchasesResultJson());
        assertEquals("sig", InAppPurchaseAu.getLastPurchasesSignature());
        // orb1 is priced 120.
        assertEquals(120, InAppPurchaseAu.getLastPurchasesPrice());
    }

    @Test
    public void unknownItemMissingIdAndUnboundMarketAreReported() {
        InAppPurchaseAu.setBuyProductId("jp.co.oblato.monsterstrike.unlisted");
        InAppPurchaseAu.startBuyProduct();
        idle();
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_ERROR, InAppPurchaseAu.getStatus());
        // An unlisted item fails with 600024, the same code as the failed consume.
        assertTrue(engine.text().contains("setLastAppStoreError(600024"));

        InAppPurchaseAu.setBuyProductId("");
        InAppPurchaseAu.startBuyProduct();
        // An empty id is rejected as 700001 at once, with no looper run.
        assertTrue(engine.text().contains("setLastAppStoreError(700001"));

        // A null context on the manager that ALMLManager.getInstance returns makes the receipt
        // check fail outright, as ERROR and 600099.
        ALMLManager.getInstance().setContext(null);
        InAppPurchaseAu.requestProductDataStart();
        assertEquals(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__ERROR, InAppPurchaseAu.getStatus());
        assertTrue(engine.text().contains("setLastAppStoreError(600099"));
    }
}
