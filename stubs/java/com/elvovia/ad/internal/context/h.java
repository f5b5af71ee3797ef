// Stand-in for the Five ad SDK's shortened load context h (not served: ad network): the state of a
// finished ad load. No ad is ever loaded here, so it holds nothing.
package com.elvovia.ad.internal.context;

public class h {
}
