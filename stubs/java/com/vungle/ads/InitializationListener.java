// Stand-in for Vungle's InitializationListener (not served: ad network): the result of its start.
package com.vungle.ads;

public interface InitializationListener {
    void onSuccess();

    void onError(VungleError error);
}
