/*
 * Bridges a Cocos2d-x game to the native ad SDK, keeping one ad object per ad id in a shared map
 * and showing every ad's view inside one shared FrameLayout added over the activity's content.
 * Calls from the game are posted to the Android UI thread, and SDK events are forwarded to native
 * callbacks on the Cocos2d-x GL thread through the two delegate classes. The usual order is
 * initializeWithAppID to create the ad, load or a load variant, a set*Frame call to place the view
 * in the container, then showAd; disableAd, removeAd and the onDestroy methods tear ads down.
 * appActivity must be set before any call, because every posting helper silently drops its task
 * while it is null.
 */
package jp.tjkapp.cytazo.nativead.cocos2dx;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;

import jp.tjkapp.adfurikunsdk.moviereward.AdNetworkError;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoNativeAd;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoNativeAdInfo;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoNativeAdLoadListener;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoNativeAdVideoListener;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoSdk;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CytazoNativeAdActivityBridge {
	/**
	 * Host activity used for every thread hop, view and ad created here; set by the game side
	 * before use.
	 */
	public static Cocos2dxActivity appActivity = null;
	/**
	 * Keyed by ad id, one CytazoNativeAd per id. createNativeAd replaces any existing entry.
	 */
	public static final HashMap adMap = new HashMap();
	/**
	 * Per-id custom parameters saved by loadWithCustomParam and consumed (removed) by the next
	 * showAd for that id.
	 */
	public static final HashMap customParams = new HashMap();
	/**
	 * Single container shared by all ad ids; created once by createNativeAd and moved as a whole
	 * by applyFrame.
	 */
	public static FrameLayout adContainer = null;
	public static int nativeAdCounter = 0;

	/**
	 * Implemented on the native side; the delegates below call these only on the GL thread, never
	 * on the UI thread.
	 */
	public static native void onNativeAdLoadFinish(String adId);
	public static native void onNativeAdLoadError(String adId, int errorType, String errorMsg, AdNetworkError[] adnetworkErrors);
	public static native void onNativeAdClicked(String adId);
	public static native void onNativeAdPlayStart(String adId);
	public static native void onNativeAdPlayFinish(String adId, boolean isReward);
	public static native void onNativeAdPlayFail(String adId, int errorType, String errorMsg, AdNetworkError[] adnetworkErrors);

	/**
	 * Ordinals 0, 1 and 2 match the integer cases used by the switch statements in setFrameGravity
	 * and setFitWidthFrame.
	 */
	public enum HorizontalGravity {
		LEFT,
		CENTER,
		RIGHT
	}

	public enum VerticalGravity {
		TOP,
		CENTER,
		BOTTOM,
	}

	public static class CytazoNativeAdLoadDelegate implements CytazoNativeAdLoadListener {
		@Override
		public void onNativeAdLoadFinish(CytazoNativeAdInfo nativeAdInfo, final String adId) {
			// The ad is looked up on the SDK's callback thread, before posting, so an id removed
			// in the meantime is reported as a load error.
			final CytazoNativeAd ad = getAd(adId);
			runOnGlThread(appActivity, new Runnable() {
				public void run() {
					if (ad != null) {
						CytazoNativeAdActivityBridge.onNativeAdLoadFinish(adId);
					} else {
						// No error list is passed here (null), whereas the error paths below pass
						// an empty array when there are no network errors.
						CytazoNativeAdActivityBridge.onNativeAdLoadError(adId, CytazoMovieError.MovieErrorType.INTERNAL_ERROR.ordinal(), "CytazoNativeAd instance is not exist", null);
					}
				}
			});
		}

		@Override
		public void onNativeAdLoadError(final CytazoMovieError error, final String adId) {
			runOnGlThread(appActivity, new Runnable() {
				public void run() {
					List adnetworkErrors = null;
					String errorMsg = "";
					if (error != null) {
						errorMsg = error.getErrorMessage();
						adnetworkErrors = error.getAdNetworkErrorList();
					}
					AdNetworkError[] adNetworkErrorArray = new AdNetworkError[0];
					if (adnetworkErrors != null) {
						adNetworkErrorArray = (AdNetworkError[])adnetworkErrors.toArray(new AdNetworkError[0]);
					}
					// A null error is reported with the INTERNAL_ERROR ordinal and an empty
					// message, so the native side always receives a code.
					CytazoNativeAdActivityBridge.onNativeAdLoadError(adId, error != null ? error.getErrorCode() : CytazoMovieError.MovieErrorType.INTERNAL_ERROR.ordinal(), errorMsg, adNetworkErrorArray);
				}
			});
		}
	}

	public static class CytazoNativeAdVideoDelegate implements CytazoNativeAdVideoListener {
		@Override
		public void onNativeAdViewPlayStart(final String adId) {
			runOnGlThread(appActivity, new Runnable() {
				public void run() {
					CytazoNativeAdActivityBridge.onNativeAdPlayStart(adId);
				}
			});
		}

		@Override
		public void onNativeAdViewPlayFail(final String adId, final CytazoMovieError error) {

			runOnGlThread(appActivity, new Runnable() {
				public void run() {
					List adnetworkErrors = null;
					String errorMsg = "";
					if (error != null) {
						errorMsg = error.getErrorMessage();
						adnetworkErrors = error.getAdNetworkErrorList();
					}
					AdNetworkError[] adNetworkErrorArray = new AdNetworkError[0];
					if (adnetworkErrors != null) {
						adNetworkErrorArray = (AdNetworkError[]) adnetworkErrors.toArray(new AdNetworkError[0]);
					}
					// Same shaping as the load error path: null error gives the INTERNAL_ERROR
					// ordinal, an empty message and an empty array.
					CytazoNativeAdActivityBridge.onNativeAdPlayFail(adId, error != null ? error.getErrorCode() : CytazoMovieError.MovieErrorType.INTERNAL_ERROR.ordinal(), errorMsg, adNetworkErrorArray);
				}
			});
		}

		@Override
		public void onNativeAdViewClicked(final String adId) {
			runOnGlThread(appActivity, new Runnable() {
				public void run() {
					CytazoNativeAdActivityBridge.onNativeAdClicked(adId);
				}
			});
		}

		@Override
		public void onNativeAdViewPlayFinish(final String adId, final boolean isReward) {
			runOnGlThread(appActivity, new Runnable() {
				public void run() {
					CytazoNativeAdActivityBridge.onNativeAdPlayFinish(adId, isReward);
				}
			});
		}
	}

	/**
	 * Returns the decor view's current size, which is 0 x 0 before the first layout pass, so
	 * frames computed earlier collapse to zero.
	 */
	public static Point getDisplaySize(Activity activity) {
		Point size = new Point(0, 0);
		View decorView = activity.getWindow().getDecorView();
		size.set(decorView.getWidth(), decorView.getHeight());
		return size;
	}

	/**
	 * createNativeAd touches views, so it is posted to the UI thread; width and height go to the
	 * ad and x and y become the container's margins.
	 */
	public static void initializeWithAppID(String adId) {
		runOnUiThread(appActivity, new Runnable() {
			public void run() {
				createNativeAd(adId, 0, 0, 0, 0);
			}
		});
	}

	public static void initializeWithAppID(String adId, int x, int y, int width, int height) {
		runOnUiThread(appActivity, new Runnable() {
			public void run() {
				createNativeAd(adId, x, y, width, height);
			}
		});
	}

	/**
	 * The ad is looked up on the UI thread, after any createNativeAd task posted before this call.
	 */
	public static void load(String adId) {
		runOnUiThread(appActivity, new Runnable() {
			public void run() {
				CytazoNativeAd nativeAd = getAd(adId);
				if (nativeAd != null) {
					nativeAd.load();
				}
			}
		});
	}

	/**
	 * Unlike load, the ad is looked up on the calling thread right away, so an id whose
	 * createNativeAd task is still queued is not found and nothing happens.
	 */
	public static void loadWithTimeout(String adId, float timeoutMsec) {
		CytazoNativeAd nativeAd = getAd(adId);
		if (nativeAd != null) {
			runOnUiThread(appActivity, new Runnable() {
				public void run() {
					nativeAd.loadWithTimeout(timeoutMsec);
				}
			});
		}
	}

	public static void loadWithCustomParam(String adId, HashMap<String, String> params, float timeoutMsec) {
		CytazoNativeAd nativeAd = getAd(adId);
		if (nativeAd != null) {
			try {
				// Empty or null params leave any earlier stored entry for this id in place.
				if (null != params && !params.isEmpty()) {
					customParams.put(adId, params);
				}
			} catch (Exception e) {
			}
			runOnUiThread(appActivity, new Runnable() {
				public void run() {
					nativeAd.loadWithTimeout(timeoutMsec);
				}
			});
		}
	}

	/**
	 * Runs on the calling thread, not the UI thread, and does nothing for an unknown id.
	 */
	public static void setTrackingId(String adId, HashMap<String, String> params) {
		CytazoNativeAd nativeAd = getAd(adId);
		if (nativeAd != null) {
			nativeAd.setTrackingId(params);
		}
	}

	public static void showAd(String adId) {
		runOnUiThread(appActivity, new Runnable() {
			public void run() {
				CytazoNativeAd nativeAd = getAd(adId);
				if (nativeAd == null) {
					return;
				}
				// The container is shown and brought to the front before play so the view is on
				// top of the game surface.
				setContainerVisible(true);
				HashMap map = null;
				try {
					if (customParams.containsKey(adId)) {
						// Removing the entry makes each set of custom params apply to one play
						// only; with none stored, play receives null.
						map = (HashMap) customParams.remove(adId);
					}
				} catch (Exception e) {
					map = null;
				}
				nativeAd.play(map);
			}
		});
	}

	public static void disableAd(String adId) {
		final CytazoNativeAd nativeAd = getAd(adId);
		// Checked on the calling thread, so an ad without a view is skipped without posting
		// anything.
		if (nativeAd != null && nativeAd.getNativeAdView() != null) {
			runOnUiThread(appActivity, new Runnable() {
				public void run() {
					if (adContainer != null) {
						View nativeAdView = nativeAd.getNativeAdView();
						ViewGroup parentView = (ViewGroup) nativeAdView.getParent();
						if (parentView != null) {
							parentView.removeView(nativeAdView);
						}
						nativeAd.releaseNativeAdView();
						// Hides the shared container, which hides the views of every other ad in
						// it as well.
						setContainerVisible(false);
					}
				}
			});
		}
	}

	public static void setConvertFrame(String adId, final float passBasedWidth, final float passBasedHeight, final float x, final float y, final float width, final float height) {
		final CytazoNativeAd nativeAd = getAd(adId);
		if (nativeAd != null) {
			runOnUiThread(appActivity, new Runnable() {
				public void run() {
					Point size = getDisplaySize(appActivity);
					// Base coordinates are turned into fractions and scaled to the view; for x =
					// 160 on a 640 base and a 1080-pixel view, the margin is 0.25 * 1080 = 270.
					float sizeConvRectX = x / passBasedWidth;
					// The base y is measured from the bottom, so it is flipped: with a 1136 base
					// height, y = 1136 gives a top margin of 0 and y = 568 gives half the view
					// height.
					float sizeConvRectY = (passBasedHeight - y) / passBasedHeight;
					float sizeConvRectWidth = width / passBasedWidth;
					float sizeConvRectHeight = height / passBasedHeight;
					int changeX = (int) (sizeConvRectX * size.x);
					int changeY = (int) (sizeConvRectY * size.y);
					int changeWidth = (int) (sizeConvRectWidth * size.x);
					int changeHeight = (int) (sizeConvRectHeight * size.y);
					applyFrame(nativeAd, changeX, changeY, changeWidth, changeHeight);
				}
			});
		}
	}

	public static void setFitWidthFrame(String adId, final float passBasedWidth, final float passBasedHeight, final int verticalGravity) {
		final CytazoNativeAd nativeAd = getAd(adId);
		if (nativeAd != null) {
			runOnUiThread(appActivity, new Runnable() {
				public void run() {
					Point size = getDisplaySize(appActivity);
					// This ratio is applied to the view width, so the base aspect is kept. With a
					// 320x50 base on a 1080-pixel-wide view, the height is (50/320)*1080 = 168.
					float heightRate = passBasedHeight / passBasedWidth;
					int changeX = 0;
					int changeY = 0;
					int changeWidth = size.x;
					int changeHeight = (int) (heightRate * size.x);

					switch (verticalGravity) {
					case 1:				// Center
						// With a 1920-pixel view and a 168-pixel frame, y is 960 - 84 = 876.
						changeY = (int) ((size.y * 0.5) - (changeHeight * 0.5));
						break;
					case 2:				// Bottom
						changeY = size.y - changeHeight;
						break;
					case 0:				// Top
					default:
						changeY = 0;
						break;
					}
					applyFrame(nativeAd, changeX, changeY, changeWidth, changeHeight);
				}
			});
		}
	}

	public static void setFrame(String adId, final int x, final int y, final int width, final int height) {
		final CytazoNativeAd nativeAd = getAd(adId);
		if (nativeAd != null) {
			runOnUiThread(appActivity, new Runnable() {
				public void run() {
					applyFrame(nativeAd, x, y, width, height);
				}
			});
		}
	}

	public static void setFrameGravity(String adId, final float passBasedWidth, final float passBasedHeight, final float width, final float height, final int horizontalGravity, final int verticalGravity) {
		final CytazoNativeAd nativeAd = getAd(adId);
		if (nativeAd != null) {
			runOnUiThread(appActivity, new Runnable() {
				public void run() {
					Point size = getDisplaySize(appActivity);
					// Width and height are scaled by separate ratios, so the aspect changes when
					// the view's aspect differs from the base; a 320x100 frame on a 640x1136 base
					// in a 1080x1920 view becomes 540x169.
					float sizeConvRectWidth = width / passBasedWidth;
					float sizeConvRectHeight = height / passBasedHeight;
					int changeX = 0;
					int changeY = 0;
					int changeWidth = (int) (sizeConvRectWidth * size.x);
					int changeHeight = (int) (sizeConvRectHeight * size.y);

					switch (horizontalGravity) {
					case 1:				// Center
						// With the 540-pixel width above, the centered left margin is 540 - 270 =
						// 270.
						changeX = (int) ((size.x * 0.5) - (changeWidth * 0.5));
						break;
					case 2:				// Right
						changeX = size.x - changeWidth;
						break;
					case 0:				// Left
					default:
						changeX = 0;
						break;
					}
					switch (verticalGravity) {
					case 1:				// Center
						changeY = (int) ((size.y * 0.5) - (changeHeight * 0.5));
						break;
					case 2:				// Bottom
						changeY = size.y - changeHeight;
						break;
					case 0:				// Top
					default:
						changeY = 0;
						break;
					}
					applyFrame(nativeAd, changeX, changeY, changeWidth, changeHeight);
				}
			});
		}
	}

	/**
	 * The whole sweep holds the adMap lock; the nested locks in getAd and removeAd are taken by
	 * the same thread, which Java monitors allow.
	 */
	public static void onDestroy() {
		synchronized (adMap) {
		if (!adMap.isEmpty()) {
			// removeAd modifies adMap, so iterate over a copy of the keys
			Object[] adIds = adMap.keySet().toArray();
			for (Object adId : adIds) {
				// removeAd posts disableAd to the UI thread, destroys the ad and also unregisters
				// the id with the SDK.
				removeAd((String) adId);
			}
			adMap.clear();
			customParams.clear();
		}
		}
	}

	/**
	 * Destroys one ad and drops its params but, unlike removeAd, neither detaches its view nor
	 * unregisters the id with the SDK.
	 */
	public static void onDestroy(String adId) {
		synchronized (adMap) {
		if (adMap.containsKey(adId)) {
			CytazoNativeAd ad = (CytazoNativeAd) adMap.get(adId);
			ad.onDestroy();
			adMap.remove(adId);
			customParams.remove(adId);
		}
		}
	}

	public static void removeAd(String adId) {
		CytazoNativeAd nativeAd = getAd(adId);
		if (nativeAd != null) {
			disableAd(adId);
			nativeAd.onDestroy();
			synchronized (adMap) { adMap.remove(adId); }
		}
		CytazoSdk.removeAppId(adId);
	}

	/**
	 * Must run on the UI thread since it creates and attaches views; it is reached through
	 * initializeWithAppID.
	 */
	public static void createNativeAd(String adId, int x, int y, int width, int height) {
		CytazoSdk.setPlatformInfo("cocos", "2.1.0");
		synchronized (adMap) {
		// Re-creating an existing id destroys the old ad first, so at most one ad object exists
		// per id.
		if (adMap.containsKey(adId)) {
			CytazoNativeAd ad = (CytazoNativeAd)adMap.get(adId);
			if (ad != null) {
				ad.onDestroy();
				adMap.remove(adId);
			}
		}
		}
		CytazoNativeAd nativeAd = new CytazoNativeAd(appActivity, adId, width, height);
		nativeAd.setCytazoNativeAdLoadListener(new CytazoNativeAdLoadDelegate());
		nativeAd.setCytazoNativeAdVideoListener(new CytazoNativeAdVideoDelegate());
		synchronized (adMap) { adMap.put(adId, nativeAd); }
		if (adContainer == null) {
			adContainer = new FrameLayout(appActivity);
		}
		// The ad view is only detached here, not added to the container; applyFrame adds it, so a
		// frame must be set before the ad is visible.
		View nativeAdView = nativeAd.getNativeAdView();
		if (nativeAdView != null) {
			ViewGroup parentView = (ViewGroup)nativeAdView.getParent();
			if (parentView != null) {
				parentView.removeView(nativeAdView);
			}
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = x;
		params.topMargin = y;
		// The container is detached and re-added on every call so it can take the new margins,
		// which also moves all ads already in it.
		ViewGroup parentGroup = (ViewGroup)adContainer.getParent();
		if (parentGroup != null) {
			parentGroup.removeView(adContainer);
		}
		appActivity.addContentView(adContainer, params);
		// Left hidden until showAd makes it visible.
		setContainerVisible(false);
	}

	/**
	 * Resizes the ad, adds its view to the container only if the view has no parent, then
	 * positions the whole container by its left and top margins.
	 */
	public static void applyFrame(CytazoNativeAd nativeAd, int x, int y, int width, int height) {
		if (adContainer != null) {
			nativeAd.changeAdSize(width, height);
			View nativeAdView = nativeAd.getNativeAdView();
			if (nativeAdView != null && nativeAdView.getParent() == null) {
				adContainer.addView(nativeAdView);
			}
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adContainer.getLayoutParams();
			params.leftMargin = x;
			params.topMargin = y;
			// Re-applies left and top while keeping the existing right and bottom margins.
			params.setMargins(x, y, params.rightMargin, params.bottomMargin);
			adContainer.setLayoutParams(params);
		}
	}

	/**
	 * Tasks are dropped when the activity is null or not a Cocos2dxActivity, so native callbacks
	 * are lost in those cases.
	 */
	public static void runOnGlThread(Activity activity, Runnable task) {
		if (activity != null && activity instanceof Cocos2dxActivity) {
			((Cocos2dxActivity) activity).runOnGLThread(task);
		}
	}

	public static void runOnUiThread(Activity activity, Runnable task) {
		if (activity != null) {
			activity.runOnUiThread(task);
		}
	}

	public static void setContainerVisible(boolean isOpen) {
		if (adContainer == null) {
			return;
		}
		if (isOpen) {
			adContainer.setVisibility(View.VISIBLE);
			adContainer.bringToFront();
		} else {
			adContainer.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns null for an unknown id; every caller checks for null before using the ad.
	 */
	public static CytazoNativeAd getAd(String adId) {
		synchronized (adMap) {
		if (adMap.containsKey(adId)) {
			return (CytazoNativeAd)adMap.get(adId);
		}
		return null;
		}
	}
}
