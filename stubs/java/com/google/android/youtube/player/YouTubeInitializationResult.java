// Stand-in for the YouTube Android Player API (not served): the outcome of an initialization.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING,
    SERVICE_DISABLED
}
