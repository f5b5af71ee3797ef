/*
 * A banner ad view that checks its zone, size and network, then adds a hidden AdContainer child
 * for each load and swaps it in once that container reports a load. Every container reports back
 * through one shared listener object, which moves the calls to the main thread before passing them
 * to the public listener. Containers that are replaced or that fail to load are detached and
 * destroyed ten seconds later. Two state flows given to each container carry window visibility and
 * an active flag; pause pins that flag to false until resume.
 */
package jp.obvanex.sdk.android.v2.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.allViews
import jp.obvanex.sdk.android.v2.R
import jp.obvanex.sdk.android.v2.banner.container.AdContainer
import jp.obvanex.sdk.android.v2.errorcode.ErrorCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import unnamed.NetworkUtil

class MaioBannerView @JvmOverloads constructor(
    private val context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var listener: MaioBannerListener? = null
    var zoneId: String? = null
    var size: MaioBannerSize? = null

    internal var _adContainer: AdContainer? = null

    init {
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.MaioBannerView).run {
                // XML attributes fill zoneId and size here; the secondary constructor assigns its
                // arguments after this block runs, so those values replace any XML ones.
                zoneId = zoneId ?: getString(R.styleable.MaioBannerView_zoneId)
                size = size ?: getString(R.styleable.MaioBannerView_size)
                    ?.let { MaioBannerSize.fromString(it) }

                // The TypedArray goes back to the pool only after both attributes have been read.
                recycle()
            }
        }
    }

    @JvmOverloads
    constructor(context: Context, zoneId: String, size: MaioBannerSize? = null) : this(context, null, 0) {
        this.zoneId = zoneId
        this.size = size
    }

    /**
     * The container stays attached for 10000 ms, then is removed from this view and destroyed.
     */
    internal fun postRemove(ad: AdContainer) {
        postDelayed({
            this.removeView(ad)
            ad.destroy()
        }, 10000)
    }

    fun destroy() {
        // Clearing the listener first means callbacks from containers that are still pending reach
        // nobody.
        zoneId = null
        size = null
        listener = null
        _adContainer = null
        // allViews walks this view and all its descendants, so every AdContainer child gets a
        // delayed removal.
        allViews.filterIsInstance<AdContainer>().forEach(this::postRemove)
    }

    /**
     * This is false until some container has reported onLoad and become current.
     */
    fun isReady(): Boolean = _adContainer?.isLoaded ?: false

    @JvmOverloads
    fun load(test: Boolean = false, mediaUserId: String? = null) {
        // The checks run in order: zone, then size, then network. The first one that fails is
        // reported right away, and nothing is added.
        val zoneId = zoneId
        if (zoneId == null) {
            listener?.failedToLoad(this, ErrorCode.zoneNotFound.value)
            return
        }
        val size = size
        if (size == null) {
            listener?.failedToLoad(this, ErrorCode.nullBannerSize.value)
            return
        }

        if (!NetworkUtil.isConnected(context)) {
            listener?.failedToLoad(this, ErrorCode.noNetwork.value)
            return
        }

        val request = BannerAdRequest(zoneId, size, test, mediaUserId)
        // The new container starts as GONE, so the banner on screen stays visible until onLoad
        // swaps them.
        val view = AdContainer(context, request, _visible.asStateFlow(), _active.asStateFlow(), _bannerAdListener).apply {
            visibility = GONE
        }
        addView(view)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = this.size ?: return super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val density = resources.displayMetrics.density
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        // Under AT_MOST or UNSPECIFIED, the width comes from the banner size alone. For example,
        // 320 wide at density 2.75 gives 880 px, even past the parent's limit. EXACTLY uses the
        // parent's value.
        var width = if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            Math.round(size.width * density)
        } else {
            MeasureSpec.getSize(widthMeasureSpec)
        }
        var height = if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            Math.round(size.height * density)
        } else {
            MeasureSpec.getSize(heightMeasureSpec)
        }

        setMeasuredDimension(width, height)
        // Children are measured with EXACTLY specs so they fill the size just set.
        width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
        height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)

        super.onMeasure(width, height)
    }

    /**
     * While this is true, window focus changes leave _active alone.
     */
    private var _fixedActive = false

    private val _bannerAdListener = object : BannerAdListener {
        override fun onFailed(container: AdContainer, error: BannerAdError) {
            CoroutineScope(Dispatchers.Main).launch {
                // A container that never loaded is discarded and reported as a load failure. One
                // already loaded stays and reports a show failure.
                if (!container.isLoaded) {
                    postRemove(container)
                    listener?.failedToLoad(this@MaioBannerView, error.code)
                } else {
                    listener?.failedToShow(this@MaioBannerView, error.code)
                }
            }
        }

        override fun onLoad(container: AdContainer) {
            // Show the new container and remove the one it replaces.
            CoroutineScope(Dispatchers.Main).launch {
                // The old container is hidden before the new one is shown, so the two are never
                // visible together.
                val previous = _adContainer?.apply {
                    visibility = GONE
                }
                container.visibility = VISIBLE

                _adContainer = container

                previous?.let { postRemove(it) }
                listener?.loaded(this@MaioBannerView)
            }
        }

        override fun onImpression(container: AdContainer) {
            CoroutineScope(Dispatchers.Main).launch { listener?.impression(this@MaioBannerView) }
        }

        override fun onClick(container: AdContainer) {
            CoroutineScope(Dispatchers.Main).launch { listener?.clicked(this@MaioBannerView) }
        }

        override fun onLeftApplication(container: AdContainer) {
            CoroutineScope(Dispatchers.Main).launch { listener?.leftApplication(this@MaioBannerView) }
        }

        // Reward and finish events are accepted but do nothing.
        override fun onReward(container: AdContainer, reward: String) = post { }
        override fun onFinish(container: AdContainer) = post { }
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)

        if (!_fixedActive) {
            _active.value = hasWindowFocus
        }
    }

    private val _visible: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private val _active: MutableStateFlow<Boolean> = MutableStateFlow(true)

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)

        // Only View.VISIBLE counts as visible; INVISIBLE and GONE both give false.
        _visible.value = visibility == View.VISIBLE
    }

    fun pause() {
        // Pinning the flag keeps focus changes from setting _active back to true while paused.
        _fixedActive = true
        _active.value = false
    }

    fun resume() {
        _fixedActive = false
        _active.value = true
    }
}
