// Stand-in for the Five ad SDK's shortened internal r (not served: ad network): the receiver of its
// queued player state tasks, each either without arguments or with the time and value they captured.
package com.elvovia.ad.internal;

public interface r {
    void a();

    void b();

    void a(long time, double value);

    void b(long time, double value);

    void c(long time, double value);

    void d(long time, double value);

    void e(long time, double value);

    void f(long time, double value);

    void g(long time, double value);

    void h(long time, double value);

    void i(long time, double value);

    void j(long time, double value);

    void k(long time, double value);
}
