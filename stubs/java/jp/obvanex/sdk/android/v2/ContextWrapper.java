// Stand-in for the maio SDK's ContextWrapper (not served: ad network): hands on the Context it is given.
package jp.obvanex.sdk.android.v2;

import android.content.Context;

public class ContextWrapper implements IContextWrapper {
    private final Context context;

    public ContextWrapper(Context context) {
        this.context = context;
    }

    @Override
    public Context getGetContext() {
        return context;
    }
}
