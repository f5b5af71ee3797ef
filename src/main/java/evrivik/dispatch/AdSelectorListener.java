/*
 * One object serving as several listener interfaces at once, forwarding each callback together
 * with the stored b_2 ad selector back into the a_2 selector it was built with.
 */
package evrivik.dispatch;

import com.elvovia.ad.internal.adselector.a_2;
import com.elvovia.ad.internal.context.c;
import com.elvovia.ad.internal.context.h;
import com.elvovia.ad.internal.context.q;
import com.elvovia.ad.internal.l_2;

public final class AdSelectorListener implements com.elvovia.ad.internal.ad_check.b_2, q, com.elvovia.ad.internal.context.b_2, c {
    public final com.elvovia.ad.internal.adselector.b_2 adSelector;
    public final a_2 selector;
    public final int kind;

    public AdSelectorListener(final a_2 selector, final com.elvovia.ad.internal.adselector.b_2 adSelector, final int kind) {
        this.kind = kind;
        this.selector = selector;
        this.adSelector = adSelector;
    }

    @Override
    public void a(final h context) {
        this.selector.b(this.adSelector, context);
    }

    @Override
    public void a(final l_2 adPlayerError) {
        // Only the error path depends on kind: 0 routes to d, 1 to c, and anything else to f.
        switch (this.kind) {
            case 0 -> this.selector.d(this.adSelector, adPlayerError);
            case 1 -> this.selector.c(this.adSelector, adPlayerError);
            default -> this.selector.f(this.adSelector, adPlayerError);
        }
    }
}
