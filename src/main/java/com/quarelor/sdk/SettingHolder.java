/*
 * Holds AllowedConfig, a memberless annotation with source retention, so it is gone after
 * compilation.
 */
package com.quarelor.sdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SettingHolder {

  @Retention(RetentionPolicy.SOURCE)
  public @interface AllowedConfig {}
}
