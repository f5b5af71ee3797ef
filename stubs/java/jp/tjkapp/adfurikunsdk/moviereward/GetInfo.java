// Stand-in for the ad mediation SDK's GetInfo (not served): the fetch of a placement's ad config from the
// ad server, which is not rebuilt. The config is the one the ad server that the setting "cytazo.server"
// points at (this machine) holds for the app id, else one with no ad networks; its events go to that
// ad server, or nowhere when unset.
package jp.tjkapp.adfurikunsdk.moviereward;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GetInfo {
    public enum ApiType {
        GET_INFO
    }

    /** Whose cache lifetime an ad config is read under: the ad server's or the SDK's. */
    public enum CacheExpirationSettings {
        SERVER_SETTINGS,
        SDK_SETTINGS
    }

    public interface GetInfoListener {
        void updateSuccess(AdInfo adInfo);

        void updateFail(int statusCode, String reason, ApiType apiType, Exception e);
    }

    /** A running fetch of the ad config; its timeout reports the failure it holds. */
    public static class GetInfoUpdateTask {
        public boolean isFinished;
        public int failStatus;
        public String failCode;
        public ApiType failMessage = ApiType.GET_INFO;
        public Exception failDetail;

        /** Its result, should it still come, is not taken. */
        public void cancelTask() {
            isFinished = true;
        }

        public void releaseTask() {
            isFinished = true;
        }
    }

    private final String appId;
    private final String sessionId;
    private final int adType;
    private final String userAgent;
    /** The tracking ids the app gave the placement's play, handed in by its mediator. */
    public java.util.Map<String, String> trackingIdInfo;
    private GetInfoListener listener;
    private AdInfo adInfo;
    private String loadId;

    public GetInfo(String appId, String userAgent, int adType, String sessionId, String alternate) {
        this.appId = appId;
        this.sessionId = sessionId;
        this.adType = adType;
        this.userAgent = userAgent;
    }

    public String getMUserAgent() {
        return userAgent;
    }

    public int getAdType() {
        return adType;
    }

    public String getAppId() {
        return appId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getLoadId() {
        return loadId;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public AdInfo getAdInfo(CacheExpirationSettings settings) {
        return adInfo;
    }

    public AdInfo getAdInfoCache() {
        return adInfo;
    }

    public GetInfoListener getGetInfoListener() {
        return listener;
    }

    public void setGetInfoListener(GetInfoListener listener) {
        this.listener = listener;
    }

    public void createLoadId() {
        loadId = UUID.randomUUID().toString();
    }

    public void forceUpdate() {
        CytazoSdk.getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                AdInfo info = AdInfo.Companion.convertAdInfo(appId, fetchConfig(), false);
                if (info == null) {
                    info = new AdInfo(null);
                    info.setAppId(appId);
                }
                String url = jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker.eventUrl();
                if (url != null) {
                    for (AdInfoEvent.EventType type : AdInfoEvent.EventType.values()) {
                        info.getAdInfoEventMap().put(type.getKey(), new AdInfoEvent(url, 1));
                    }
                }
                adInfo = info;
                CytazoDebugLogEventManager.INSTANCE.setDebugLogEventInfo(GetInfo.this);
                if (listener != null) {
                    listener.updateSuccess(info);
                }
            }
        });
    }

    private String fetchConfig() {
        String server = System.getProperty("cytazo.server");
        if (server == null) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server + "/getinfo?app_id="
                    + URLEncoder.encode(appId, "UTF-8")).openConnection();
            if (connection.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                return body.toString(StandardCharsets.UTF_8.name());
            }
        } catch (Exception e) {
            return null;
        }
    }

    public void destroy() {
        listener = null;
    }
}
