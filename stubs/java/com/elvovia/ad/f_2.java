// Stand-in for the Five ad SDK's shortened ad class f (not served: ad network): the three steps that
// its queued lifecycle runnables run.
package com.elvovia.ad;

public interface f_2 {
    void g();

    void j();

    void n();
}
