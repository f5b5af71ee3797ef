/*
 * A predicate that ignores its input apart from unboxing it, so a null argument throws. It returns
 * true only when the captured ratio lies strictly between 0 and 1. For example, 0.5 gives true,
 * while 0, 1 and NaN give false.
 */
package androidx.window.embedding;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

public final class j implements Function1 {
    public final float ratio;

    public j(float f) {
        this.ratio = f;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        ((Float) obj).floatValue();
        float f = this.ratio;
        return Boolean.valueOf((((double) 0.0f) <= ((double) f) && ((double) f) <= 1.0d) && !ArraysKt.contains(new Float[]{Float.valueOf(0.0f), Float.valueOf(1.0f)}, Float.valueOf(f)));
    }
}
