// Stand-in for the static-gson runtime (com.github.gfx.static_gson), which no registry serves:
// marks a class whose Gson adapter is the generated <Class>_StaticGsonTypeAdapter.
package com.github.gfx.static_gson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsonSerializable {
}
