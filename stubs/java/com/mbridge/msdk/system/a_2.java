// Stand-in for the Mintegral SDK's shortened SDK class (not served: ad network): the child and consent
// status it is told.
package com.mbridge.msdk.system;

import android.content.Context;

public class a_2 {
    private boolean coppa;
    private int consent = -1;

    public void setCoppaStatus(Context context, boolean status) {
        coppa = status;
    }

    public void setConsentStatus(Context context, int status) {
        consent = status;
    }
}
