// Stand-in for AppLovin MAX's MaxAdapterInitializationParameters (not served: ad network): what an adapter's
// init is handed.
package com.applovin.mediation.adapter.parameters;

public interface MaxAdapterInitializationParameters {
}
