package com.quarelor.sdk;

import android.content.Intent;
import android.content.ServiceConnection;

/**
 * BeaconServiceにバインドするコンシューマーのインターフェースです。
 *
 */
public interface BeaconConsumer {

	/**
	 * Serviceへの接続後に呼び出されます。
	 */
	void onBeaconServiceConnect();

	/**
	 * ServiceをBindします。
	 * @param intent
	 * @param connection
	 * @param flags
	 * @return
	 */
	boolean bindService(Intent intent, ServiceConnection connection, int flags);

	/**
	 * Serviceをunbind
	 * @param connection
	 */
	void unbindService(ServiceConnection connection);
}
