// Stand-in for Fyber's VideoContentListener (not served: ad network): the playback of a full-screen
// ad's video.
package com.fyber.inneractive.sdk.external;

public interface VideoContentListener {
    void onProgress(int progress, int duration);

    void onCompleted();

    void onPlayerError();
}
