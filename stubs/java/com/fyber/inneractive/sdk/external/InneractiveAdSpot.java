// Stand-in for Fyber's InneractiveAdSpot (not served: ad network): a spot holds its unit controllers and
// requests an ad, which is never found: the failure reaches the request listener on the main looper,
// the spot never gets ready and selects no unit controller.
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class InneractiveAdSpot {
    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode);
    }

    /** What a loaded ad is made of. */
    public static class AdContent {
        public boolean isVideoAd() {
            return false;
        }
    }

    private final List<InneractiveUnitController> unitControllers = new ArrayList<>();
    private RequestListener requestListener;
    private String requestedSpotId;

    InneractiveAdSpot() {
    }

    public void addUnitController(InneractiveUnitController controller) {
        unitControllers.add(controller);
    }

    public void setRequestListener(RequestListener listener) {
        requestListener = listener;
    }

    public void requestAd(InneractiveAdRequest request) {
        requestedSpotId = request.getSpotId();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (requestListener != null) {
                requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.NO_FILL);
            }
        });
    }

    public String getRequestedSpotId() {
        return requestedSpotId;
    }

    public boolean isReady() {
        return false;
    }

    public InneractiveUnitController getSelectedUnitController() {
        return null;
    }

    public AdContent getAdContent() {
        return null;
    }

    public void destroy() {
        unitControllers.clear();
        requestListener = null;
    }
}
