// Stand-in for the maio SDK's NetworkConnectionProvider (not served: ad network): the kind of the active
// network, from the connectivity service.
package jp.obvanex.sdk.android.v2.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import jp.obvanex.sdk.android.v2.IContextWrapper;

public class NetworkConnectionProvider {
    private final IContextWrapper contextWrapper;

    public NetworkConnectionProvider(IContextWrapper contextWrapper) {
        this.contextWrapper = contextWrapper;
    }

    public NetworkConnectionType getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) contextWrapper.getGetContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = manager != null ? manager.getNetworkCapabilities(manager.getActiveNetwork()) : null;
        if (capabilities == null) {
            return NetworkConnectionType.none;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NetworkConnectionType.wifi;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NetworkConnectionType.cellular;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return NetworkConnectionType.ethernet;
        }
        return NetworkConnectionType.other;
    }
}
