/*
 * Writes the app's profile through a chain of three steps that share one Context, with type
 * selecting the step. Step 0 posts step 1 to the main looper after a delay. Step 1 starts step 2
 * on a fresh single-thread executor, and step 2 calls ProfileInstaller.writeProfile.
 */
package androidx.profileinstaller;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class a_2 implements Runnable {
    public final Context context;
    public final int type;

    public a_2(Context context, int i) {
        this.type = i;
        this.context = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                // From API 28 the handler is async, so its messages are not held back by sync
                // barriers.
                Handler createAsync = Build.VERSION.SDK_INT >= 28 ? Handler.createAsync(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                // Math.max(1000, 1) is 1000, so the jitter is 0 to 999 and the total delay is 5000
                // to 5999 ms.
                int nextInt = new Random().nextInt(Math.max(1000, 1));
                createAsync.postDelayed(new a_2(this.context, 1), nextInt + 5000);
                return;
            case 1:
                // The pool has no core threads and a keep-alive of zero, so its only thread can
                // end once the write finishes.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()).execute(new a_2(this.context, 2));
                return;
            default:
                ProfileInstaller.writeProfile(this.context);
                return;
        }
    }

    /**
     * This constructor ignores the initializer and always starts the chain at step 0.
     */
    public a_2(ProfileInstallerInitializer initializer, Context context) {
        this.type = 0;
        this.context = context;
    }
}
