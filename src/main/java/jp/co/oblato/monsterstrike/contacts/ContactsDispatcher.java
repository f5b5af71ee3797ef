/*
 * Declares a contact check that can be started and stopped, with its state read as CHEKING, ON or
 * OFF, valued 0 to 2.
 */
package jp.co.oblato.monsterstrike.contacts;

public interface ContactsDispatcher {

    public enum CheckState {
        CHEKING(0),
        ON(1),
        OFF(2),;

        public final int value;

        private CheckState(int value) {
            this.value = value;
        }
    }

    void startCheck();
    void stopCheck();
    ContactsDispatcher.CheckState getCheckState();
}
