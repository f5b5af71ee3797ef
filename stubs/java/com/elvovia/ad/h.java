// Stand-in for the Five ad SDK's shortened load handler h (not served: ad network): takes the context
// of a finished ad load.
package com.elvovia.ad;

public interface h {
    void a(com.elvovia.ad.internal.context.h context);
}
