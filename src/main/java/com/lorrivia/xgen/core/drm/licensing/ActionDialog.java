/*
 * Models a message dialog with an optional title, message and up to three buttons (positive,
 * negative, neutral), plus a notification flag, and converts it to and from JSON text. toString
 * writes a JSON object in which each button is stored as its own JSON string rather than a nested
 * object. Factory.createActionDialog reads that same shape back, passing each button string to
 * buildActionButton. Factory also builds fixed dialogs, most of which take their text from
 * AssetsHelper.get, so they need a Context whose assets hold the strings file. ActionButton pairs
 * a label with an action string, and either may be null.
 */
package com.lorrivia.xgen.core.drm.licensing;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionDialog {
	public static final String tag = ActionDialog.class.getSimpleName();
	private final String title;
	private final String message;
	private boolean shouldShowNotification;
	/**
	 * A null button field means that button is absent; toJson omits it and the Factory parser
	 * leaves it null when its key is missing.
	 */
	private final ActionButton posActionButton; //opt: STRING format: {label: "button.label", action: "action.url"}
	private final ActionButton negActionButton; //opt: STRING format: {label: "button.label", action: "action.url"}
	private final ActionButton neuActionButton; //opt: STRING format: {label: "button.label", action: "action.url"}
	
	public ActionDialog(String title, String message, ActionButton posActionButton) {
		this(title, message, posActionButton, null, null);
	}

	public ActionDialog(String title, String message, ActionButton posActionButton, ActionButton negActionButton) {
		this(title, message, posActionButton, negActionButton, null);
	}
	
	public ActionDialog(String title, String message, ActionButton posActionButton, ActionButton negActionButton, ActionButton neuActionButton) {
		this.title = title;
		this.message = message;
		// Dialogs start with the notification flag set; createActionDialog overwrites it
		// afterwards with the parsed value.
		this.shouldShowNotification = true;
		this.posActionButton = posActionButton;
		this.negActionButton = negActionButton;
		this.neuActionButton = neuActionButton;
	}

	/**
	 * Null fields are skipped and each button is embedded as its toString text, e.g. a positive
	 * button labelled "OK" becomes the string value "{\"label\":\"OK\"}" under "posActionButton".
	 * shouldShowNotification is always written.
	 */
	private String toJson() throws JSONException {
		JSONObject json = new JSONObject();
		if(title!=null)
			json.put("title", title);
		if(message!=null)
			json.put("message", message);
		if(posActionButton!=null)
			json.put("posActionButton", posActionButton.toString());
		if(negActionButton!=null)
			json.put("negActionButton", negActionButton.toString());
		if(neuActionButton!=null)
			json.put("neuActionButton", neuActionButton.toString());
		json.put("shouldShowNotification", shouldShowNotification);
		return json.toString();
	}

	/**
	 * Parses a button JSON string such as "{\"label\":\"Exit\"}", giving label "Exit" and a null
	 * action. Any parse error is logged and yields null instead of being thrown.
	 */
	public static ActionButton buildActionButton(String buttonDetails) {
		ActionButton button = null;
		try {
			JSONObject json = new JSONObject(buttonDetails);
			String label = json.has("label") ? json.getString("label") : null;
			String action = json.has("action") ? json.getString("action") : null;
			
			// An object with neither key yields no button, so a button with both fields null
			// serialises to "{}" and reads back as null rather than as an empty button.
			if(label!=null || action!=null)
				button = new ActionButton(label, action);
		} catch (Exception e) {
			Logger.printStackTrace(e);
			Logger.error(tag + ": Exception: " + e);
		}
		return button;
	}

	public void setShouldShowNotification(boolean flag) {
		this.shouldShowNotification = flag;
	}
	public boolean getShouldShowNotification() {
		return this.shouldShowNotification;
	}
	
	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public ActionButton getPosActionButton() {
		return posActionButton;
	}

	public ActionButton getNegActionButton() {
		return negActionButton;
	}

	public ActionButton getNeuActionButton() {
		return neuActionButton;
	}

	@Override
	public String toString() {
		// If serialisation fails, toString falls back to Object.toString, which is not JSON and
		// will not parse back through the Factory.
		String resultStr;
		try {
			resultStr = toJson();
		} catch (JSONException e) {
			Logger.printStackTrace(e);
			resultStr = super.toString();
		}
		return resultStr;
	}

	public static class Factory {
		/**
		 * Returns null for null input or for any exception while reading the dialog's own keys,
		 * logging both cases. Missing keys just leave their fields null.
		 */
		public static ActionDialog createActionDialog(String dialogDetails) {
			ActionDialog dialog;
			
			if(dialogDetails==null) {
				Logger.error(tag + ": buildResponseDialog: String IS NULL");
				dialog = null;
			} else {
				try {
					JSONObject json = new JSONObject(dialogDetails);
					String title = json.has("title") ? json.getString("title") : null;
					String message = json.has("message") ? json.getString("message") : null;
					// Each button value is read as a string and parsed again; because
					// buildActionButton swallows its own errors, a malformed button becomes null
					// without discarding the whole dialog.
					ActionButton posActionButton = json.has("posActionButton") ? buildActionButton(json.getString("posActionButton")) : null;
					ActionButton negActionButton = json.has("negActionButton") ? buildActionButton(json.getString("negActionButton")) : null;
					ActionButton neuActionButton = json.has("neuActionButton") ? buildActionButton(json.getString("neuActionButton")) : null;
					
					// The flag defaults to true when the key is absent, matching the constructor's
					// default.
					boolean flag = json.has("shouldShowNotification") ? json.getBoolean("shouldShowNotification") : true;
					dialog = new ActionDialog(title, message, posActionButton, negActionButton, neuActionButton);
					dialog.setShouldShowNotification(flag);
				} catch (Exception e) {
					Logger.error(tag + ": buildResponseDialog: Exception: " + e);
					Logger.printStackTrace(e);
					dialog = null;
				}
			}
			
			return dialog;
		}

		/**
		 * Uses literal English text and no AssetsHelper lookup, so it can be built even when the
		 * strings file cannot be read. The single button has a null action.
		 */
		public static ActionDialog createAssetsNotFoundActionDialog() {
			String title = "Application Error";
			String message = "Failed to load or find assets files.";
			String posActionBtnLabel = "Exit";
			ActionButton posActionButton = new ActionButton(posActionBtnLabel, null);
			return new ActionDialog(title, message, posActionButton);
		}
		
		/**
		 * Any AssetsHelper.get call can return null when its key is missing, leaving that title,
		 * message or label null. The positive button carries the fixed contact action and the
		 * negative button has no action.
		 */
		public static ActionDialog createServiceConnectionErrorActionDialog(Context context) {
			String title = AssetsHelper.get(context, "LORRIVIA_TITLE");
			String message = AssetsHelper.get(context, "LORRIVIA_REGISTRATION_ERROR");
			String posActionBtnLabel = AssetsHelper.get(context, "LORRIVIA_LABEL_HELP");
			
			String negActionBtnLabel = AssetsHelper.get(context, "LORRIVIA_LABEL_EXIT");
			
			ActionButton posActionButton;
			ActionButton negActionButton;

			posActionButton = new ActionButton(posActionBtnLabel, "mma://contact");
			
			negActionButton = new ActionButton(negActionBtnLabel, null);
			
			return new ActionDialog(title, message, posActionButton, negActionButton);
		}

		/**
		 * The positive button's action is the store URL read from the assets file, so a missing
		 * key gives a button with a null action.
		 */
		public static ActionDialog createStorefrontNotFoundActionDialog(Context context) {
			String title = AssetsHelper.get(context, "LORRIVIA_TITLE");
			String message = AssetsHelper.get(context, "LORRIVIA_INSTALL_APP_STORE_MESSAGE");
			
			String storeUrl = AssetsHelper.get(context, "LORRIVIA_STORE_URL");
			String posActionBtnLabel = AssetsHelper.get(context, "LORRIVIA_INSTALL_APP_STORE_MESSAGE_POS_BTN_TEXT");
			String negActionBtnLabel = AssetsHelper.get(context, "LORRIVIA_INSTALL_APP_STORE_MESSAGE_NEG_BTN_TEXT");

			ActionButton posActionButton;
			ActionButton negActionButton;

			posActionButton = new ActionButton(posActionBtnLabel, storeUrl);
			negActionButton = new ActionButton(negActionBtnLabel, null);
			
			return new ActionDialog(title, message, posActionButton, negActionButton);
		}

		public static ActionDialog createStorefrontNotSecureActionDialog(Context context) {
			String title = AssetsHelper.get(context, "LORRIVIA_TITLE");
			String message = AssetsHelper.get(context, "LORRIVIA_REGISTRATION_ERROR");
			String label = AssetsHelper.get(context, "LORRIVIA_LABEL_EXIT");

			ActionButton posActionButton = new ActionButton(label, null);
			
			return new ActionDialog(title, message, posActionButton);
		}

		/**
		 * Reuses the store-message button labels but pairs the positive one with the fixed contact
		 * action instead of a store URL.
		 */
		public static ActionDialog getDefaultActionDialog(Context context) {
			String title = AssetsHelper.get(context, "LORRIVIA_TITLE");
			String message = AssetsHelper.get(context, "LORRIVIA_REGISTRATION_ERROR");
			
			String posActionBtnLabel = AssetsHelper.get(context, "LORRIVIA_INSTALL_APP_STORE_MESSAGE_POS_BTN_TEXT");
			String negActionBtnLabel = AssetsHelper.get(context, "LORRIVIA_INSTALL_APP_STORE_MESSAGE_NEG_BTN_TEXT");

			ActionButton posActionButton;
			ActionButton negActionButton;
			
			posActionButton = new ActionButton(posActionBtnLabel, "mma://contact");
			negActionButton = new ActionButton(negActionBtnLabel, null);
			
			return new ActionDialog(title, message, posActionButton, negActionButton);
		}
	}

	/**
	 * An immutable label/action pair. Its toString output is what ActionDialog.toJson embeds and
	 * what buildActionButton parses back.
	 */
	public static class ActionButton {
		private final String label;
		private final String action;
		
		public ActionButton(String label, String action) {
			this.label = label;
			this.action = action;
		}

		/**
		 * Null fields are omitted, so a button with both fields null produces "{}".
		 */
		private String toJson() throws JSONException {
			JSONObject json = new JSONObject();
			if(label != null)
				json.put("label", label);
			if(action != null)
				json.put("action", action);
			return json.toString();
		}
		
		public String getLabel() {
			return label;
		}

		public String getAction() {
			return action;
		}
		
		@Override
		public String toString() {
			String resultStr;
			try {
				resultStr = toJson();
			} catch (JSONException e) {
				Logger.printStackTrace(e);
				resultStr = super.toString();
			}
			return resultStr;
		}
	}
}
