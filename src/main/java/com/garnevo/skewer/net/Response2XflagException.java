/*
 * Declares an empty generic interface whose type parameter must extend XflagException.
 */
package com.garnevo.skewer.net;

import com.garnevo.skewer.exception.XflagException;

public interface Response2XflagException<T extends XflagException> {
}
