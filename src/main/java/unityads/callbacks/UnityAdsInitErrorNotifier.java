package unityads.callbacks;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

/**
 * Runnable that hands a listener and an error to one of two UnityAds static methods, chosen by
 * mode, so the call happens only when run() is invoked.
 */
public final class UnityAdsInitErrorNotifier implements Runnable {
  /** Selects which notification is sent: 0 or any other value. */
  public final int mode;
  public final IUnityAdsInitializationListener listener;
  public final Throwable error;

  public UnityAdsInitErrorNotifier(
    IUnityAdsInitializationListener listener,
    Throwable error,
    int mode
  ) {
    this.mode = mode;
    this.listener = listener;
    this.error = error;
  }

  @Override
  public void run() {
    // Only 0 is special; every other mode value, negatives included, takes the default branch.
    switch (mode) {
      case 0:
        UnityAds.f(listener, error);
        return;
      default:
        UnityAds.e(listener, error);
        return;
    }
  }
}
