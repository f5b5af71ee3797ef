// Stand-in for the static-gson runtime (com.github.gfx.static_gson), which no registry serves:
// marks a generated type adapter.
package com.github.gfx.static_gson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface StaticGsonGenerated {
}
