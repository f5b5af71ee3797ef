// Stand-in for the Five ad SDK's shortened internal l (not served: ad network): the value one deferred
// step of its movie player hands on.
package com.elvovia.ad.internal;

public class l_2 {
}
