/*
 * Runnable that later invokes b() on the r target when kind is 0, and a() for any other kind
 * value.
 */
package evrivik.callbacks;

import com.elvovia.ad.internal.r;

public final class StateTask implements Runnable {
    public final r target;
    public final int kind;

    public StateTask(final r target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0 -> this.target.b();
            default -> this.target.a();
        }
    }
}
