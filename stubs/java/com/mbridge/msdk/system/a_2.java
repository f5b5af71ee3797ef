// Stand-in for the Mintegral SDK's shortened SDK class (not served: ad network): the child and consent
// status it is told, its configuration and its start, which always succeeds.
package com.mbridge.msdk.system;

import android.content.Context;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

public class a_2 implements MBridgeSDK {
    private boolean coppa;
    private int consent = -1;

    public void setCoppaStatus(Context context, boolean status) {
        coppa = status;
    }

    public void setConsentStatus(Context context, int status) {
        consent = status;
    }

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> map, Context context, SDKInitStatusListener listener) {
        if (listener != null) {
            listener.onInitSuccess();
        }
    }
}
