/*
 * Collects adapter configurations for one placement at a time, then hands off to adapter
 * initialization once every placement has been handled. After the advertising ID load calls back,
 * the current placement (chosen by the initializer's placementIndex) is requested; each returned
 * ad becomes an AdapterConfiguration, grouped under its adapter name in the initializer's
 * adapterConfigurations map. Whether the request succeeds or fails, placementIndex is advanced and
 * a fresh listener is passed to VAMP.isEUAccess to handle the next step. When the index runs past
 * the list, the grouped map is turned into initializationConfigurations and
 * VAMPInitializer.initializeAdapters starts. All progress lives in the shared VAMPInitializer
 * fields, so steps must run in this order.
 */
package jp.obnotia.vamp;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import android.text.TextUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.obnotia.vamp.core.logging.Logger;
import jp.obnotia.vamp.identifier.AdvertisingIdLoader;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.internal.AdapterNameMapper;
import sdk.common.core.util.parse.json.JsonParser;

/**
 * Holds no progress of its own; every step reads and writes the fields of the initializer it was
 * given.
 */
class InitializationConsentListener implements VAMPPrivacySettings.UserConsentListener {
    final Activity activity;
    final VAMPInitializer initializer;

    InitializationConsentListener(VAMPInitializer initializer, Activity activity) {
        this.initializer = initializer;
        this.activity = activity;
    }

    @Override
    public void onRequired(boolean isRequired) {
        AdvertisingIdLoader.load(activity, new AdvertisingIdLoader.Listener() {
            @Override
            public void onLoaded(@Nullable final AdvertisingIdClient.Info info) {
                // Ends the placement loop when there are no placements, the index is negative, or
                // it has reached the list size; with three placements, index 3 lands here.
                if (initializer.placements == null
                    || initializer.placementIndex < 0
                    || initializer.placements.size() <= initializer.placementIndex) {

                    // All placements requested; start initializing the collected adapters
                    for (Map.Entry<String, List<AdapterConfiguration>> e : initializer.adapterConfigurations.entrySet()) {
                        // AdapterInitializationConfiguration is a non-static inner class, so it
                        // needs an enclosing initializer instance.
                        VAMPInitializer.AdapterInitializationConfiguration adapterInitializationConfiguration = initializer.new AdapterInitializationConfiguration();
                        adapterInitializationConfiguration.adapterName = e.getKey();
                        adapterInitializationConfiguration.configurations = e.getValue();
                        initializer.initializationConfigurations.add(adapterInitializationConfiguration);
                    }
                    // Restarts the adapter walk at the first entry just built.
                    initializer.configIndex = 0;
                    VAMPInitializer.initializeAdapters(initializer, activity);
                    return;
                }

                final String placementId = initializer.placements.get(initializer.placementIndex);
                // Moves on to the next placement
                final VAMPInitializer.CompletionListener completion = new VAMPInitializer.CompletionListener() {
                    @Override
                    public void onComplete() {
                        ++ initializer.placementIndex;
                        // A new listener is created per step; its fields still point at the same
                        // shared initializer.
                        VAMP.isEUAccess(activity, new InitializationConsentListener(initializer, activity));
                    }
                };

                AdRequest.Listener requestListener = new AdRequest.Listener() {
                    @Override
                    public void onSuccess(AdResponse advertisings) {
                        // An empty response adds nothing and goes straight to the next placement.
                        if (!advertisings.isEmpty()) {
                            for (Advertising advertising : advertisings.getAdvertisings()) {
                                String adapterName;
                                // VAMP's own ads all share the "VAMP" adapter; other ads are
                                // mapped from their network name, and an ad whose name maps to
                                // empty is logged and skipped.
                                if (advertising.isVAMP()) {
                                    adapterName = "VAMP";
                                } else {
                                    final String adNetworkName = advertising.getAdNetwork().getAdNetworkName();
                                    adapterName = AdapterNameMapper.mapByAdNetworkName(adNetworkName).trim();
                                    if (TextUtils.isEmpty(adapterName)) {
                                        Logger.e("adnwName for " + adNetworkName + " could not be resolved.");
                                        continue;
                                    }
                                }

                                // Any exception while parsing or building drops only this ad; the
                                // loop continues with the next one.
                                try {
                                    Map<String, Object> tempParams = JsonParser.toMap(advertising.getAdNetwork().getParams());
                                    HashMap<String, String> params = new HashMap<>();
                                    // Only string values survive the conversion; numbers, booleans
                                    // and nested objects from the JSON are dropped. The same
                                    // filtering is applied to the ad and bidder parameters below.
                                    for (Map.Entry<String, Object> e : tempParams.entrySet()) {
                                        if (e.getValue() instanceof String) {
                                            params.put(e.getKey(),(String) e.getValue());
                                        }
                                    }

                                    Map<String, Object> tempAdParams = JsonParser.toMap(advertising.getAdParams());
                                    HashMap<String, String> adParams = new HashMap<String, String>();
                                    for (Map.Entry<String, Object> e : tempAdParams.entrySet()) {
                                        if (e.getValue() instanceof String) {
                                            adParams.put(e.getKey(),(String) e.getValue());
                                        }
                                    }

                                    Map<String, Object> tempBidderParams= JsonParser.toMap(advertising.getAdNetwork().getBidderParams());
                                    Map<String, String> bidderParams = new HashMap<String, String>();
                                    for (Map.Entry<String, Object> e : tempBidderParams.entrySet()) {
                                        if (e.getValue() instanceof String) {
                                            bidderParams.put(e.getKey(),(String) e.getValue());
                                        }
                                    }
                                    // VAMP ads are identified by their placement ID, other
                                    // networks by their own ad ID.
                                    String adId = advertising.isVAMP() ? advertising.getPlacementId() : advertising.getAdNetwork().getAdId();
                                    AdapterConfiguration adapterConfiguration;

                                    AdapterConfiguration.Builder buider = new AdapterConfiguration.Builder(adId, params);

                                    if (advertising.isVAMP()) {
                                        buider.setVastXML(advertising.getVastXML());
                                    }
                                    // A landing URL is set only when present; a malformed one
                                    // throws, which the catch below turns into a skipped ad.
                                    if (!TextUtils.isEmpty(advertising.getAdNetwork().getLandingURL())) {
                                        buider.setLandingURL(new URL(advertising.getAdNetwork().getLandingURL()));
                                    }

                                    adapterConfiguration = buider
                                            .setPlacementID(advertising.getPlacementId())
                                            .setAdParams(adParams)
                                            .setBidderParams(bidderParams)
                                            .build();

                                    // Creates the list the first time an adapter name is seen,
                                    // then appends, so two ads for the same adapter end up in one
                                    // list in response order.
                                    synchronized (this) {
                                        if (!initializer.adapterConfigurations.containsKey(adapterName)) {
                                            initializer.adapterConfigurations.put(adapterName, new ArrayList<AdapterConfiguration>());
                                        }
                                        initializer.adapterConfigurations.get(adapterName).add(adapterConfiguration);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (completion != null) {
                            completion.onComplete();
                        }
                    }

                    @Override
                    public void onFail(VAMPError e) {
                        Logger.e("adRequest failed. " + e + ":" + e);
                        if (completion != null) {
                            completion.onComplete();
                        }
                    }
                };
                // Runs the request through VAMPPrivacySettings; the listener above decides when
                // the next placement starts.
                VAMPPrivacySettings.execute(activity, new AdRequestTask(activity, placementId, requestListener));
            }
        });
    }
}
