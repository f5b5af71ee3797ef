// Stand-in for the YouTube Android Player API (not served): a fragment that holds one
// YouTubePlayerView placeholder.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    private YouTubePlayerView playerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (playerView == null) {
            playerView = new YouTubePlayerView(getActivity());
        }
        return playerView;
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (playerView == null) {
            playerView = new YouTubePlayerView(getActivity());
        }
        playerView.initialize(developerKey, listener);
    }
}
