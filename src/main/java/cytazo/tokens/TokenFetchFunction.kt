/*
 * One callable whose owner, param and callback are cast to different types depending on kind.
 * Kinds 0 and 1 handle an RTB bidding token for one ad network: the token is normalized and handed
 * to the token manager, and a success or failure event is sent with the elapsed fetch time. Any
 * other kind completes a TaskCompletionSource from a finished Deferred, or cancels a token source
 * when the result is a cancellation.
 */
package cytazo.tokens

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.CancellationException
import jp.tjkapp.adfurikunsdk.moviereward.AdInfoInitSettings
import jp.tjkapp.adfurikunsdk.moviereward.EventErrorInfo
import jp.tjkapp.adfurikunsdk.moviereward.GetInfo
import jp.tjkapp.adfurikunsdk.moviereward.rtb.CytazoRTBTokenManager
import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker
import kotlinx.coroutines.Deferred

/**
 * Callers must pass owner, param and callback of the types their kind casts them to; a mismatch
 * throws ClassCastException when invoke runs.
 */
@Suppress("UNCHECKED_CAST")
class TokenFetchFunction(
    @JvmField val owner: Any,
    @JvmField val param: Any,
    @JvmField val callback: Any,
    @JvmField val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        when (kind) {
            0 -> {
                val manager = owner as CytazoRTBTokenManager
                val adNetworkParam = param as AdInfoInitSettings.AdNetworkParam
                val getInfo = callback as GetInfo
                val token =
                    (result as String?)?.takeIf { it.isNotBlank() } ?: ""
                manager.onTokenResult(adNetworkParam.adNetworkKey, token)
                if (token.isNotBlank()) {
                    CytazoEventTracker.sendRTBInfoFetchTokenSuccess(
                        getInfo,
                        adNetworkParam.adNetworkKey,
                        manager.getElapsedTime(adNetworkParam.adNetworkKey),
                    )
                } else {
                    // A failure carries the reason token_fail with a fixed code of 0.
                    val errorInfo = EventErrorInfo("token_fail", 0, "token is null or blank")
                    CytazoEventTracker.sendRTBInfoFetchTokenFail(
                        getInfo,
                        adNetworkParam.adNetworkKey,
                        manager.getElapsedTime(adNetworkParam.adNetworkKey),
                        errorInfo,
                    )
                }
            }
            
            1 -> {
                val manager = owner as CytazoRTBTokenManager
                val adNetworkParam = param as AdInfoInitSettings.AdNetworkParam
                val getInfo = callback as GetInfo
                val token =
                    (result as String?)?.takeIf { it.isNotBlank() } ?: ""
                manager.onTokenResult(adNetworkParam.adNetworkKey, token)
                if (token.isNotBlank()) {
                    CytazoEventTracker.sendRTBInfoFetchTokenSuccess(
                        getInfo,
                        adNetworkParam.adNetworkKey,
                        manager.getElapsedTime(adNetworkParam.adNetworkKey),
                    )
                } else {
                    val errorInfo = EventErrorInfo("token_fail", 0, "token is null or blank")
                    CytazoEventTracker.sendRTBInfoFetchTokenFail(
                        getInfo,
                        adNetworkParam.adNetworkKey,
                        manager.getElapsedTime(adNetworkParam.adNetworkKey),
                        errorInfo,
                    )
                }
            }
            
            else -> {
                val tokenSource = owner as CancellationTokenSource
                val deferred = param as Deferred<*>
                val taskSource = callback as TaskCompletionSource<Any?>
                // Here the result is the completion cause: a CancellationException cancels the
                // token source and leaves the task untouched.
                if (result is CancellationException) {
                    tokenSource.cancel()
                } else {
                    // The Deferred must already be complete, because getCompleted throws
                    // otherwise; a null exception means it finished normally.
                    val error = deferred.getCompletionExceptionOrNull()
                    if (error == null) {
                        taskSource.setResult(deferred.getCompleted())
                    } else {
                        // A throwable that is not an Exception is wrapped in
                        // RuntimeExecutionException, because setException accepts only Exception.
                        taskSource.setException(error as? Exception ?: RuntimeExecutionException(error))
                    }
                }
            }
        }
    }
}
