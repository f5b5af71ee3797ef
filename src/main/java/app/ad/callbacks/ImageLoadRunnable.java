/*
 * Defers one of four static notifications on an image load callback until run() is called; kind
 * fixes which one at construction.
 */
package app.ad.callbacks;

import com.elvovia.ad.EvriVikNative;

// Notifies an image load callback; kind selects the notification
public final class ImageLoadRunnable implements Runnable {
    public final int kind;
    public final EvriVikNative.LoadImageCallback callback;

    public ImageLoadRunnable(EvriVikNative.LoadImageCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                EvriVikNative.a(this.callback);
                break;
            case 1:
                EvriVikNative.b(this.callback);
                break;
            case 2:
                EvriVikNative.c(this.callback);
                break;
            // Kind 3 and every other value outside 0 to 2 call d(), so an unexpected kind still
            // sends a notification instead of doing nothing.
            default:
                EvriVikNative.d(this.callback);
                break;
        }
    }
}
