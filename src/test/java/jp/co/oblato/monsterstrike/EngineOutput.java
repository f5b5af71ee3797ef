/*
 * Loads the native library and sends System.out into a buffer until close() puts the earlier
 * stream back.
 */
package jp.co.oblato.monsterstrike;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Loads the engine stand-in and keeps what it prints while a test runs. */
public final class EngineOutput {
    private final PrintStream original = System.out;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public EngineOutput() {
        try {
            System.loadLibrary("monsterstrike");
        } catch (UnsatisfiedLinkError e) {
            // Only a repeated load is let through; String.valueOf turns a null message into text
            // so contains() cannot fail on null.
            if (!String.valueOf(e.getMessage()).contains("already loaded")) throw e;
        }
        System.setOut(new PrintStream(buffer, true));
    }

    public String text() {
        return buffer.toString();
    }

    public void close() {
        System.setOut(original);
    }
}
