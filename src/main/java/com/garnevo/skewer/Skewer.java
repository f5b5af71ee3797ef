/*
 * Keeps one process-wide Skewer built by init from a Config, whose Flavor picks the network
 * endpoint handed to Environment before the instance is stored. getInstance throws until init has
 * run. term clears the instance so that a later init builds a new one from a fresh Config.
 */
package com.garnevo.skewer;

import android.app.Application;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.garnevo.skewer.net.Environment;

@Keep
public class Skewer {

  @VisibleForTesting
  static Skewer instance;

  @Keep
  public static class Config {
    private String clientId;
    private Flavor flavor;

    public String getClientId() { return clientId; }
  }

  public enum Flavor {
    STAGING(Environment.Endpoint.STAGING),
    SANDBOX(Environment.Endpoint.SANDBOX),
    PRODUCTION(Environment.Endpoint.PRODUCTION);

    /**
     * Each constant carries the Environment.Endpoint provider of the same name, and init passes it
     * to Environment.setEndpoint.
     */
    private final Environment.EndpointProvider endpoint;
    Flavor(Environment.EndpointProvider endpoint) {
      this.endpoint = endpoint;
    }
  }

  private static final String TAG = Skewer.class.getSimpleName();

  private final Config config;

  @VisibleForTesting
  protected Skewer(@NonNull Application app, @NonNull Config config) {
    this.config = config;
  }

  /**
   * Returns the skewer instance.
   *
   * @throws IllegalStateException if {@link #init(Application, Config)} has not been done.
   */
  @NonNull
  public static Skewer getInstance() {
    if (instance == null) {
      throw new IllegalStateException("Skewer is not initialize");
    }
    return instance;
  }

  /**
   * Initialise skewer.
   *
   * @param application to get context.
   * @param config contains required information for Skewer
   */
  public static synchronized void init(@NonNull Application application, @NonNull Config config) {
    // Only the first init takes effect, and later calls with another config change neither the
    // instance nor the endpoint. A Config whose flavor is null throws NullPointerException on the
    // next line, before any instance is stored.
    if (Skewer.instance == null) {
      Environment.setEndpoint(config.flavor.endpoint);
      Skewer.instance = new Skewer(application, config);
    }
  }

  @VisibleForTesting
  public static void term() {
    // After this, getInstance throws again until init runs, but the endpoint set by the earlier
    // init stays in Environment.
    instance = null;
  }

  public String getClientId() {
    return config.getClientId();
  }
}
