// Stand-in for AppLovin MAX's MaxAdapterResponseParameters (not served: ad network): what an adapter's load
// and show are handed (the placement id of the network, the app's local extras).
package com.applovin.mediation.adapter.parameters;

import java.util.Map;

public interface MaxAdapterResponseParameters {
    String getThirdPartyAdPlacementId();

    Map<String, String> getLocalExtraParameters();
}
