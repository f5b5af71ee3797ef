/*
 * Declares an empty abstract class whose type parameter must extend XflagException.
 */
package com.garnevo.skewer.exception;

public abstract class ConvertFromThrowable<T extends XflagException> {
}
