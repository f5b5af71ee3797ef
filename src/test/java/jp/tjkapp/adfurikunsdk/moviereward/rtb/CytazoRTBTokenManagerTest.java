package jp.tjkapp.adfurikunsdk.moviereward.rtb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.tjkapp.adfurikunsdk.moviereward.AdInfo;
import jp.tjkapp.adfurikunsdk.moviereward.GetInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CytazoRTBTokenManagerTest {
    private final List<HashMap<String, String>> results = new ArrayList<>();

    private void load(String config) {
        AdInfo info = AdInfo.Companion.convertAdInfo("tok1", config, false);
        new CytazoRTBTokenManager().loadTokens(new GetInfo("tok1", null, 0, "s1", null),
                info.getAdInfoInitSettings(), tokens -> results.add(tokens));
    }

    @Test
    public void networksWithoutTokensAreLeftOutAndTheLoadEndsAtOnce() {
        load("{\"init_settings\": {\"adnetwork_params\": ["
                + "{\"adnetwork_key\": \"7500\", \"custom\": {\"appid\": \"1\", \"ad_slot_id\": \"2\"}},"
                + "{\"adnetwork_key\": \"7501\", \"custom\": {\"game_id\": \"3\"}}]}}");
        assertEquals(1, results.size());
        assertEquals(new HashMap<String, String>(), results.get(0));
    }

    @Test
    public void withoutRtbNetworksNoTokensAreAsked() {
        load("{\"init_settings\": {\"adnetwork_params\": [{\"adnetwork_key\": \"6019\", \"type\": \"sdk\"}]}}");
        assertEquals(1, results.size());
        assertNull(results.get(0));
    }
}
