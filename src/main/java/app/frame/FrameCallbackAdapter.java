package app.frame;

import android.view.Choreographer;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.android.HandlerDispatcherKt;

// Resumes the continuation with the frame time on the main dispatcher
public final class FrameCallbackAdapter implements Choreographer.FrameCallback {

    public final CancellableContinuation continuation;

    public FrameCallbackAdapter(CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        // Reading the field makes sure HandlerDispatcherKt is initialized
        Object ignored = HandlerDispatcherKt.Main;
        // Resumes in place instead of posting again when the continuation already runs on the main
        // dispatcher. The frame time is boxed because the continuation is untyped.
        continuation.resumeUndispatched(Dispatchers.getMain(), Long.valueOf(frameTimeNanos));
    }
}
