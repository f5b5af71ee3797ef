// Stand-in for the ad mediation SDK's ViewableChecker (not served): the state of the check whether an
// ad's view has been on screen long enough to count as viewed, and the callbacks it makes.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.graphics.Rect;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ViewableChecker {
    public final String checkName;
    /** Percent of the view that must be on screen. */
    public final int viewableRatio;
    /** Time in ms the view must stay on screen, checked every checkInterval ms. */
    public final long viewableTime;
    public final long checkInterval;
    public int viewableCount;
    public boolean isRenderStarted;
    public boolean isViewable;
    public boolean isPaused;
    public boolean isStopped;
    public Function0<Unit> onStartRenderCallback;
    public Function0<Unit> onViewableCallback;
    public Function0<Unit> onPauseCallback;
    public Function0<Unit> onResumeCallback;

    public ViewableChecker(String checkName, int viewableRatio, long viewableTime, long checkInterval) {
        this.checkName = checkName;
        this.viewableRatio = viewableRatio;
        this.viewableTime = viewableTime;
        this.checkInterval = checkInterval;
    }

    /** Whether at least ratio percent of the view is shown on screen. */
    public boolean isScreenInView(View view, int ratio) {
        Rect rect = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(rect)) {
            return false;
        }
        long area = (long) view.getWidth() * view.getHeight();
        return area > 0 && (long) rect.width() * rect.height() * 100 >= area * ratio;
    }

    public void stopCheckViewable() {
        isStopped = true;
    }
}
