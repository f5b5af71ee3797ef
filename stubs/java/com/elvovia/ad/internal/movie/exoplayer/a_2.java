// Stand-in for the Five ad SDK's shortened movie player internal a (not served: ad network): the receiver
// of one deferred step of its player.
package com.elvovia.ad.internal.movie.exoplayer;

import com.elvovia.ad.internal.l_2;

public interface a_2 {
    void a(l_2 value);
}
