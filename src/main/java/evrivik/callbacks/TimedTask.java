/*
 * Runnable that captures a long time and a double value and, when run, passes both to one of
 * eleven two-argument methods on an r object, picked by the integer kind given at construction.
 */
package evrivik.callbacks;

import com.elvovia.ad.internal.r;

public final class TimedTask implements Runnable {
    public final long time;
    public final double value;
    public final r target;
    public final int kind;

    public TimedTask(final r target, final long time, final double value, final int kind) {
        this.kind = kind;
        this.target = target;
        this.time = time;
        this.value = value;
    }

    @Override
    public final void run() {
        // The mapping from kind to method follows no letter order; for example kind 3 calls
        // b(time, value) and kind 7 calls a, while any kind outside 0 through 9, negatives
        // included, reaches h.
        switch (this.kind) {
            case 0 -> this.target.g(this.time, this.value);
            case 1 -> this.target.j(this.time, this.value);
            case 2 -> this.target.c(this.time, this.value);
            case 3 -> this.target.b(this.time, this.value);
            case 4 -> this.target.e(this.time, this.value);
            case 5 -> this.target.d(this.time, this.value);
            case 6 -> this.target.i(this.time, this.value);
            case 7 -> this.target.a(this.time, this.value);
            case 8 -> this.target.f(this.time, this.value);
            case 9 -> this.target.k(this.time, this.value);
            default -> this.target.h(this.time, this.value);
        }
    }
}
