/*
 * Collects the upstream flow d through the abstract k, either directly in the collector's
 * coroutine or through g, which sends into a producer scope. collect first tries to avoid a
 * channel. If the combined context equals the collector's, it calls k in place. If only elements
 * other than the dispatcher differ, it runs k undispatched in the new context. Otherwise it uses
 * the inherited collect.
 */
package kotlinx.coroutines.flow.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public abstract class ChannelFlowOperator<S, T>(
    capacity: Int,
    context: CoroutineContext,
    onBufferOverflow: BufferOverflow,
    flow: Flow<S>
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {
    public val d: Flow<S> = flow

    public abstract suspend fun k(collector: FlowCollector<T>)

    /**
     * Wraps the collector with the caller's current coroutineContext before k runs under
     * newContext. No dispatch happens, because the interceptor is unchanged.
     */
    private suspend fun collectWithContextUndispatched(collector: FlowCollector<T>, newContext: CoroutineContext) {
        val originalContextCollector = collector.withUndispatchedContextCollector(coroutineContext)
        return withContextUndispatched(newContext, originalContextCollector) { k(it) }
    }

    override suspend fun collect(collector: FlowCollector<T>) {
        // -3: no channel of its own is needed to collect
        if (b == -3) {
            val collectContext = coroutineContext
            val newContext = collectContext.newCoroutineContext(a)
            if (newContext == collectContext) {
                return k(collector)
            }
            // same dispatcher: only the context changes, so no dispatch is needed
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
                return collectWithContextUndispatched(collector, newContext)
            }
        }
        // fallback to the default implementation
        super.collect(collector)
    }

    public override suspend fun g(scope: ProducerScope<T>): Unit = k(SendingCollector(scope))
    override fun toString(): String = "$d -> ${super.toString()}"
}
