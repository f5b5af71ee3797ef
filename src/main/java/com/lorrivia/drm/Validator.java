/*
 * Declares an empty marker interface with no methods.
 */
package com.lorrivia.drm;

public interface Validator {
}
