// Stand-in for Play Games Services v2's Player (not served).
package com.google.android.gms.games;

public interface Player {

    String getDisplayName();

    String getPlayerId();
}
