package kotlinx.coroutines.debug.internal

import java.util.ArrayList

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * Invoked on every coroutine creation, with [completion] being the continuation
 * that is about to be created. Returns it unchanged while the probes are not installed.
 */
internal fun <T> probeCoroutineCreated(completion: Continuation<T>): Continuation<T> {
    if (!DebugProbesImpl.b()) return completion
    // When DebugProbesImpl.f is set, coroutines with an empty context are returned unwrapped.
    if (DebugProbesImpl.f && completion.context === EmptyCoroutineContext) return completion

    // a coroutine that already has an owner in its caller chain is not wrapped again
    var callerFrame = completion as? CoroutineStackFrame
    var owner: DebugProbesImpl.CoroutineOwner<*>? = null
    // The walk starts at completion itself, so a completion that already is an owner comes back
    // unchanged. This keeps one coroutine from being registered twice.
    while (callerFrame != null) {
        if (callerFrame is DebugProbesImpl.CoroutineOwner<*>) {
            owner = callerFrame
            break
        }
        callerFrame = callerFrame.callerFrame
    }
    if (owner != null) return completion

    var frame: StackTraceFrame? = null
    if (DebugProbesImpl.e) {
        val stackTrace = Exception().stackTrace
        val size = stackTrace.size

        // the creation trace starts right after the last frame of the probes
        var probeIndex = -1
        // Searching from the end finds the last probe frame. With none found, probeIndex stays -1
        // and start is 0, so the whole trace is kept.
        for (index in stackTrace.indices.reversed()) {
            if (stackTrace[index].className == "kotlin.coroutines.jvm.internal.DebugProbesKt") {
                probeIndex = index
                break
            }
        }
        var start = probeIndex + 1

        val trace: ArrayList<StackTraceElement>
        if (!DebugProbesImpl.d) {
            val count = size - start
            trace = ArrayList(count)
            for (i in 0 until count) {
                trace.add(stackTrace[i + start])
            }
        } else {
            // collapse each run of kotlinx.coroutines frames to its first, last and
            // last-with-file-name frame
            trace = ArrayList(size - start + 1)
            // Example: if frames 3..7 form one run and only frame 5 has a file name, frames 3, 5
            // and 7 are kept. Frames outside a run are copied as they are.
            while (start < size) {
                if (stackTrace[start].className.startsWith("kotlinx.coroutines")) {
                    trace.add(stackTrace[start])
                    var end = start + 1
                    while (end < size && stackTrace[end].className.startsWith("kotlinx.coroutines")) {
                        end++
                    }
                    val last = end - 1
                    var withFileName = last
                    while (withFileName > start && stackTrace[withFileName].fileName == null) {
                        withFileName--
                    }
                    if (withFileName > start && withFileName < last) {
                        trace.add(stackTrace[withFileName])
                    }
                    trace.add(stackTrace[last])
                    start = end
                    continue
                }
                trace.add(stackTrace[start])
                start++
            }
        }

        if (trace.isNotEmpty()) {
            val iterator = trace.listIterator(trace.size)
            // Walking backwards nests each later frame inside the earlier one, so the frame built
            // from trace[0] is created last.
            while (iterator.hasPrevious()) {
                frame = StackTraceFrame(frame, iterator.previous())
            }
        }
        // This frame is added on top whether or not trace is empty.
        frame = StackTraceFrame(frame, DebugProbesImpl.b)
    }

    // Checked again after the trace is built. When it fails, nothing is registered.
    if (!DebugProbesImpl.b()) return completion
    // Each registration takes the next value of the counter.
    val info = DebugCoroutineInfoImpl(completion.context, frame, DebugProbesImpl.i.incrementAndGet())
    val coroutineOwner = DebugProbesImpl.CoroutineOwner(completion, info)
    val map = DebugProbesImpl.c
    map[coroutineOwner] = true
    // the probes may have been uninstalled meanwhile
    if (!DebugProbesImpl.b()) {
        // Clears the whole map, not only this entry.
        map.clear()
    }
    return coroutineOwner
}

/**
 * Invoked every time a coroutine is resumed, with [frame] being the frame
 * that is about to be resumed.
 */
internal fun probeCoroutineResumed(frame: Continuation<*>) {
    DebugProbesImpl.c("RUNNING", frame)
}

/**
 * Invoked every time a coroutine is suspended, with [frame] being the frame
 * that is about to be suspended.
 */
internal fun probeCoroutineSuspended(frame: Continuation<*>) {
    DebugProbesImpl.c("SUSPENDED", frame)
}
