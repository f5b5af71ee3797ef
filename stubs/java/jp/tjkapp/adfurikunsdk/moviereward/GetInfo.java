// Stand-in for the ad mediation SDK's GetInfo (not served): the fetch of a placement's ad config from the
// ad server, which is not rebuilt. The config is the one the ad server that the setting "cytazo.server"
// points at (this machine) holds for the app id, fetched through the SDK's HTTP loader and reported on the
// main thread; an unset or unreachable server, an HTTP error or a body that is not a config is reported
// through updateFail. Its events go to that ad server, or nowhere when unset.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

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

    /**
     * A fetch of the ad config through the SDK's HTTP loader; its result is taken on the main thread unless
     * the task has finished before (its timeout, ActionRunnable 11, reports the failure it holds).
     */
    public class GetInfoUpdateTask {
        public volatile boolean isFinished;
        public int failStatus;
        public String failCode = "timeout";
        public ApiType failMessage = ApiType.GET_INFO;
        public Exception failDetail = new TimeoutException("no ad config in time");

        void start() {
            String server = System.getProperty("cytazo.server");
            GlossomAdsDataLoader loader = new GlossomAdsDataLoader(handler, this::finish, server == null ? null
                    : server + "/getinfo?app_id=" + URLEncoder.encode(appId, StandardCharsets.UTF_8),
                    GlossomAdsLoader.HttpMethod.GET, 10_000, 10_000, 0);
            if (!loader.load()) {
                GlossomAdsResponse response = loader.createResponse();
                response.setErrorMessage("cytazo.server is not set");
                loader.notifyResponse(response);
            }
        }

        private void finish(GlossomAdsResponse response) {
            if (isFinished) {
                return;
            }
            releaseTask();
            AdInfo info = response.isSuccess() ? AdInfo.Companion.convertAdInfo(appId, response.getData(), false) : null;
            if (info == null) {
                if (listener != null) {
                    listener.updateFail(response.getResponseCode(), response.isSuccess() ? "not an ad config"
                            : response.getErrorMessage(), ApiType.GET_INFO,
                            response.isSuccess() ? null : new IOException(response.getErrorMessage()));
                }
                return;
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
    private final Handler handler = new Handler(Looper.getMainLooper());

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

    /** Fetches the ad config; the listener hears updateSuccess or updateFail on the main thread. */
    public void forceUpdate() {
        forceUpdate(0);
    }

    /** As forceUpdate(), but a fetch still running after timeoutMillis (above 0) fails as a timeout. */
    public void forceUpdate(long timeoutMillis) {
        GetInfoUpdateTask task = new GetInfoUpdateTask();
        if (timeoutMillis > 0) {
            handler.postDelayed(new ActionRunnable(11, task, this), timeoutMillis);
        }
        task.start();
    }

    public void destroy() {
        listener = null;
    }
}
