// Stand-in for the maio SDK's IContextWrapper (not served: ad network): what hands its device and app
// readers a Context (Kotlin callers read it as the property getContext).
package jp.obvanex.sdk.android.v2;

import android.content.Context;

public interface IContextWrapper {
    Context getGetContext();
}
