package com.quarelor.sdk;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Rangeの情報を受け取るリスナー。
 */

public interface BeaconRangeNotifier {

	/**
	 * リージョン内で検出したビーコン情報を通知します。
	 */
	void onBeaconsRanged(@NonNull List<BeaconData> beacons, @NonNull BeaconRegion region);
}
