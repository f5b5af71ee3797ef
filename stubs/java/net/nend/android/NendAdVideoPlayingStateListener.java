// Stand-in for nend's NendAdVideoPlayingStateListener (not served: ad network): a video's playing callbacks.
package net.nend.android;

public interface NendAdVideoPlayingStateListener {
    void onStarted(NendAdVideo nendAdVideo);

    void onStopped(NendAdVideo nendAdVideo);

    void onCompleted(NendAdVideo nendAdVideo);
}
