/*
 * Declares an empty public interface with no methods.
 */
package com.lorrivia.xgen.core.drm.licensing;

public interface DeviceLimiter {
}
