/*
 * Checks that edits in the keyboard's text field reach the engine as one call per change.
 * openIMEKeyboard fills the field with the text set in engine.nativeGetContentText. The edits run
 * inside Start.engine, and Start.runGlThread runs the queued GL events so their engine lines are
 * printed before capture ends.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;

import org.cocos2dx.lib.Cocos2dxBgfxView;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextInputTest {

    @After
    public void tearDown() {
        Start.quit();
    }

    @Test
    public void typingInTheKeyboardEditsTheEnginesText() throws Exception {
        Start.launch(null);
        Cocos2dxEditText field = Cocos2dxBgfxView.getInstance().getCocos2dxEditText();

        // Set only while the keyboard opens, which is when the field takes the engine's current
        // text; finally clears it.
        System.setProperty("engine.nativeGetContentText", "Monst");
        try {
            Cocos2dxBgfxView.openIMEKeyboard();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.clearProperty("engine.nativeGetContentText");
        }
        assertEquals("Monst", field.getText().toString());

        String engine = Start.engine(() -> {
            field.append("er");
            // After the append the text is "Monster"; delete(4, 7) removes "ter", three
            // characters, hence the three nativeDeleteBackward lines expected below.
            field.getText().delete(4, 7);
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
            try {
                // The edits are queued for the GL thread, which never starts here, so without this
                // call nothing is printed inside the capture.
                Start.runGlThread();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // The done key ends the input with a new line (printed over two lines).
        assertEquals("engine: Cocos2dxRenderer.nativeInsertText(\"er\")\n"
                + "engine: Cocos2dxRenderer.nativeDeleteBackward()\n"
                + "engine: Cocos2dxRenderer.nativeDeleteBackward()\n"
                + "engine: Cocos2dxRenderer.nativeDeleteBackward()\n"
                + "engine: Cocos2dxRenderer.nativeInsertText(\"\n", engine);
    }
}
