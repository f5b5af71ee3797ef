/*
 * Defines a closeable location source that is started and stopped, switched to cache-only or
 * disabled, and read as a State, a CheckState and coordinates.
 */
package jp.co.oblato.monsterstrike.location;

import java.io.Closeable;

public interface LocationDispatcher extends Closeable {
    public enum State {
        NONE(0),
        WAIT(1),
        SUCCESS(2),
        STOP(3),
        USE_MOCK(4),
        CACHE_ONLY(5),
        /**
         * Negative values mark the failure states ERROR, UNSUPPORTED and DISABLE.
         */
        ERROR(-1),
        UNSUPPORTED(-2),
        DISABLE(-3);

        public final int value;
        private State(int value) {
            this.value = value;
        }
    }
    public enum CheckState {
        NONE(0),
        WAIT(1),
        STOP(2);

        public final int value;
        private CheckState(int value) {
            this.value = value;
        }
    }

    void startFetch();
    void stop();
    void setCacheOnly(boolean v);
    State getState();
    CheckState getCheckState();

    double getLatitude();
    double getLongitude();

    void setEnabled(boolean enabled);
}
