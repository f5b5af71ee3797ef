/*
 * Returns Boolean.TRUE for every input.
 */
package androidx.window.embedding;

import androidx.window.extensions.core.util.function.Function;

public final class f_2 implements Function {

    @Override // androidx.window.extensions.core.util.function.Function
    public Object apply(Object obj) {
        return Boolean.TRUE;
    }
}
