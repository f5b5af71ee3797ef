// Stand-in for nend's NendAdVideoActionListener (not served: ad network): a video ad's callbacks.
package net.nend.android;

public interface NendAdVideoActionListener {
    void onLoaded(NendAdVideo adVideo);

    void onFailedToLoad(NendAdVideo adVideo, int errorCode);

    void onFailedToPlay(NendAdVideo adVideo);

    void onShown(NendAdVideo adVideo);

    void onClosed(NendAdVideo adVideo);

    void onAdClicked(NendAdVideo adVideo);

    void onInformationClicked(NendAdVideo adVideo);
}
