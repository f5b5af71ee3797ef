/*
 * Tracks one location fetch for the game: startFetch moves the state through WAIT, CACHE_ONLY or
 * UNSUPPORTED and then hands off to applyAccuracyLevel, while stopFetch and close both go through
 * releaseResources. A stored location is trusted for 24 hours only, and pickBetterLocation chooses
 * between two locations by age first and accuracy second. The accuracy level is one static value
 * shared by every helper and exchanged with callers as an int from 0 to 3.
 */
package jp.co.oblato.monsterstrike.location;

import android.location.Location;

import java.io.Closeable;
import java.io.IOException;

import jp.co.oblato.monsterstrike.LocationManagerHelper;
import jp.co.oblato.monsterstrike.LogUtil;
import jp.co.oblato.monsterstrike.MonsterStrike;

/**
 * ロケーション情報を取得する処理の基底クラス。
 */
public class LocationHelperBase implements Closeable {
    /**
     * ゲーム本体
     */
    public final MonsterStrike game;

    /**
     * ロケーションの状態
     */
    public LocationDispatcher.State state = LocationDispatcher.State.NONE;
    /**
     * ロケーションチェックの状態
     */
    public LocationDispatcher.CheckState checkState = LocationDispatcher.CheckState.NONE;
    /**
     * 対応しているか
     */
    public boolean supported = false;
    /**
     * 最後のロケーション情報
     */
    public Location location = null;

    /**
     * キャッシュを使用するか
     */
    public boolean useCache = true;

    public boolean active = false;
    /**
     * 位置情報取得の精度
     */
    public static AccuracyLevel accuracyLevel = AccuracyLevel.AUTO;

    public enum AccuracyLevel {
        /**
         * 端末ごとに最適と思われる精度で位置情報を取得する
         */
        AUTO,
        /**
         * 低度な位置情報でロケーションを取得しようとする精度
         */
        LOW,
        /**
         * 中度な位置情報でロケーションを取得しようとする精度
         */
        MIDDLE,
        /**
         * 高度な位置情報でロケーションを取得しようとする精度
         */
        HIGH,

    }

    /**
     * Inverse of setAccuracyLevel, so a level set with 1, 2 or 3 reads back unchanged and AUTO
     * reads back as 0.
     */
    public static int getAccuracyLevel() {
        switch (accuracyLevel) {
            case HIGH:
                return 3;
            case MIDDLE:
                return 2;
            case LOW:
                return 1;
            case AUTO:
                return 0;
            default:
                return 0;
        }
    }

    /**
     * 位置情報の精度レベルを設定する
     *
     * @param mLevel 精度レベル（1:LOW 2:MIDDLE 3:HIGH それ以外:AUTO）
     */
    public static void setAccuracyLevel(int mLevel) {
        // Any int outside 1 to 3, including 0 and negatives, becomes AUTO; for example
        // setAccuracyLevel(7) then getAccuracyLevel() gives 0. The field is static, so this
        // changes the level for every helper at once.
        switch (mLevel) {
            case 1:
                accuracyLevel = AccuracyLevel.LOW;
                break;
            case 2:
                accuracyLevel = AccuracyLevel.MIDDLE;
                break;
            case 3:
                accuracyLevel = AccuracyLevel.HIGH;
                break;
            default:
                accuracyLevel = AccuracyLevel.AUTO;
                break;
        }
    }

    public LocationHelperBase(MonsterStrike game) {
        this.game = game;
        game.getContentResolver();
    }

    public void runNow(Runnable runnable) {
        runnable.run();
    }

    /**
     * Empty here; close and stopFetch both call it, so it is the one place where fetch resources
     * get freed.
     */
    public void releaseResources() throws IOException {
    }

    public Location getLastLocation() {
        LogUtil.d("LocationHelper", "cached location" + location);
        // A location counts only while its time plus 86,400,000 ms is not before now: one from 25
        // hours ago gives null, one from 23 hours ago is returned.
        if (location != null) {
            if ((location.getTime() + 24 * 60 * 60 * 1000) < System.currentTimeMillis()) {
                // 24時間以上前だったら無効
                return null;
            } else {
                return location;
            }
        } else {
            return null;
        }
    }

    @Override
    public final void close() {
        // Final, so every close goes through releaseResources; an IOException is only logged and
        // close never throws.
        try {
            releaseResources();
        } catch (IOException e) {
            LogUtil.d("LocationHelper", "throw exception");
        }
    }

    public void applyAccuracyLevel(AccuracyLevel optimalAccuracyLevel) {
        // The level argument is ignored here; the base version only stops the fetch, so a
        // supported helper without an override ends startFetch in STOP or DISABLE.
        stopFetch();
    }

    /**
     * The cache is read before the support check, so location is refreshed even when the
     * helper ends up UNSUPPORTED.
     */
    public void startFetch() {
        LogUtil.d("LocationHelper", "start fetch");
        state = LocationDispatcher.State.WAIT;
        if (useCache) {
            Location cachedLocation = getLastLocation();
            if (cachedLocation != null) {
                location = cachedLocation;
                state = LocationDispatcher.State.CACHE_ONLY;
            }
        }
        if (!supported) {
            state = LocationDispatcher.State.UNSUPPORTED;
            return;
        }
        // Passes the static level, so the latest setAccuracyLevel call from anywhere decides the
        // accuracy.
        applyAccuracyLevel(accuracyLevel);
    }

    public final void stopFetch() {
        LogUtil.d("LocationHelper", "stop fetch");
        // The final state records the permission: STOP when location permission is held, DISABLE
        // when it is not.
        if (MonsterStrike.isLocationPermission()) {
            state = LocationDispatcher.State.STOP;
        } else {
            state = LocationDispatcher.State.DISABLE;
        }
        try {
            releaseResources();
        } catch (IOException e) {
            LogUtil.d("LocationHelper", "throw exception");
        }
        LocationManagerHelper.motionSensorStop();
    }


    /**
     * ２つのロケーション情報から良い方を返す
     *
     * @param location1 比べるロケーション情報1
     * @param location2 比べるロケーション情報2
     * @return 選ばれたロケーション情報 片方がNullの場合はもう片方がそのまま返される
     */
    public static Location pickBetterLocation(Location location1, Location location2) {
        if (location1 == null) {
            return location2;
        }
        if (location2 == null) {
            return location1;
        }
        // 時間の評価（5分以上新しい方を優先）
        if (location1.getTime() < location2.getTime()) {
            // Example: times 0 and 400,000 ms differ by more than 300,000, so the later location
            // wins outright; times 0 and 200,000, or a gap of exactly 300,000, fall through to the
            // accuracy check.
            if (location1.getTime() + 300000L < location2.getTime()) {
                return location2;
            }
        } else {
            if (location2.getTime() + 300000L < location1.getTime()) {
                return location1;
            }
        }

        // 精度の評価
        if(location1.getAccuracy()<location2.getAccuracy())
        {
            // getAccuracy is a radius, so the smaller wins: accuracies 10 and 20 return location1,
            // and equal accuracies return location2.
            return location1;
        }else {
            return location2;
        }
    }
}
