/*
 * Scan timing values in milliseconds, built with TimeUnit, plus source-only marker annotations for
 * region, managed region and beacon types. The named scan durations and periods alias the base
 * constants, so changing a base value moves every mode that uses it.
 */
package com.quarelor.sdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

public class TbBTConstants {
  public static final long FOUR_SECONDS =
    TimeUnit.SECONDS.toMillis(4);

  public static final long TWO_SECONDS =
    TimeUnit.SECONDS.toMillis(2);

  public static final long SEVEN_SECONDS =
    TimeUnit.SECONDS.toMillis(7);

  public static final long FIVE_SECONDS =
    TimeUnit.SECONDS.toMillis(5);

  public static final long TWO_SECONDS_ALT =
    TimeUnit.SECONDS.toMillis(2);

  /**
   * MILLISECONDS.toMillis leaves the value as it is, giving 2500 ms.
   */
  public static final long TWO_POINT_FIVE_SECONDS =
    TimeUnit.MILLISECONDS.toMillis(2500);

  public static final long ONE_SECOND =
    TimeUnit.SECONDS.toMillis(1);

  public static final long FOUR_HUNDRED_MILLIS =
    TimeUnit.MILLISECONDS.toMillis(400);

  public static final long THREE_SECONDS =
    TimeUnit.SECONDS.toMillis(3);

  public static final long TWO_SECONDS_LONG =
    TimeUnit.SECONDS.toMillis(2);

  /**
   * High mode scans for 400 ms out of each 1000 ms period.
   */
  public static final long HIGH_MODE_SCAN_DURATION = FOUR_HUNDRED_MILLIS;

  public static final long HIGH_MODE_SCAN_PERIOD = ONE_SECOND;

  /**
   * Startup ranging uses 2000 of 2500 ms, startup idle 2000 of 5000 ms, and normal ranging 2000 of
   * 3000 ms.
   */
  public static final long STARTUP_RANGING_SCAN_DURATION = TWO_SECONDS;

  public static final long STARTUP_RANGING_SCAN_PERIOD = TWO_POINT_FIVE_SECONDS;

  public static final long STARTUP_IDLE_SCAN_DURATION = TWO_SECONDS_ALT;

  public static final long STARTUP_IDLE_SCAN_PERIOD = FIVE_SECONDS;

  public static final long RANGING_SCAN_DURATION = TWO_SECONDS_LONG;

  public static final long RANGING_SCAN_PERIOD = THREE_SECONDS;

  /**
   * Idle scans last 4000 ms.
   */
  public static final long IDLE_SCAN_DURATION = FOUR_SECONDS;

  /**
   * Source retention means these markers exist only for compile-time checks and leave nothing in
   * class files.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface RegionType {
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface ManagedRegionType {

  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface BeaconType {}
}
