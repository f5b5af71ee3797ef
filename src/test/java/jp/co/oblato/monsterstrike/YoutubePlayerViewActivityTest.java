/*
 * Drives the YouTube player screens through FeaturesStart. Tests that need the player path install
 * an enabled YouTube package first; without it playYoutube sends the fallback URL to the browser.
 * The thumbnail screen takes comma-separated titles and ids and cues the chosen entry in its
 * fragment. Each test assigns start, and tearDown closes it.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class YoutubePlayerViewActivityTest {
    /**
     * Assigned at the start of each test and closed in tearDown.
     */
    private FeaturesStart start;

    @After
    public void tearDown() {
        start.close();
    }

    /**
     * An installed, enabled YouTube package; the tests that call this get the in-app player, while
     * the browser test leaves it out.
     */
    private static void installYouTube() {
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        youtube.applicationInfo = new ApplicationInfo();
        youtube.applicationInfo.packageName = youtube.packageName;
        youtube.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youtube);
    }

    @Test
    public void playYoutubeCuesTheVideoUnderItsTitle() {
        installYouTube();
        start = new FeaturesStart();

        // playYoutube starts the player screen; nextStartedActivity returns that intent, so the
        // next line can check its target class.
        YoutubePlayerViewActivity.playYoutube("vid123", "https://video.example/vid123", "Trailer");
        Intent screen = start.nextStartedActivity();
        assertEquals(YoutubePlayerViewActivity.class.getName(), screen.getComponent().getClassName());
        // The screen is built from the started intent, so the id, URL and title passed to
        // playYoutube reach it.
        ActivityController<YoutubePlayerViewActivity> player = Robolectric.buildActivity(YoutubePlayerViewActivity.class, screen).setup();
        FeaturesStart.idle();

        YouTubePlayerView view = player.get().getPlayerView();
        // In this test setup the player view's first child is a TextView showing the cued video
        // id.
        assertEquals("vid123", ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString());
        assertEquals("Trailer", ((TextView) player.get().findViewById(R.id.TitleText2)).getText().toString());
        // pendingVideoId is expected to be emptied once the video has been cued.
        assertEquals("", YoutubePlayerViewActivity.pendingVideoId);

        player.get().findViewById(R.id.CloseButton2).performClick();
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();
    }

    @Test
    public void withoutYouTubeTheFallbackOpensInTheBrowser() {
        start = new FeaturesStart();

        YoutubePlayerViewActivity.playYoutube("vid123", "https://video.example/vid123", "Trailer");
        assertEquals("https://video.example/vid123", start.nextStartedActivity().getDataString());

        // the player screen itself, when its initialization fails
        YoutubePlayerViewActivity.fallbackUrl = "https://video.example/other";
        ActivityController<YoutubePlayerViewActivity> player = Robolectric.buildActivity(YoutubePlayerViewActivity.class).setup();
        FeaturesStart.idle();
        assertTrue(player.get().isFinishing());
        assertEquals("https://video.example/other", start.nextStartedActivity().getDataString());
        player.pause().stop().destroy();
    }

    @Test
    public void thumbnailListShowsTheVideosAndCuesTheChosenOne() {
        installYouTube();
        start = new FeaturesStart();

        // Three titles but two ids: the list is expected to hold 2 entries, and the "[LC]" prefix
        // of the first title is expected not to show, leaving "Live".
        YoutubePlayerThumbnailViewActivity.playYoutubeWithThumbnailJni("Videos", "https://video.example/list", "[LC]Live,Second,Extra", "id1,id2");
        ActivityController<YoutubePlayerThumbnailViewActivity> screen =
                Robolectric.buildActivity(YoutubePlayerThumbnailViewActivity.class, start.nextStartedActivity()).setup();
        FeaturesStart.idle();
        YoutubePlayerFragmentCustom fragment = (YoutubePlayerFragmentCustom)
                screen.get().getFragmentManager().findFragmentById(R.id.video_fragment_container);
        assertNotNull(fragment.player);
        assertEquals("id1", fragment.videoId);

        ListView list = screen.get().findViewById(R.id.player_list);
        assertEquals(2, list.getAdapter().getCount());
        // The list has no child views until populateItems lays them out, so getChildAt below needs
        // it.
        shadowOf(list).populateItems();
        FeaturesStart.idle();
        assertEquals("Live", ((TextView) list.getChildAt(0).findViewById(R.id.youtube_title)).getText().toString());
        assertEquals("Second", ((TextView) list.getChildAt(1).findViewById(R.id.youtube_title)).getText().toString());

        // Clicking position 1 is expected to cue the second id, id2, in the same fragment.
        shadowOf(list).performItemClick(1);
        assertEquals("id2", fragment.videoId);
        assertEquals("id2", ((TextView) ((ViewGroup) fragment.getView()).getChildAt(0)).getText().toString());

        screen.get().findViewById(R.id.CloseButton2).performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void thumbnailListIsRebuiltOnRotation() {
        installYouTube();
        start = new FeaturesStart();

        YoutubePlayerThumbnailViewActivity.playYoutubeWithThumbnailJni("Videos", "https://video.example/list", "Live,Second", "id1,id2");
        ActivityController<YoutubePlayerThumbnailViewActivity> screen =
                Robolectric.buildActivity(YoutubePlayerThumbnailViewActivity.class, start.nextStartedActivity()).setup();
        // recreate destroys and rebuilds the activity, as a rotation does; the rebuilt list must
        // still hold the 2 entries.
        screen.recreate();

        ListView list = screen.get().findViewById(R.id.player_list);
        assertEquals(2, list.getAdapter().getCount());
        screen.pause().stop().destroy();
    }
}
