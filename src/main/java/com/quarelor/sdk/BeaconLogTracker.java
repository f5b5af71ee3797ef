/*
 * Holds state for sending beacon track logs: a set of pending BeaconData, a counter and a timer,
 * which reset clears together. SendTask converts its collection to keycodes and posts them, along
 * with device and install parameters, to a server endpoint through BitterHttpDispatcher. On
 * IOException it retries on BeaconManager's shared scheduler.
 */
package com.quarelor.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quarelor.sdk.data.http.BitterHttpDispatcher;
import com.quarelor.sdk.utils.BtbTimer;
import com.quarelor.sdk.utils.LogManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Track用のログを送る。
 *
 */
class BeaconLogTracker {

	private int trackCount;

	private BtbTimer sendTimer;

	/**
	 * A HashSet, so the same BeaconData (equal by regionId, segment and keycode) is held only
	 * once.
	 */
	private Set<BeaconData> pendingData = new HashSet<BeaconData>();

	/** ログ送信用のtask */
	private static class SendTask implements Runnable {

		/**
		 * Counts failed attempts. The first three failures reschedule the task; the fourth failure
		 * stops it.
		 */
		private int retryCount;

		private Context context;
		private BeaconRegion region;
		private Collection<BeaconData> data;

		@Override
		public void run() {
			if (data != null && !data.isEmpty()) {
				LogManager.i("send beacon track log.");

				try {
					BitterHttpDispatcher.BitterHttpParameterList params = new BitterHttpDispatcher.ParameterBuilder(context).addDefaultParameters()
							.setBelong(region.getRegionId())
							.addBeaconRegions(toKeycodeList(data))
							.addFirstBoot()
							.addFirstInstall()
							.addDeviceUuid()
							.buildList();
					BitterHttpDispatcher.post(context, "BeaconTriggerProvider/BeaconTrack", params, true);

				} catch (IOException e) {
					LogManager.w("log send failure.");
					retryCount++;
					if (retryCount > 3) {
						return;
					}
					LogManager.w("log send retry... after 1s");


					// Reschedules this same instance, so retryCount carries across attempts; the
					// delay is one minute.
					BeaconManager.scheduler.schedule(this, 1, TimeUnit.MINUTES);
				}

			} else {
				LogManager.i("not send log, because beacon data was empty.");
			}
		}
	}

	/**
	 * キーコードのリストに変換する。
	 */
	@NonNull
	private static List<String> toKeycodeList(Collection<BeaconData> collection) {
		// An empty input returns the shared immutable empty list. Otherwise it returns an
		// ArrayList pre-sized to the input and filled with keycodes in iteration order.
		return collection.isEmpty() ? Collections.<String>emptyList() : new ArrayList<String>(
				collection.size()) {{
			for (BeaconData b : collection) {
				add(b.getKeycode());
			}
		}};

	}

	/* 初期化する */
	synchronized public void reset() {
		pendingData.clear();
		trackCount = 0;

		if (sendTimer != null) {
			sendTimer.cancel();
		}
	}
}
