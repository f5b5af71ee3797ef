/*
 * Lists five deployment targets, including staging and production for China.
 */
package com.garnevo.skewer;

public enum Flavor {
    STAGING,
    SANDBOX,
    PRODUCTION,
    CHINA_STAGING,CHINA_PRODUCTION
}
