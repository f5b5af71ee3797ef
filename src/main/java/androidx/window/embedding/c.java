/*
 * Wraps three one-argument callbacks that share two captured objects, with type choosing the
 * behaviour. Type 0 forwards a list of embedding data to EmbeddingCompat.e. Type 1 removes a
 * posted runnable from a handler. Any other type completes a CompletableFuture from a Deferred.
 */
package androidx.window.embedding;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.android.HandlerContext;
import kotlinx.coroutines.android.HandlerContext$scheduleResumeAfterDelay$$inlined$Runnable$1;

public final class c implements Function1 {
    public final int type;
    public final Object first;
    public final Object second;

    public c(int i, Object obj, Object obj2) {
        this.type = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.type) {
            case 0:
                return EmbeddingCompat.e((ExtensionEmbeddingBackend.EmbeddingCallbackImpl) this.first, (EmbeddingCompat) this.second, (List) obj);
            case 1:
                HandlerContext handlerContext = (HandlerContext) this.first;
                HandlerContext$scheduleResumeAfterDelay$$inlined$Runnable$1 runnable = (HandlerContext$scheduleResumeAfterDelay$$inlined$Runnable$1) this.second;
                // The throwable is not used, so the runnable is removed whatever the reason for
                // cancellation.
                Throwable th = (Throwable) obj;
                handlerContext.b.removeCallbacks(runnable);
                return Unit.INSTANCE;
            default:
                CompletableFuture future = (CompletableFuture) this.first;
                Deferred deferred = (Deferred) this.second;
                Throwable cause = (Throwable) obj;
                try {
                    // Whatever f() returns completes the future. If f() throws, the catch passes
                    // that exception on instead, so the future is always completed either way.
                    future.complete(deferred.f());
                } catch (Throwable e) {
                    future.completeExceptionally(e);
                }
                return Unit.INSTANCE;
        }
    }
}
