/*
 * Runnable that defers one of three calls on a t object, chosen by the kind given at construction,
 * so the call can be posted to run later.
 */
package evrivik.callbacks;

import com.elvovia.ad.internal.t;

public final class LifecycleTask implements Runnable {
    public final t target;
    public final int kind;

    public LifecycleTask(final t target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kind 0 calls c(), 1 calls a(), and any other value falls through to d().
        switch (this.kind) {
            case 0 -> this.target.c();
            case 1 -> this.target.a();
            default -> this.target.d();
        }
    }
}
