/*
 * Calls the native backgroundLooper() every 50 ms while the game is in the background, using a
 * java.util.Timer whose task hops onto the GL thread of MonsterStrike.ins; start and stop are
 * guarded by the static running flag so repeated calls do nothing.
 */
package jp.co.oblato.monsterstrike;

import java.util.Timer;
import java.util.TimerTask;

public class BackgroundLooper
{
	public static Timer timer;
	public static boolean running = false;
	
	// 呼び出しはスレッドセーフではない
	public static void Init()
	{
		if (timer != null)
		{
			timer.cancel();
		}
		else
		{
			timer = new Timer();
		}
	}
	
	public static native void backgroundLooper();
	
	public static void onGameToBackground() {
		BackgroundLooper.startBackgroundLoop();
	}

	public static void onGameBackToForeground() {
		BackgroundLooper.stopBackgroundLoop();
	}
	
	public static void startBackgroundLoop()
	{
		if (running)
		{
			return;
		}
		Init();
		final TimerTask calledTimerTask = new TimerTask(){
			@Override
			public void run() {
				MonsterStrike.ins.runOnGLThread(new Runnable() {
		            public void run() {
		            	BackgroundLooper.backgroundLooper();
		            }
		        });
			}
		};
		
		// Delay 0 and period 50 ms run the first tick at once; each tick only posts work to the GL
		// thread, so the native call runs there rather than on the Timer thread.
		timer.schedule(calledTimerTask, 0, 50);
		running = true;
	}
	
	public static void stopBackgroundLoop()
	{
		if (running)
		{
			timer.cancel();
			timer = null;
			running = false;
		}
	}
}
