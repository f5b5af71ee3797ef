// Stand-in for the Five ad SDK's shortened movie player internal n (not served: ad network): the receiver
// of one deferred step of its player.
package com.elvovia.ad.internal.movie.exoplayer;

public interface n_2 {
    void b(m_2 value);
}
