package androidx.core.graphics;

/**
 * Called before a notification channel is created; it does no work of its own.
 */
public final class a_2 {
    private a_2() { }

    public static void v() { }
}
