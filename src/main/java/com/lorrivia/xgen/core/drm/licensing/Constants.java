/*
 * Declares an empty public class with no members.
 */
package com.lorrivia.xgen.core.drm.licensing;

public class Constants {
}
