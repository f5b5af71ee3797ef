/*
 * Starts a view activity for a link string, and logs without rethrowing when no app can handle it.
 */
package com.lorrivia.drm;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorrivia.xgen.core.drm.licensing.Logger;

/**
 * Opens an action link of a licensing dialog.
 */
public class IntentHelper {
	public static final String TAG = IntentHelper.class.getSimpleName();

	public static void startActionViewIntent(Context context, String action) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
		// Needed because context may be an application context, and starting an activity from one
		// without a new task fails.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// The failure is only logged, and the caller gets no signal.
			Logger.error(TAG + ": startActionViewIntent: no activity for " + action);
		}
	}
}
