/*
 * Robolectric tests of the recorder's post-video flow, driven through the EngineSupport harness.
 * recordAndPost walks the recorder through setup, receiver start, prepare, start, pause, resume,
 * stop and opening the post screen, asserting the state after each step, then drains the looper
 * and returns the dialog it showed. Each test presses OK, runs the GL thread and searches its
 * output for the receiver's finish callback. tearDown stops the receiver, resets the recorder's
 * static state and stops the engine, in that order, so no test sees another's recording.
 */
package com.melvodor.lobi.libnakamap.rec.nougat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvodor.lobi.sdk.R;

import jp.co.oblato.monsterstrike.RecBroadcastReceiver;
import jp.tjkapp.cytazo.EngineSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LobiRecNougatCocos2dxTest {
    private final EngineSupport engine = new EngineSupport();

    @After
    public void tearDown() {
        RecBroadcastReceiver.stop(engine.activity);
        LobiRecNougatCocos2dx.resetRecorder();
        engine.stop();
    }

    private Dialog recordAndPost() {
        LobiRecNougatCocos2dx.setup(engine.activity);
        RecBroadcastReceiver.start(engine.activity);
        // Later steps only make sense on a supported device, so this is checked after setup and
        // receiver start.
        assertTrue(LobiRecNougatCocos2dx.isSupported());
        LobiRecNougatCocos2dx.prepareRecorder();
        LobiRecNougatCocos2dx.startRecording();
        LobiRecNougatCocos2dx.pauseRecording();
        assertTrue(LobiRecNougatCocos2dx.isPaused());
        LobiRecNougatCocos2dx.resumeRecording();
        assertTrue(LobiRecNougatCocos2dx.isCapturing());
        LobiRecNougatCocos2dx.stopRecording();
        assertTrue(LobiRecNougatCocos2dx.hasMovie());
        assertTrue(LobiRecNougatCocos2dx.openPostVideoActivity("clear", null, 0, null, null));
        // The dialog is shown from a posted task, so the looper must be drained before it can be
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static Button okButton(Dialog dialog) {
        // Climbs two parents from the content text to a LinearLayout and takes its second child;
        // any change to the dialog's layout breaks this lookup.
        return (Button) ((LinearLayout) dialog.findViewById(R.id.lobi_custom_dialog_content_text).getParent().getParent()).getChildAt(1);
    }

    @Test
    public void postedVideoConfirmsTheNameAndReportsTheEndToTheEngine() throws Exception {
        engine.start();
        Dialog dialog = recordAndPost();
        assertEquals(engine.activity.getString(R.string.lobisdk_confirm_user_name_for_posting_video),
                ((TextView) dialog.findViewById(R.id.lobi_custom_dialog_content_text)).getText().toString());
        okButton(dialog).performClick();
        // The engine's reaction runs on the GL thread; its captured output is what the assertions
        // search.
        String out = engine.runGlThread();
        assertFalse(dialog.isShowing());
        assertTrue(out, out.contains("RecBroadcastReceiver.onFinishPostVideoActivity(true)"));
    }

    @Test
    public void changedNameStaysOpenWhenLobiIsUnreachable() throws Exception {
        engine.start();
        Dialog dialog = recordAndPost();
        ((EditText) dialog.findViewById(R.id.lobi_custom_dialog_edittext_username)).setText("Taro");
        okButton(dialog).performClick();
        String out = engine.runGlThread();
        // With a changed name and no connection, the dialog stays up, a toast shows the connection
        // message, and no finish callback reaches the engine.
        assertTrue(dialog.isShowing());
        assertEquals(engine.activity.getString(R.string.lobi_not_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(out, out.contains("onFinishPostVideoActivity"));
    }
}
