// Stand-in for nend's NendAdVideoType (not served: ad network): the kinds of video ad.
package net.nend.android;

public enum NendAdVideoType {
    NORMAL,
    PLAYABLE
}
