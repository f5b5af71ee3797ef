/*
 * Builds the licensing message view shown in place of an input method's keyboard, plus helpers for
 * hiding the keyboard and converting dp to pixels. getDRMViewForInputMethod wraps a vertical
 * layout in a ScrollView. In that layout, createMessageView supplies a title, the message and a
 * button that opens the system input method settings. Below it, a ControlsView supplies a button
 * row, here a positive button that opens the dialog's action and a negative button that calls
 * hideSoftInput. The labels for the settings and hide buttons are read by key from AssetsHelper.
 */
package com.lorrivia.drm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrivia.xgen.core.drm.licensing.ActionDialog;
import com.lorrivia.xgen.core.drm.licensing.ActionDialog.ActionButton;
import com.lorrivia.xgen.core.drm.licensing.AssetsHelper;
import com.lorrivia.xgen.core.drm.licensing.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class UiHelper {
	public static final String TAG = UiHelper.class.getSimpleName();

	private static Map<Activity, Dialog> dialogsByActivity = new HashMap<Activity, Dialog>();
	private static WeakReference<Map<Activity, Dialog>> dialogsRef = new WeakReference<Map<Activity, Dialog>>(dialogsByActivity);

	/**
	 * Returns a centered vertical layout that stacks the title, the message and the settings
	 * button, in that order, all with black text.
	 */
	private static View createMessageView(final Context context, String title, String message) {
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		layout.setLayoutParams(layoutParams);
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView titleTextView = new TextView(context);
		titleTextView.setText(title);
		titleTextView.setTextAppearance(context, android.R.style.TextAppearance_Large);
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setTextColor(Color.BLACK);

		TextView messageTextView = new TextView(context);
		messageTextView.setText(message);
		messageTextView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		messageTextView.setGravity(Gravity.CENTER);
		messageTextView.setTextColor(Color.BLACK);

		// The button text depends entirely on this asset entry.
		String inputMethodSettingsButtonLabel = AssetsHelper.get(context, "LORRIVIA_INPUT_METHOD_SETTINGS_BTTN_LABEL");
		Button setInputMethodButton = new Button(context);
		LinearLayout.LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.bottomMargin = dpToPx(context, 10);
		buttonParams.topMargin = dpToPx(context, 10);
		setInputMethodButton.setLayoutParams(buttonParams);
		setInputMethodButton.setTextColor(0xFF0099CC);
		setInputMethodButton.setBackgroundResource(android.R.drawable.list_selector_background);
		setInputMethodButton.setText(inputMethodSettingsButtonLabel);

		setInputMethodButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The settings screen opens only on API level 7 or higher; on older devices the
				// click does nothing.
				if (Build.VERSION.SDK_INT >= 7) {
					Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
					// NEW_TASK is needed because context may be an input method service or another
					// non-Activity context, and starting an activity from such a context requires
					// a new task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		layout.addView(titleTextView);
		layout.addView(messageTextView);
		layout.addView(setInputMethodButton);
		return layout;
	}

	/**
	 * An InputMethodService hides its own window directly; any other context instead asks the
	 * system InputMethodManager to toggle the soft input.
	 */
	static void hideSoftInput(Context context) {
		if (context instanceof InputMethodService) {
			InputMethodService inputMethodService = (InputMethodService) context;
			inputMethodService.requestHideSelf(0);
		} else {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

	/**
	 * Scales by the screen's horizontal dpi over the 160 dpi baseline and rounds, so with an xdpi
	 * of 320, 10 dp becomes round(10 × 2.0) = 20 px.
	 */
	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	/**
	 * dialog may be null, which leaves the title empty and the positive button hidden; the
	 * returned view is not attached anywhere, so the caller must add it.
	 */
	@SuppressLint("NewApi")
	public static View getDRMViewForInputMethod(final Context context, String message, ActionDialog dialog) {
		Logger.debug(TAG + ": getDRMViewForInputMethod: message: " + message);
		ScrollView scrollView = new ScrollView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		scrollView.setLayoutParams(params);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		// Declared final because the click listener below captures it.
		final ActionButton posActionButton = dialog != null ? dialog.getPosActionButton() : null;
		String hideText = AssetsHelper.get(context, "LORRIVIA_INPUT_METHOD_HIDE_BTTN_LABEL");
		// The hide button carries no action, so its click is handled locally by hideSoftInput
		// rather than by an intent.
		ActionButton negActionButton = new ActionButton(hideText, null);

		ControlsView controlsView = new ControlsView(context);
		// The positive button appears only with a non-blank label and a non-null action; otherwise
		// ControlsView keeps it GONE.
		if (posActionButton != null && posActionButton.getLabel() != null && posActionButton.getLabel().trim().length() > 0 && posActionButton.getAction() != null) {
			controlsView.setPositiveButton(posActionButton.getLabel(), new OnControlsViewClickListener() {

				@Override
				public void onControlClick(View view) {
					// The action is checked again at click time, and a null action is only logged.
					if (posActionButton.getAction() != null) {
						Logger.error(TAG + ": showDialogAndExit:posActionButton.getAction(): " + posActionButton.getAction());
						IntentHelper.startActionViewIntent(context, posActionButton.getAction());
					} else {
						Logger.error(TAG + ": showDialogAndExit:posActionButton.getAction() is NULL");
					}
				}
			});
		}
		// The hide button is shown only when its asset label is non-null and non-blank.
		if (negActionButton != null && negActionButton.getLabel() != null && negActionButton.getLabel().trim().length() > 0) {
			controlsView.setNegativeButton(negActionButton.getLabel(), new OnControlsViewClickListener() {

				@Override
				public void onControlClick(View view) {
					hideSoftInput(context);
				}
			});
		}

		// now add our message and controls views to our parent layout

		int minHeight = (int) ((double) context.getResources().getDisplayMetrics().heightPixels * 0.25);
		// The dialog's message becomes the large title, and the message argument becomes the body
		// text.
		View messageView = createMessageView(context, dialog != null ? dialog.getMessage() : null, message);
		// The minimum height is a quarter of the screen height, so a 1920 px tall screen gives
		// (int)(1920 × 0.25) = 480 px.
		messageView.setMinimumHeight(minHeight);

		// The 0xCC alpha byte makes this white background partly transparent.
		linearLayout.setBackgroundColor(0xCCFFFFFF);

		linearLayout.addView(messageView);

		linearLayout.addView(controlsView.getView());

		// A ScrollView takes a single child, which is why the message and controls are nested in
		// linearLayout first.
		scrollView.addView(linearLayout);

		return scrollView;
	}

	/**
	 * Callback for ControlsView buttons; it receives the button that was clicked.
	 */
	interface OnControlsViewClickListener {
		void onControlClick(View view);
	}

	/**
	 * A row of three buttons created once and hidden, then revealed by the setters. From left to
	 * right they are always negative, neutral, positive, whatever order the setters are called in.
	 */
	static class ControlsView {
		Button positiveButton;
		Button negativeButton;
		Button neutralButton;
		private LinearLayout layout;

		public ControlsView(Context context) {
			buildLayout(context);
		}

		private Button createButton(Context context, String text) {
			Button button = new Button(context);
			button.setText(text);
			// A width of 0 with weight 1 makes the visible buttons share the row width equally;
			// GONE buttons take no space.
			LinearLayout.LayoutParams buttonParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
			buttonParams.weight = 1;
			button.setLayoutParams(buttonParams);
			return button;
		}

		private void buildLayout(Context context) {
			layout = new LinearLayout(context);
			LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.bottomMargin = dpToPx(context, 10);
			layoutParams.topMargin = dpToPx(context, 10);
			layout.setLayoutParams(layoutParams);
			layout.setOrientation(LinearLayout.HORIZONTAL);

			positiveButton = createEmptyButton(context);
			negativeButton = createEmptyButton(context);
			neutralButton = createEmptyButton(context);
			positiveButton.setVisibility(View.GONE);
			negativeButton.setVisibility(View.GONE);
			neutralButton.setVisibility(View.GONE);
			layout.addView(negativeButton);
			layout.addView(neutralButton);
			layout.addView(positiveButton);
		}

		private Button createEmptyButton(Context context) {
			return createButton(context, new String());
		}

		public View getView() {
			return layout;
		}

		/**
		 * Sets the label and click handler and makes the button visible; calling it again replaces
		 * both. With a null listener the button shows but does nothing when clicked.
		 */
		public void setPositiveButton(String label, final OnControlsViewClickListener listener) {
			positiveButton.setText(label);
			positiveButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onControlClick(positiveButton);
					}
				}
			});
			positiveButton.setVisibility(View.VISIBLE);
		}

		/**
		 * Same contract as setPositiveButton, applied to the leftmost slot.
		 */
		public void setNegativeButton(String label, final OnControlsViewClickListener listener) {
			negativeButton.setText(label);
			negativeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onControlClick(negativeButton);
					}
				}
			});
			negativeButton.setVisibility(View.VISIBLE);
		}

		/**
		 * Same contract as setPositiveButton, applied to the middle slot.
		 */
		public void setNeutralButton(String label, final OnControlsViewClickListener listener) {
			neutralButton.setText(label);
			neutralButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onControlClick(neutralButton);
					}
				}
			});
			neutralButton.setVisibility(View.VISIBLE);
		}
	}
}
