/*
 * Defers one call on the held ad object until run() is called, with kind choosing which of three
 * methods it is.
 */
package app.ad.callbacks;

// Runs one step on the ad; kind selects the step
public final class AdLifecycleRunnable implements Runnable {
    public final com.elvovia.ad.f_2 ad;
    public final int kind;

    public AdLifecycleRunnable(com.elvovia.ad.f_2 ad, int kind) {
        this.kind = kind;
        this.ad = ad;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                this.ad.j();
                break;
            case 1:
                this.ad.g();
                break;
            // Every kind other than 0 and 1, negative values included, ends up calling n().
            default:
                this.ad.n();
                break;
        }
    }
}
