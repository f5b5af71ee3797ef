/*
 * Adapts a rewarded video ad SDK to the mediation `RTBAdapter` contract. `initialize` registers
 * every configuration's placement ID with the SDK through the shared `FANInitializer`. `prepare`
 * stores one configuration and listener and applies the static `AdSettings`. `load` builds a
 * `RewardedVideoAd`, with the bid payload when this network won the auction, and `show` checks
 * readiness and validity before displaying. SDK callbacks all arrive on the single `adListener`,
 * are filtered by the current placement ID and are forwarded to `eventListener` as numeric `Event`
 * codes, with the `completed` and `dismissed` flags (reset by each `load`) settling the close
 * outcome. The expected order is `initialize`, `prepare`, `load`, `show`, then `destroy`.
 */
package jp.obnotia.vamp.mediation.fan;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdExtendedListener;
import com.facebook.ads.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.obnotia.vamp.VAMP;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPLogger;
import jp.obnotia.vamp.VAMPPrivacySettings;
import jp.obnotia.vamp.mediation.AdNetworkErrorInfo;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.AdapterEventListener;
import jp.obnotia.vamp.mediation.Event;
import jp.obnotia.vamp.mediation.InitializationListener;
import jp.obnotia.vamp.mediation.RTBAdapter;

public class FANAdapter implements RTBAdapter {

    /**
     * Used both as the logger tag and inside the log message at the end of `prepare`.
     */
    private final String TAG = FANAdapter.class.getSimpleName();
    private final VAMPLogger logger = new VAMPLogger(TAG);

    /**
     * Assigned only by `prepare`, and null before it; `load`, `isRTBRequest` and
     * `getConfiguration` all read it.
     */
    private AdapterConfiguration configuration;
    private AdapterEventListener eventListener;

    /**
     * Written by `prepare` and also by the loop in `initialize`, which leaves the last
     * configuration's ID here; `load` builds the ad with it and every `Ad` callback compares
     * against it.
     */
    private String placementId;
    /**
     * Replaced on each `load` and nulled by `destroy`; `isReady` treats null as not loaded.
     */
    private RewardedVideoAd rewardedVideoAd;

    /**
     * Set by `onRewardedVideoCompleted`; when the ad closes it selects event 16 if true, or event
     * 18 with error info if false.
     */
    private boolean completed = false;
    /**
     * Both close callbacks check and set this flag, so only the first of them to fire reports an
     * outcome for a shown ad.
     */
    private boolean dismissed = false;

    /**
     * A single listener instance is attached to every load config; callbacks that carry an `Ad`
     * drop events whose placement ID differs from the current field.
     */
    private final RewardedVideoAdListener adListener = new RewardedVideoAdExtendedListener() {
        @Override
        public void onAdClicked(Ad ad) {
            logger.d("onAdClicked called. placementId=" + ad.getPlacementId());
            if (ad.getPlacementId().equals(placementId)) {
                // Forwarded as event 64 with no error info.
                if (eventListener != null) eventListener.onEvent(new Event(64, getAdNetworkName()));
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            logger.d("onAdLoaded called. placementId=" + ad.getPlacementId());
            if (ad.getPlacementId().equals(placementId)) {
                // Forwarded as event 1; `isReady` should now see `isAdLoaded` true.
                if (eventListener != null) eventListener.onEvent(new Event(1, getAdNetworkName()));
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            logger.d(String.format("%s called. placementId=%s errorCode=%s errorMessage=%s", "onError", ad.getPlacementId(), adError.getErrorCode(), adError.getErrorMessage()));
            if (ad.getPlacementId().equals(placementId)) {
                String errorCode;
                // Translates the SDK's numeric error code into a readable name for the error info;
                // a code not listed falls to the default, so 1234 becomes "Unknown Error:1234".
                switch (adError.getErrorCode()) {
                    case 1002:
                        errorCode = "LOAD_TOO_FREQUENTLY_ERROR_CODE";
                        break;
                    case 2001:
                        errorCode = "INTERNAL_ERROR_CODE";
                        break;
                    case 2002:
                        errorCode = "CACHE_ERROR_CODE";
                        break;
                    case 2100:
                        errorCode = "BROKEN_MEDIA_ERROR_CODE";
                        break;
                    case 2000:
                        errorCode = "SERVER_ERROR_CODE";
                        break;
                    case 1000:
                        errorCode = "NETWORK_ERROR_CODE";
                        break;
                    case 2003:
                        errorCode = "INTERNAL_ERROR_2003";
                        break;
                    case 2004:
                        errorCode = "INTERNAL_ERROR_2004";
                        break;
                    case 2006:
                        errorCode = "INTERNAL_ERROR_2006";
                        break;
                    case 1001:
                        errorCode = "NO_FILL_ERROR_CODE";
                        break;
                    case 3001:
                        errorCode = "MEDIATION_ERROR_CODE";
                        break;
                    case 7001:
                        errorCode = "SHOW_CALLED_BEFORE_LOAD_ERROR_CODE";
                        break;
                    case 7002:
                        errorCode = "LOAD_CALLED_WHILE_SHOWING_AD";
                        break;
                    case 7003:
                        errorCode = "CLEAR_TEXT_SUPPORT_NOT_ALLOWED";
                        break;
                    case 7004:
                        errorCode = "INCORRECT_STATE_ERROR";
                        break;
                    case 7005:
                        errorCode = "MISSING_DEPENDENCIES_ERROR";
                        break;
                    case 7006:
                        errorCode = "API_NOT_SUPPORTED";
                        break;
                    case 6001:
                        errorCode = "MEDIAVIEW_MISSING_ERROR_CODE";
                        break;
                    case 6002:
                        errorCode = "ICONVIEW_MISSING_ERROR_CODE";
                        break;
                    case 2008:
                        errorCode = "REMOTE_ADS_SERVICE_ERROR";
                        break;
                    case 2009:
                        errorCode = "INTERSTITIAL_AD_TIMEOUT";
                        break;
                    case 7007:
                        errorCode = "NATIVE_AD_IS_NOT_LOADED";
                        break;
                    case 6003:
                        errorCode = "AD_ASSETS_UNSUPPORTED_TYPE_ERROR_CODE";
                        break;
                    default:
                        errorCode = "Unknown Error:" + adError.getErrorCode();
                        break;
                }
                logger.d("errorCode:" + errorCode);
                if (eventListener != null) {
                    VAMPError vampError;
                    // Only code 1001 (no fill) maps to `NO_ADSTOCK`; every other code, including
                    // unknown ones, reports `ADNETWORK_ERROR`.
                    if (adError.getErrorCode() == 1001) {
                        vampError = VAMPError.NO_ADSTOCK;
                    } else {
                        vampError = VAMPError.ADNETWORK_ERROR;
                    }
                    AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo.Builder("onError", vampError)
                            .setAdNetworkErrorCode(errorCode)
                            .setAdNetworkErrorMessage(adError.getErrorMessage())
                            .build();
                    // Event 2 carries the error info; `show` uses the same code for its own
                    // failures.
                    eventListener.onEvent(new Event(2, getAdNetworkName(), errorInfo));
                }
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // The local variable shadows the field, so the comparison below must name
            // `FANAdapter.this.placementId` explicitly.
            String placementId = ad.getPlacementId();
            logger.d("onLoggingImpression called. placementId=" + placementId);
            if (placementId.equals(FANAdapter.this.placementId)) {
                // Forwarded as event 4.
                if (eventListener != null) eventListener.onEvent(new Event(4, getAdNetworkName()));
            }
        }

        @Override
        public void onRewardedVideoActivityDestroyed() {
            logger.d("onRewardedVideoActivityDestroyed called.");
            // If `onRewardedVideoClosed` has already handled the close, this callback does
            // nothing.
            if (!dismissed) {
                dismissed = true;
                if (!completed) {
                    if (eventListener != null) {
                        // Closing without completion is reported here as `ADNETWORK_ERROR`, while
                        // the closed callback reports the same situation as `USER_CANCEL`.
                        AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo.Builder("onRewardedVideoActivityDestroyed", VAMPError.ADNETWORK_ERROR)
                                .setAdNetworkErrorMessage("NO onRewardedVideoCompleted when endcard is closed. ")
                                .build();
                        eventListener.onEvent(new Event(18, getAdNetworkName(), errorInfo));
                    }
                } else {
                    if (eventListener != null) eventListener.onEvent(new Event(16, getAdNetworkName()));
                }
            }
        }

        @Override
        public void onRewardedVideoClosed() {
            logger.d("onRewardedVideoClosed called");
            if (!dismissed) {
                dismissed = true;
                if (!completed) {
                    if (eventListener != null) {
                        // `USER_CANCEL` here versus `ADNETWORK_ERROR` in the activity-destroyed
                        // path, both under event 18.
                        AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo.Builder("onRewardedVideoClosed", VAMPError.USER_CANCEL)
                                .setAdNetworkErrorMessage("onRewardedVideoCompleted was not called before closing an endcard.")
                                .build();
                        eventListener.onEvent(new Event(18, getAdNetworkName(), errorInfo));
                    }
                } else {
                    if (eventListener != null) eventListener.onEvent(new Event(16, getAdNetworkName()));
                }
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            logger.d("onRewardedVideoCompleted called.");
            // Event 40 is sent before the flag is set; any close callback that follows then
            // reports event 16.
            if (eventListener != null) eventListener.onEvent(new Event(40, getAdNetworkName()));
            completed = true;
        }
    };

    @Override
    public String getAdNetworkName() {
        return "FAN";
    }

    @Override
    public String getAdNetworkVersion() {
        // Reported to the mediation layer; it is independent of the SDK library actually on the
        // classpath.
        return "6.8.0";
    }

    @Override
    public String getAdapterVersion() {
        // The same literal is embedded in the mediation service string built in
        // `collectParametersForAdRequest`.
        return "6.8.0.0a";
    }

    @Override
    public void initialize(@NonNull Context context, @NonNull List<AdapterConfiguration> configurations, @Nullable InitializationListener initializationListener) {
        // Fails immediately without touching the SDK or the shared initializer.
        if (context == null) {
            if (initializationListener != null) {
                initializationListener.onFail("Context is null.");
            }

            return;
        }

        // Collect the placement IDs of all configurations
        List<String> placementIds = new ArrayList<>();
        // Each ID is trimmed and, in test mode, prefixed; " 123 " in test mode becomes
        // "VID_HD_16_9_15S_APP_INSTALL#123", matching the form `prepare` later builds.
        for (AdapterConfiguration configuration : configurations) {
            placementId = configuration.getAdID();
            if (placementId != null) placementId = placementId.trim();
            if (configuration.isTestMode()) {
                placementId = String.format("%s%s", "VID_HD_16_9_15S_APP_INSTALL#", placementId);
            }
            logger.d("placementId:" + placementId);
            placementIds.add(placementId);
        }
        // IDs are added even when null, so this branch is taken only when `configurations` itself
        // is empty.
        if (placementIds.isEmpty()) {
            if (initializationListener != null) {
                initializationListener.onFail("No placement ID found.");
            }
        } else {
            // Lazily creates the shared initializer so that every adapter instance sees one SDK
            // initialization state.
            if (FANInitializer.instance == null) {
                FANInitializer.instance = new FANInitializer();
            }
            FANInitializer initializer = FANInitializer.instance;
            FANInitializer.InitializationListener listener = new FANInitializer.InitializationListener() {
                @Override
                public void onError(String message) {
                    String errorMessage = "Failed to initialize FAN. " + message;
                    if (initializationListener != null) {
                        initializationListener.onFail(errorMessage);
                    }
                }

                @Override
                public void onSuccess() {
                    if (initializationListener != null) {
                        initializationListener.onSuccess();
                    }
                }
            };
            // Queue the listener while initialization is running, or start it once
            if (initializer.initializing) {
                initializer.listeners.add(listener);
            } else if (initializer.initialized) {
                listener.onSuccess();
            } else {
                initializer.initializing = true;
                if (FANInitializer.instance == null) {
                    FANInitializer.instance = new FANInitializer();
                }
                FANInitializer.instance.listeners.add(listener);
                // The initializer itself is the SDK's init listener; this adapter's listener was
                // queued in its list just before the SDK call.
                AudienceNetworkAds.buildInitSettings(context).withPlacementIds(placementIds).withInitListener(initializer).initialize();
            }
        }
    }

    @Override
    public boolean isValid() {
        // Reports the SDK as usable only if every listed class can be loaded; the first missing
        // one returns false.
        try {
            Class.forName("com.facebook.ads.Ad");
            Class.forName("com.facebook.ads.AdError");
            Class.forName("com.facebook.ads.AdSettings");
            Class.forName("com.facebook.ads.RewardedVideoAd");
            Class.forName("com.facebook.ads.RewardedVideoAdExtendedListener");
            Class.forName("com.facebook.ads.RewardedVideoAdListener");

            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean isSupported() {
        // Requires API level 19 or higher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    @Override
    public Map<String, String> collectParametersForAdRequest(Context context) {
        String mediationService = String.format("OBNOTIA_%s:%s", VAMP.SDKVersion(), "6.8.0.0a");
        AdSettings.setMediationService(mediationService);
        String bidToken = BidderTokenProvider.getBidderToken(context);

        Map<String, String> parameters = new HashMap<>();
        // The token is returned under the key "adgext_fanbuyeruid" for the ad request.
        parameters.put("adgext_fanbuyeruid", bidToken);
        return parameters;
    }

    @Override
    public AdapterConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * True only when the bidder params name "AudienceNetworkBidding" as the successful bidder; a
     * missing configuration, missing params or missing key gives false.
     */
    public boolean isRTBRequest() {
        if (configuration != null && configuration.getBidderParams() != null) {
            Map<String, String> bidderParams = configuration.getBidderParams();
            if (bidderParams.containsKey("successful_bidder")) {
                return "AudienceNetworkBidding".equals(bidderParams.get("successful_bidder"));
            }
        }

        return false;
    }

    @Override
    public boolean isReady() {
        // False after `destroy`, before any `load`, or while the SDK has not finished loading.
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded();
    }

    @Override
    public boolean prepare(@NonNull Context context, @NonNull AdapterConfiguration configuration,
            @Nullable AdapterEventListener eventListener) {
        logger.d("MediationService: " + AdSettings.getMediationService());

        // Stored before validation, so a failed `prepare` still replaces the previous
        // configuration and listener.
        this.configuration = configuration;
        this.eventListener = eventListener;

        // Get Placement Id
        placementId = configuration.getAdID();
        if (placementId != null) placementId = placementId.trim();

        // Trimming comes first, so an ID of only whitespace is rejected just like a null or empty
        // one.
        if (TextUtils.isEmpty(placementId)) {
            logger.w("placementId is null.");

            return false;
        }

        boolean testMode = configuration.isTestMode();
        boolean debugMode = configuration.isDebugMode();
        if (testMode) {
            // The test prefix matches the one applied in `initialize`, so the loaded ID equals the
            // registered one.
            placementId = String.format("%s%s", "VID_HD_16_9_15S_APP_INSTALL#", placementId);
        }
        // `AdSettings` calls are static, so debug, test and audience settings are not scoped to
        // this adapter instance.
        if (debugMode) {
            AdSettings.setDebugBuild(true);
        }
        if (testMode) {
            AdSettings.setTestMode(true);
            logger.d(String.format("isTestMode:%s", AdSettings.isTestMode(context)));
        }
        // `UNKNOWN` leaves the mixed audience setting unchanged; `TRUE` sets it to true and any
        // other value sets it to false.
        if (configuration.getChildDirected() != VAMPPrivacySettings.ChildDirected.UNKNOWN) {
            boolean mixedAudience = (configuration.getChildDirected() == VAMPPrivacySettings.ChildDirected.TRUE);
            AdSettings.setMixedAudience(mixedAudience);
            if (debugMode) {
                logger.d("isMixedAudience:" + AdSettings.isMixedAudience());
            }
        }
        logger.d(String.format("%s is prepared. \nplacementId:%s\n", TAG, placementId));

        return true;
    }

    @Override
    public void load(@NonNull Context context) {
        // Flags are reset so that the close handling from a previous show cannot suppress or
        // decide the next one.
        completed = false;
        dismissed = false;
        rewardedVideoAd = new RewardedVideoAd(context, placementId);

        Map<String, String> adParams = configuration.getAdParams();
        // The bid payload is used only when this network won the RTB auction and an "adm" entry
        // exists; otherwise a plain load is issued.
        if (isRTBRequest() && adParams != null && adParams.containsKey("adm")) {
            String adm = adParams.get("adm");
            rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig().withAdListener(adListener).withBid(adm).build());
        } else {
            rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig().withAdListener(adListener).build());
        }
    }

    @Override
    public void show(@NonNull Context context) {
        // Check if ad is loaded
        if (!isReady()) {
            String message = "Check if rewardedVideoAd has been loaded successfully.";
            logger.e(message);
            if (eventListener != null) {
                AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo.Builder("show", VAMPError.NOT_LOADED_AD)
                        .setAdNetworkErrorMessage(message)
                        .build();
                eventListener.onEvent(new Event(2, getAdNetworkName(), errorInfo));
            }

            return;
        }
        // Check if ad is expired or invalidated
        if (rewardedVideoAd.isAdInvalidated()) {
            String message = "isAdInvalidated is true. Check if ad is already expired or invalidated, and do not show ad if that is the case. You will not get paid to show an invalidated ad.";
            logger.e(message);
            if (eventListener != null) {
                AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo.Builder("show", VAMPError.ADNETWORK_ERROR)
                        .setAdNetworkErrorMessage(message)
                        .build();
                eventListener.onEvent(new Event(2, getAdNetworkName(), errorInfo));
            }

            return;
        }
        logger.d("video duration:" + rewardedVideoAd.getVideoDuration());
        rewardedVideoAd.show(rewardedVideoAd.buildShowAdConfig().build());
    }

    @Override
    public void destroy() {
        // Calling it repeatedly has no further effect, because the field is nulled after the first
        // call.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }
}
