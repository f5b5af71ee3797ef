// Stand-in for the AppsFlyer SDK's LinkGenerator (not served). Without AppsFlyer's link shortener
// the answer is the long OneLink URL made from the template id and the parameters given.
package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkGenerator {

    public interface ResponseListener {
        void onResponse(String link);

        void onResponseError(String error);
    }

    private final Map<String, String> parameters = new LinkedHashMap<>();

    LinkGenerator(String mediaSource) {
        parameters.put("pid", mediaSource);
    }

    public LinkGenerator setChannel(String channel) {
        return addParameter("af_channel", channel);
    }

    public LinkGenerator setCampaign(String campaign) {
        return addParameter("c", campaign);
    }

    public LinkGenerator addParameter(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    /**
     * Here the listener is answered on the calling thread before generateLink returns, while the
     * SDK answers later, after its shortener request.
     */
    public void generateLink(Context context, ResponseListener listener) {
        String template = AppsFlyerLib.getInstance().getAppInviteOneLink();
        if (template == null || template.isEmpty()) {
            listener.onResponseError("no OneLink template id");
            return;
        }
        Uri.Builder builder = Uri.parse("https://app.onelink.me/").buildUpon().appendPath(template);
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        listener.onResponse(builder.build().toString());
    }
}
