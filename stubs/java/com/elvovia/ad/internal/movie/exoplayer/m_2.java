// Stand-in for the Five ad SDK's shortened movie player internal m (not served: ad network): the value one
// deferred step of its player hands on.
package com.elvovia.ad.internal.movie.exoplayer;

public class m_2 {
}
