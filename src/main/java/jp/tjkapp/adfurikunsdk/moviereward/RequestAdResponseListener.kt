package jp.tjkapp.adfurikunsdk.moviereward

import jp.tjkapp.adfurikunsdk.moviereward.rtb.RtbContent
import jp.tjkapp.adfurikunsdk.moviereward.rtb.RtbErrorType

/**
 * The answer to the RTB ad request: content with media goes on to its downloads; a timeout, a failed
 * request or content without media ends the load.
 */
internal class RequestAdResponseListener(val worker: AdNetworkWorker_Rtb) : GlossomAdsLoader.OnLoaderFinishListener {
    override fun finishLoad(response: GlossomAdsResponse?) {
        val error = when {
            response == null || !response.isSuccess ->
                if (response?.isTimeout == true) RtbErrorType.DISTRIBUTION_INFORMATION_ACQUISITION_TIMEOUT
                else RtbErrorType.DISTRIBUTION_INFORMATION_ACQUISITION_FAILURE
            else -> {
                val content = runCatching { RtbContent.getRtbContent(response.data) }.getOrNull()
                if (content?.hasMediaResources == true) {
                    worker.rtbContent = content
                    worker.prepareDownloads()
                    return
                }
                RtbErrorType.DISTRIBUTION_INFORMATION_PARSE_FAILURE
            }
        }
        worker.notifyLoadFail(AdNetworkError(worker.adNetworkKey, error.code, error.message))
    }
}
