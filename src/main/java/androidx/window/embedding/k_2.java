/*
 * An abstract Consumer that adds no members, so each subclass supplies accept.
 */
package androidx.window.embedding;

import androidx.core.util.Consumer;

public abstract class k_2 implements Consumer {
}
