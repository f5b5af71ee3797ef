package jp.co.oblato.monsterstrike;

import java.util.TimerTask;

/**
 * run() always throws a NullPointerException, so scheduling this task ends it on its first run.
 */
class SysDebugMemoryStressTestManager$1 extends TimerTask {

    @Override
    public final void run() {
        throw null;
    }
}
