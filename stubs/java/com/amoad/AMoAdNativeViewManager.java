// Stand-in for AMoAd's AMoAdNativeViewManager (not served: ad network): the manager of the app's native
// ad views, which its native worker sets up before a load.
package com.amoad;

public class AMoAdNativeViewManager {
}
