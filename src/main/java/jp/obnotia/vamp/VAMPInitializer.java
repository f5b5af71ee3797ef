/*
 * Singleton that drives a two-phase initialization and reports its outcome to waiting listeners.
 * initialize moves the state from UNINITIALIZED to INITIALIZING and starts the placement phase
 * through InitializationConsentListener, which fills adapterConfigurations and
 * initializationConfigurations. initializeAdapters then walks initializationConfigurations one
 * entry at a time, advancing configIndex after each adapter succeeds, fails, is missing or throws.
 * When the walk ends, the state becomes INITIALIZED and every queued listener receives true once.
 */
package jp.obnotia.vamp;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.obnotia.vamp.core.logging.Logger;
import jp.obnotia.vamp.mediation.Adapter;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.InitializationListener;
import jp.obnotia.vamp.mediation.internal.AdapterRegistry;

@Deprecated
class VAMPInitializer {

    private static VAMPInitializer instance;

    /**
     * The shown code only moves forward through these states.
     */
    private enum State {
        UNINITIALIZED, INITIALIZING, INITIALIZED;
    };

    private VAMPInitializer() {
        configIndex = 0;
        placementIndex = 0;
    }

    /**
     * Creates the single instance lazily under the class lock so concurrent first calls share one
     * object.
     */
    public static VAMPInitializer getInstance() {
        synchronized (VAMPInitializer.class) {
            if (instance == null) {
                instance = new VAMPInitializer();
            }
            return instance;
        }
    }

    /**
     * Set by initialize and read step by step by InitializationConsentListener.
     */
    List<String> placements;

    // Index of the placement whose ads are being requested
    int placementIndex = 0;

    // Index of the adapter being initialized
    int configIndex = 0;

    /**
     * Callers waiting for the current run; emptied after they are notified.
     */
    private ArrayList<VAMPInitializationListener> listeners = new ArrayList<VAMPInitializationListener>();

    private State state = State.UNINITIALIZED;

    // Adapter configurations collected from the ad responses, keyed by adapter name
    Map<String, List<AdapterConfiguration>> adapterConfigurations = new HashMap<String, List<AdapterConfiguration>>();

    // Adapters to initialize, one after another
    ArrayList<AdapterInitializationConfiguration> initializationConfigurations = new ArrayList<VAMPInitializer.AdapterInitializationConfiguration>();

    public void initialize(@NonNull Activity activity, List<String> placements_, VAMPInitializationListener listener) {
        // Rejected before any state change, so a later call with valid placements can still start
        // a run.
        if (placements_ == null || placements_.isEmpty()) {
            Logger.e("placements is null or empty.");
            if (listener != null) {
                listener.onComplete(false);
            }
            return;
        }

        // Once initialized, callers get true at once and their placements are ignored.
        if (state.equals(State.INITIALIZED)) {
            if (listener != null) {
                listener.onComplete(true);
            }
            return;
        }

        // During a run the caller is only queued; its placements are not used.
        if (state.equals(State.INITIALIZING)) {
            if (listener != null) {
                listeners.add(listener);
            }
            return;
        }

        if (state.equals(State.UNINITIALIZED)) {
            state = State.INITIALIZING;
            if (listener != null) {
                listeners.add(listener);
            }
            this.placements = placements_;
            this.placementIndex = 0;
            VAMP.isEUAccess(activity, new InitializationConsentListener(this, activity));
        }
    }

    /**
     * Processes one adapter per call and recurses through the completion callback, so configIndex
     * always names the adapter in progress.
     */
    static void initializeAdapters(VAMPInitializer self, final Activity activity) {

        // Ends when configIndex reaches the list size; with two entries, index 2 lands here.
        // Listeners get true even if some adapters failed.
        if (self.configIndex < 0
            || self.initializationConfigurations.size()<=self.configIndex) {
            // Every adapter has been handled; notify the waiting listeners
            self.state = State.INITIALIZED;
            for (VAMPInitializationListener el : self.listeners) {
                if (el != null) {
                    el.onComplete(true);
                }
            }
            self.listeners.clear();
            return;
        }
        AdapterInitializationConfiguration adapterInitializationConfiguration
                    = self.initializationConfigurations.get(self.configIndex);

        final String adapterName = adapterInitializationConfiguration.adapterName;
        final List<AdapterConfiguration> configurations = adapterInitializationConfiguration.configurations;

        // Each way out below calls this, which moves to the next adapter.
        final CompletionListener done = new CompletionListener() {
                        @Override
                        public void onComplete() {
                            ++ self.configIndex;
                            initializeAdapters(self, activity);
                        }
        };
        try {
            Adapter adapter;
            // An adapter name with no registered adapter is skipped rather than stopping the walk.
            adapter = AdapterRegistry.getInstance().getAdapter(adapterName);
            if (adapter != null) {
                adapter.initialize(activity, configurations, new InitializationListener() {
                    public void onFail(String message) {
                        Logger.e("Failed to initialize " + adapter.getAdNetworkName() + ". " + message);
                        if (done != null) {
                            done.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        Logger.d(adapter.getAdNetworkName() + " adapter has been initialized.");
                        if (done != null) {
                            done.onComplete();
                        }
                    }
                });
            } else {
                done.onComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            done.onComplete();
        }
    }

    /**
     * Pairs one adapter name with every configuration collected for it.
     */
    class AdapterInitializationConfiguration {
        public String adapterName = "";
        public List<AdapterConfiguration> configurations = new ArrayList<AdapterConfiguration>();

        public AdapterInitializationConfiguration() {}
    }

    interface CompletionListener {
        void onComplete();
    }
}
