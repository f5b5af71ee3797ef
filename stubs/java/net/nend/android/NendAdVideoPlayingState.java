// Stand-in for nend's NendAdVideoPlayingState (not served: ad network): where a video's playing callbacks go.
package net.nend.android;

public class NendAdVideoPlayingState {
    private NendAdVideoPlayingStateListener listener;

    public void setPlayingStateListener(NendAdVideoPlayingStateListener listener) {
        this.listener = listener;
    }
}
