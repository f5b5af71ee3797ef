/*
 * Checks three device services the engine reaches through MonsterStrike and VkQualityHelper. Each
 * test builds a fresh FeaturesStart and closes it in tearDown, which gives back System.out and
 * destroys the activity.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {
    private FeaturesStart start;

    @After
    public void tearDown() {
        // Each test assigns start first; a test that fails before doing so makes this call fail on
        // null.
        start.close();
    }

    @Test
    public void theAdvertisingIdGoesToTheEngineAndStaysTheSame() {
        start = new FeaturesStart();

        MonsterStrike.getGaid();
        MonsterStrike.getGaid();
        // Two calls must print two lines. Each line holds a 36-character id of lowercase hex
        // digits and dashes, then false, and find() reads the two lines in order.
        Matcher fetched = Pattern.compile("engine: GAIDFetcher.nativeGAIDFetched\\(\"([0-9a-f-]{36})\", false\\)")
                .matcher(start.engine.text());
        assertTrue(start.engine.text(), fetched.find());
        String first = fetched.group(1);
        assertTrue(fetched.find());
        assertEquals(first, fetched.group(1));
    }

    @Test
    public void theHostWithoutVulkanGetsOpenGlRecommended() {
        start = new FeaturesStart();
        // The host running the test yields recommendation 2.
        assertEquals(2, VkQualityHelper.getVkQualityRecommendation());
    }

    @Test
    public void withoutThePlayStoreTheReviewFlowEndsQuietly() {
        start = new FeaturesStart();

        assertTrue(MonsterStrike.startStoreReview());
        // Twenty idles let callbacks that post further work run to the end before the checks.
        for (int i = 0; i < 20; i++) {
            FeaturesStart.idle();
        }
        assertFalse(start.game.isFinishing());
        // no review screen: the only screen started is the game itself
        for (ShadowActivity.IntentForResult started; (started = shadowOf(start.game).getNextStartedActivityForResult()) != null; ) {
            assertEquals(MonsterStrike.class.getName(), started.intent.getComponent().getClassName());
        }
    }
}
