package unityads.callbacks;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;

/**
 * Runnable that passes a listener, placement id and error to one of two UnityAds static methods,
 * chosen by mode, when run() is invoked.
 */
public final class UnityAdsLoadErrorNotifier implements Runnable {
  /** Selects which notification is sent: 0 or any other value. */
  public final int mode;
  public final IUnityAdsLoadListener listener;
  public final String placementId;
  public final Throwable error;

  public UnityAdsLoadErrorNotifier(
    IUnityAdsLoadListener listener,
    String placementId,
    Throwable error,
    int mode
  ) {
    this.mode = mode;
    this.listener = listener;
    this.placementId = placementId;
    this.error = error;
  }

  @Override
  public void run() {
    // Mode 0 takes the first call; any other value, including negatives, takes the second.
    switch (mode) {
      case 0:
        UnityAds.b(listener, placementId, error);
        return;
      default:
        UnityAds.c(listener, placementId, error);
        return;
    }
  }
}
