// Stand-in for the Five ad SDK's shortened internal t (not served: ad network): the three steps that
// its queued lifecycle tasks run.
package com.elvovia.ad.internal;

public interface t {
    void a();

    void c();

    void d();
}
