// Stand-in for the ad mediation SDK's GetInfo (not served): the fetch of a placement's ad config from the
// ad server, which is not rebuilt. The config it gives has no ad networks (no ad is ever available); its
// events go to the ad server that the setting "cytazo.server" points at (this machine), or nowhere
// when unset.
package jp.tjkapp.adfurikunsdk.moviereward;

import java.util.UUID;

public class GetInfo {
    public enum ApiType {
        GET_INFO
    }

    public interface GetInfoListener {
        void updateSuccess(AdInfo adInfo);

        void updateFail(int statusCode, String reason, ApiType apiType, Exception e);
    }

    private final String appId;
    private final String sessionId;
    private GetInfoListener listener;
    private AdInfo adInfo;
    private String loadId;

    public GetInfo(String appId, String userAgent, int adType, String sessionId, String alternate) {
        this.appId = appId;
        this.sessionId = sessionId;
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

    public AdInfo getAdInfoCache() {
        return adInfo;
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
                AdInfo info = new AdInfo(null);
                info.setAppId(appId);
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

    public void destroy() {
        listener = null;
    }
}
