/*
 * Keeps the latest battery level and scale from ACTION_BATTERY_CHANGED broadcasts in one static
 * receiver instance, which start creates and registers and stop unregisters and clears.
 */
package jp.co.oblato.monsterstrike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import app.system.SystemHelper;

public class BatteryBroadcastReceiver extends BroadcastReceiver
{
	public static BatteryBroadcastReceiver instance = null;

	/**
	 * Both stay -1 until the first battery broadcast arrives, which separates "no reading yet"
	 * from a real reading.
	 */
	public int scale = -1;
	public int level = -1;

	public static void start(Context c)
	{
		LogUtil.d("Battery", "*********** BatteryReciever start *************");
		if (instance == null) {
			instance = new BatteryBroadcastReceiver();
		}
		
		IntentFilter intent = new IntentFilter();
		intent.addAction(Intent.ACTION_BATTERY_CHANGED);
		// From API 33 registration goes through SystemHelper; below that the plain Context call is
		// used.
		if (Build.VERSION.SDK_INT >= 33) {
			SystemHelper.registerBatteryReceiver(c, instance, intent);
		} else {
			c.registerReceiver(instance, intent);
		}
	}
	
	public static void stop(Context c)
	{
		LogUtil.d("Battery", "*********** BatteryReciever stop *************");
		if (instance != null)
		{
			c.unregisterReceiver(instance);
			// Clearing the instance lets a later start build and register a fresh receiver, whose
			// fields begin at -1 again.
			instance = null;
		}
	}

	//バッテリーの変化を受け取った場合に実行される。
	@Override
	public final void onReceive(Context context, Intent intent) 
	{
		if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED))
		{
			// A missing extra reads as 0; under the usual meaning of these extras, level 45 with
			// scale 100 means 45 percent charge.
			level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

			LogUtil.d("Battery", "*********** BatteryReciever receive *************");
			LogUtil.d("Battery", "Level = " + String.valueOf(level));
			LogUtil.d("Battery", "scale = " + String.valueOf(scale));
		}
	}
}
