/*
 * Plays a downloaded real-time-bidding video ad full screen on a TextureView, with a countdown, a
 * sound toggle, skip and close controls and an optional privacy icon, then shows the close button
 * and, if present, an end card when the video ends. All ad data comes from the static
 * sAdNetworkWorker, which has to be set before the activity starts; onCreate reads it and builds
 * the views, and the surface listener calls startPlayback once the TextureView's surface exists.
 * The player callbacks then run in order: onPrepared seeks, onSeekComplete calls resumePlayback,
 * and resumePlayback posts the countdown and interval runnables on the main-thread handler.
 * pausePlayback and resumePlayback do nothing before the first seek completes or after completion.
 * Both exit paths report adClose to the worker and release the SDK's playing state: closeAd for
 * closes the code starts itself, and onDestroy for any other teardown.
 */
package jp.tjkapp.adfurikunsdk.moviereward.rtb

import android.app.Activity
import android.app.AlertDialog
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.g_2
import androidx.core.view.WindowCompat

import cytazo.tokens.RtbAdClickListener
import cytazo.tokens.RtbPlaybackRunnable

import com.google.android.material.snackbar.a_2

import java.io.FileInputStream

import jp.tjkapp.adfurikunsdk.moviereward.AdNetworkWorker_Rtb
import jp.tjkapp.adfurikunsdk.moviereward.CytazoMovieOptions
import jp.tjkapp.adfurikunsdk.moviereward.CytazoSdk
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsUtils
import jp.tjkapp.adfurikunsdk.moviereward.IndexedClickListener
import jp.tjkapp.adfurikunsdk.moviereward.R
import jp.tjkapp.adfurikunsdk.moviereward.Util

/**
 * Implements the MediaPlayer callbacks itself, so one player is wired to this activity and each
 * callback reads and updates the same fields as the lifecycle methods.
 */
class CytazoRTBAd : Activity(), MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    companion object {
        /**
         * Static and shared with the caller, which fills it before launching. It is read only
         * through safe calls, so if it is null when onCreate runs, nothing is reported and the
         * activity just closes.
         */
        @JvmField
        internal var sAdNetworkWorker: AdNetworkWorker_Rtb? = null
    }

    // トラッキングに使用する変数
    internal var playStartTime: Long = 0 // 再生開始時間
    /**
     * resumePlayback schedules the interval runnable only while this is above zero, and measures
     * progress as lastPlayedTime minus playStartTime.
     */
    internal var lastPlayedTime: Long = 0 // 最後にperiodicで呼ばれた時間
    /**
     * Interval in seconds (resumePlayback multiplies it by 1000 for handler delays); zero or less
     * turns interval events off entirely.
     */
    internal var playedEventInterval: Int = 0

    /**
     * Player position in milliseconds, saved by pausePlayback and used by onPrepared to seek a
     * re-created player; it starts at 0, so the first prepare seeks to the start.
     */
    private var pausedPosition: Int = 0
    /**
     * While this dialog is showing, onPause and onResume leave playback and PAUSE/RESUME tracking
     * untouched; it is cleared on completion.
     */
    var infoDialog: AlertDialog? = null

    // Views.
    private var mainContent: RelativeLayout? = null
    /**
     * Set up only when the end card has content, and made visible and clickable in onCompletion.
     */
    internal var endCardView: RtbEndCardView? = null
    private var soundIcon: ImageView? = null
    private var countdownLayout: RelativeLayout? = null
    /**
     * Starts with videoDuration as its text and is exposed as a plain field so code outside this
     * class can update it.
     */
    @JvmField
    internal var countdownText: TextView? = null
    private var closeButtonLayout: RelativeLayout? = null
    private var closeButton: ImageView? = null
    private var skipIcon: ImageView? = null
    private var privacyPolicyIcon: ImageView? = null

    /**
     * Main-looper handler that runs every scheduled runnable here; destroyAd nulls it, after which
     * all posts and removals become no-ops.
     */
    @JvmField
    internal var handler: Handler? = null
    /**
     * Built once in onCreate; resumePlayback posts it after one second, and pause, completion and
     * destroyAd remove it.
     */
    private var countdownRunnable: g_2? = null
    /**
     * Created only when playedEventInterval is positive, so null means interval events are off.
     */
    internal var playedIntervalRunnable: RtbPlaybackRunnable? = null
    internal var textureView: TextureView? = null
    /**
     * Captured from the listener and wrapped in a new Surface on every startPlayback call.
     */
    private var surfaceTexture: SurfaceTexture? = null
    @JvmField
    internal var mediaPlayer: MediaPlayer? = null
    private var soundOnBitmap: Bitmap? = null
    private var soundOffBitmap: Bitmap? = null

    /**
     * Starts true and becomes false if the SDK option disables sound; setSoundOn keeps it in sync
     * so a re-created player gets the same state.
     */
    internal var soundOn = true
    /**
     * Set true by the first seek completion and never reset in this class; it gates pausePlayback
     * and resumePlayback.
     */
    private var isSeekCompleted: Boolean = false
    /**
     * Once true, pause and resume do nothing, so tracking and runnables stay stopped after the
     * video ends.
     */
    private var isCompleted: Boolean = false
    /**
     * Set by closeAd so onDestroy does not report adClose and release playing state a second time.
     */
    private var isClosed: Boolean = false
    /**
     * When true, releasePlayer keeps the player, so the last video frame stays on screen instead
     * of an end card.
     */
    internal var isEmptyEndCard: Boolean = false
    private var videoPath: String = ""

    internal var videoWidth = 0
    internal var videoHeight = 0
    /**
     * Value from the video content, or 5 when the video or its duration is missing; used as the
     * first countdown text and passed to the countdown runnable.
     */
    private var videoDuration: Int = 0

    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        // Also runs when the surface comes back after being destroyed; startPlayback then builds
        // or resets the player, and onPrepared seeks to pausedPosition.
        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            this@CytazoRTBAd.surfaceTexture = surfaceTexture
            startPlayback()
        }

        // No action is needed here, because the player keeps drawing to the same texture.
        override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {}

        // Returning true lets the TextureView release the SurfaceTexture. The player is dropped
        // here only when an end card exists, and pausedPosition
        // lets the re-created player continue from the same point.
        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            // Passing false for releaseAll leaves the TextureView's visibility unchanged.
            releasePlayer(false, isEmptyEndCard)
            return true
        }

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {}

    }

    /**
     * Every step depends on the worker, its video path and an existing file; on success the method
     * returns early, and any missing piece falls through to failedPlaying and closeAd at the end.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = this

        // With the decor no longer fitting system windows, inset handling is passed to the root
        // layout on the next call.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        setContentView(R.layout.cytazo_rtb_ad)

        Util.setOnApplyWindowInsetsListener(requireViewById(R.id.rl_parent))

        resources.configuration

        // Set the views.
        val rlBase = findViewById<RelativeLayout>(R.id.rl_parent)
        mainContent = findViewById(R.id.fl_main_content)
        endCardView = findViewById(R.id.rtb_end_card_view)
        soundIcon = findViewById(R.id.iv_sound_icon)
        countdownLayout = findViewById(R.id.fl_countdown)
        countdownText = findViewById(R.id.tv_countdown)
        closeButtonLayout = findViewById(R.id.fl_close_button)
        closeButton = findViewById(R.id.iv_close_button)
        skipIcon = findViewById(R.id.iv_skip_icon)
        privacyPolicyIcon = findViewById(R.id.iv_privacy_policy_icon)

        // サウンドのオフ、オンのステータスを取得
        if (CytazoMovieOptions.getSoundStatus() == CytazoSdk.Sound.DISABLE) {
            soundOn = false
        }

        if (sAdNetworkWorker != null) {
            val content = sAdNetworkWorker?.rtbContent
            val video = content?.video
            val tmpVideoPath = video?.getDlVideoPath()

            // Must be an existing regular file; otherwise nothing below runs and the ad fails as a
            // content setup failure.
            if (tmpVideoPath != null && tmpVideoPath.isFile) {
                videoPath = tmpVideoPath.toString()

                // The TextureView is built in code, and its listener is attached before it is
                // added so that onSurfaceTextureAvailable starts playback once the view is laid
                // out.
                textureView = TextureView(this)
                textureView?.surfaceTextureListener = surfaceTextureListener
                mainContent?.addView(textureView)

                // ビデオクリックイベントの設定
                val clickThrough = sAdNetworkWorker?.rtbContent?.video?.getClickThrough()
                // A click handler is attached only when the click-through URL is not blank;
                // otherwise tapping the video does nothing.
                if (!clickThrough.isNullOrBlank()) {
                    textureView?.setOnClickListener(a_2(1, this, clickThrough))
                }

                // Set the flag that the end card is empty.
                isEmptyEndCard = sAdNetworkWorker?.rtbContent?.endCard?.isEmptyResource() ?: true

                // Create a Handler.
                handler = Handler(Looper.getMainLooper())

                // Set the icon of Skip button.
                skipIcon?.let {
                    val skipIconBitmap = GlossomAdsUtils.decodeBase64("iVBORw0KGgoAAAANSUhEUgAAAGQAAAAhCAMAAAAYqf65AAACmlBMVEX///8AAAD9/f3+/v78/Pz7+/vn5+fy8vLm5ub39/f19fX09PTo6Ojl5eX29vbz8/P4+PjT09NjY2PW1tZkZGTV1dU4ODjp6elxcXHR0dHx8fHu7u7Q0NDFxcXv7+9ycnLU1NTk5OS/v79zc3Pc3Nzw8PDf39/6+vrX19ekpKSurq7s7Oze3t6fn5/j4+NnZ2czMzPHx8fi4uLr6+uTk5O9vb3S0tLq6urh4eG4uLjGxsZDQ0NcXFyioqJlZWV2dnbg4OCamppCQkJGRkacnJyYmJiysrJAQEBISEisrKxra2uPj491dXWoqKilpaVHR0dwcHCwsLCNjY1FRUWOjo4/Pz9/f3+QkJB5eXnExMSCgoKtra1KSkqBgYFJSUnCwsL5+flvb2+UlJR8fHwxMTGqqqqenp6IiIgYGBibm5tZWVkXFxcGBgaDg4MsLCx3d3ft7e2KioqZmZlTU1PPz886OjonJydERETOzs4fHx+VlZW3t7ciIiIdHR3a2trY2NgHBweMjIw7OzttbW2+vr50dHQuLi4oKCinp6fNzc3JycmAgIDMzMx7e3skJCSLi4tPT08ODg68vLympqZdXFwjIyNQUFDZ2dmzs7NaWVnIyMi5ubm7u7tdXV1hYWF9fX1MTEwICAidnZ3Ly8ugoKC2trZiYWHi4eHBwcEcHBwNDQ20tLQPDw9sa2uhoaE+Pj45ODiSkpIgICCWlpZOTk4VFRVYWFiXl5fh4OACAgLKysrAwMBXV1doaGgvLy8wMDCjo6NgYGCpqalubm4DAwMyMjJfXl7o5+dWVlZeXV0qKio8PDx+fn49PT1ZWFhfX181NTWEhIQUFBSGhoYQEBC6urppaWl4eHiRkZHDw8NqampSUlJcW1sLCwudZbJwAAAExklEQVR4Xr2Wg7MkSxfEM8/pHuPatu21bdu2bfvZtm2bn83/5UX33J6eu3F3Y2Nf3JcxUZURUxO/yTqnugtPvj5+1qgB1Kzxc15CU0eBJ3MA5SlIH4c9tRhg5S5FRjFMGTAZYsIzChk+CAZQgsxp/UBUJMEqblHxpe5PLGMgFIeoYYUz1AG54w0oYrh8d2nMiBMi92Ev3CTiwrXsdKrRu74zvye3X8r1fIXZUVIBqCLSAhiwZKDijbALEWhFc/uyvLCp0JWc77epgnwyG9IvpfVYWF2KIpDGZwAVlE+sAURtyPPPheIQwfZ5r9BSWwSyk0ssiMLAAjIPogqo9t0c/xV+4oHhMASBFay2TfQ9TmoFxIJ0/c/jQAwkLSFTZq6bzs8LYGzgn5MgKqro7GnOhaqqKDQhkSCZZDdiZHtpMIt32xDvP8g78gBRQdfgOMTEBXKCH6j07Q5ARnBhEkw4BRQ40oS2eJtbOTkAiVemcjqnxiAp/JZckwQ1+yZ5gOszIbFiqw1B8P6iMkTTU6Mw64r8webupwvilRaEMli6lckQm9HZ82xy52QHksarB8j5DQC67kmAjCVLevvShgQQ3UEuQB6ZjpzHWD+U5MZ0J4ugm0uLFvKpWIUfGkdy8Tv8woEc5vojbMoXfOAmMVFEzln7UVcAMCzI4yInLIYFSUXOp+QdMxbdx5FhZwP9Z/hXjOUTHhiKKrLx5Zpd5BAHci+5eS85orL4wYQkOoEkMwpneGFBTgTrrWiKDhuSxUu5QPZZfuUc4g7yBZQd4SMQGDuY1gBkPspqF/IheXgvhzW/6nMgotDU10p/IrkqBzKGV9rIbsBEtg0p5CIAxhZe8vcWYScH56JyNrdFgMzxrAFgnuFUF0K++yJ5V1WKC4EACIQuZpF3Qdt4J/kvQKQXksXzUOhansqJtb9vFv87782VaWQyUEbmw0BwRR/IW2RKFcJ/8LgQiKEAKuawHjjIxkYuLoMacciUWNcVeiFQxSE6el9x1IKYCGS5kAPHr5JjvMBwt7vipyw8kl9Ax3Be3VBuDKEyvl0TAPhLOdu0Uwcnc2L7spKP/72FJ31oyIjtZqkL+WwT/7QMMBMPoyDvQm5kub94NtkD2cCFqPsLV0WADrIKOdM5txU4bfeCQlD0N7bDUtVm/h3+bUwZDiQPck58Cu/kP1sA6fNYEczktNK5hZvIa37IQesBmU9ei2C/fU7+QzaNnkT+LmAHkTb+PgRTTPiHcWgQF8ld9etIjrYh0YnkFD9EYCQmMXD5j7T05aIgoEM40w8cOsexSD939hhyTnHu1yQn1UIAgSeFQzRWnPZvVhdBSxaTrB7ttPCg1dmAocB1SRBsSd+fXFcOyxcUbxeFZPo8kuTzROAtZE3S0csVBhSWIh5f0DaKpJDPC6C2Y3cYgYYCAILy88XWBBvy3fcuxJFrFXFFre5yv1RncKyijwyBSsxh+A8JSVRE1Rrcd7yKiGUNRIdxDSAifV/8rlVR+yO9YFGgN8mPCZB+/pGbzdvIamu+iVT78wp/y3J1ITeWILqEMwDFravf28rNF0pt2IvblNj3rlu4QSoAuW3ZN8g9rb/BXbgpuTzUOYAKlaePw/GT+0b+Wg260WzZfT///xdL4xWenMFdsgAAAABJRU5ErkJggg==")

                    if (skipIconBitmap != null) {
                        // The embedded icon is scaled to 48 by 20 dp; if decoding returns null,
                        // the view keeps its layout image but still gets the click listener.
                        val width = GlossomAdsUtils.convertDpToPixel(activity, 48).toInt()
                        val height = GlossomAdsUtils.convertDpToPixel(activity, 20).toInt()

                        val resizeSkipIconBitmap = Bitmap.createScaledBitmap(skipIconBitmap, width, height, true)

                        it.setImageBitmap(resizeSkipIconBitmap)
                    }

                    it.setOnClickListener(RtbAdClickListener(activity, 2))
                }

                closeButtonLayout?.let {
                    val gradientDrawable = GradientDrawable()
                    // A radius far above half the view's size fully rounds the ends, giving a pill
                    // or circle shape whatever size the layout has.
                    gradientDrawable.cornerRadius = 1000f
                    gradientDrawable.setColor(Color.parseColor("#FFFFFF"))

                    it.background = gradientDrawable
                }

                val closeButtonBitmap = GlossomAdsUtils.decodeBase64("iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAE6UlEQVR4Xu2aV88dNRBAT+hNPPB/QhUgRA0CQu+htwgEAhIQoSMQvfeS0JtAIET9R4gHegk6sEaXq7u7Htv7RZ++69e1xzPH41l7POtY423dGrefJYClB6xxAsstsMYdYBkES7bAAcB24FDgKeDmXehFuwGPABcDXwJnAj9G9IkC2B/4HFg/M4kQrgJ2RiZu0FfjXwLOm5H1HXAs8FOu/AiA/YDPgEMWCH8WuHwFIWj8K8A5C3T5toPwcw6EXAAa/ylw2IDQF4BLVgDC7sCrwFkDunwDHAeMQsgBsG9n/OEZRF/u9uNfGX1Lumj868AZGYO/Bo4fg5AD4H3g5IwJU5fXgAuA1hD26ILvaQFd3gNOHeqfA+B3wMkj7Q3gfODPyKCBvs7/JnBKUJ7B0MDd23IAGGld0WhTYYNULYQ9gbeCXph0fRq4ohZAieulOd/pgtUfUXpdf41/G9hQMN5YoRcObsUcD3Bug49ufXqBIu5Dg1YUwl6AAE8smNNf5EVjxis3F0CCMPb76dP1Q2AjYDzJaRovOKN4tLllN+UYHwVg/6EDyJiiHwNG8N9GOu4N+OfxRBdtzwOXRs4iEQ9IygjhxW5/RRX0MGUk/7VnoMbrLcdEBQPPdAEvdCQvAZA8QdoXFijqXcKgNg9hH+Aj4OgCmcX3kVIAaft4B3C/RdsXwEnAL91AT5tukSOjgoDHgWsKxv0zpAZAGi/9ywoU8PqaIvwnwBEFMrwKby4Y99+QWgAJwhNjB44eJT2vq0POPWNexEPADTXGt/CA2fkfA66uVShz/APATZl9B7u18IDZCR4Grmuh2ICMe4FbWs3RGoB6PQhc30rBOTl3AVtbyp4CgPrdD9zYUlFgG3B7Y5nVf4Ehfe5pmDDVcAE0b1N5QFL0TmBLpdaOv7tSRu/wqQE48R3AbYUG3AroSZO1qQF4bzBZWpJQ0Whvdub8Q+f7CK0pASjbS1Op8ckOZXjcngTCVACU68qXXJYWLeBkKfcpACjTm6IZmZZtEgitAUxlfAIZTniMrUBLAMp6rgtaY/PWfHcOb59NYkIrAMopzQ2UwGj2FtkCgDJMR/kuGG0+pdlK/hRFKbB5BWsB1BifUtfqVJpj9OHjyprtUAPAsSpgFjbaTK/7i0yPFove+nNlmpESQlErBeC40lRY3+OpENwS5xZYUgyhBIBjnuwKIqK6jr0c10BQJytVQi0KoMZ4n9YsZxl7Nq95fDE3GUrLRQFIefC1tQe/RVW69pjxabgQjBNnh5bz386hNHkEQKnxOzrjo8/kQnDLDJXC9PExQXttDrxcAKXG19YI+CotBMvfou3RnARtDoD7ClPQFjXowtGVnzc0Uhc0P3Y0iZoD4AfgwCB+ixp03Vrj07SlEL4HDhrSPQfAB8EKDYsadNlWxs9CiBZpqIt1Cb0tB0BOjWCa4N3O+Gg1SK6D6Qn+UQaN6oR9BZzQokxOeUNVokn50lKYXONnPcE/y1C5XFaNoAJzPCBNbLmZpbIHL9DYig7rh6Za+fkpLdwSwqIawOwq0SgA+y8qljZG6JIrZXyCsah2cNJi6TSx5fK6+1HdfvRWl1v8FHX3sf5CMFdoPaKVJ26L7ErxEg+YVcgavl1l+DwYT425x+z/jY3EgLHVWJXflwBW5bI1VHrpAQ1hrkpRSw9YlcvWUOm/Aa812kErBGjPAAAAAElFTkSuQmCC")
                closeButtonBitmap?.also {
                    // Scaled to a 24 dp square; if decoding fails, the close image keeps its
                    // layout image.
                    val width = GlossomAdsUtils.convertDpToPixel(activity, 24).toInt()
                    val height = GlossomAdsUtils.convertDpToPixel(activity, 24).toInt()

                    val closeButtonResize = Bitmap.createScaledBitmap(it, width, height, true)
                    closeButton?.setImageBitmap(closeButtonResize)
                }
                // The listener sits on the whole round layout rather than only the image, so the
                // full white circle is the touch target.
                closeButtonLayout?.setOnClickListener(RtbAdClickListener(activity, 1))

                privacyPolicyIcon?.let {
                    // Null when the worker, its content, the opt-out object or its URL is missing.
                    val optoutUrl = if (sAdNetworkWorker != null &&
                        sAdNetworkWorker?.rtbContent != null &&
                        sAdNetworkWorker?.rtbContent?.optOut != null) {
                        sAdNetworkWorker?.rtbContent?.optOut?.url
                    } else {
                        null
                    }

                    // Without an opt-out URL the icon is hidden and none of its size, image or
                    // click handling is set.
                    if (optoutUrl.isNullOrBlank()) {
                        it.visibility = View.GONE
                    } else {
                        // Chooses between the downloaded opt-out image (when isValid) and the
                        // embedded fallback icon.
                        val validIcon = if (sAdNetworkWorker != null &&
                            sAdNetworkWorker?.rtbContent != null &&
                            sAdNetworkWorker?.rtbContent?.optOut != null) {
                            sAdNetworkWorker?.rtbContent?.optOut?.isValid() ?: false
                        } else {
                            false
                        }

                        // Setup policy icon
                        val optoutIconSize = GlossomAdsUtils.convertDpToPixel(activity, 20).toInt()
                        val maxPolicyIconSize = GlossomAdsUtils.convertDpToPixel(activity, 200).toInt()
                        var policyIconW = optoutIconSize
                        var policyIconH = optoutIconSize
                        if (validIcon) {
                            val optoutImagePath = if (sAdNetworkWorker != null &&
                                sAdNetworkWorker?.rtbContent != null &&
                                sAdNetworkWorker?.rtbContent?.optOut != null) {
                                sAdNetworkWorker?.rtbContent?.optOut?.dlImagePath?.let { file ->
                                    file.toString()
                                }
                            } else {
                                null
                            }
                            val bitmap =
                                Drawable.createFromPath(optoutImagePath)

                            bitmap?.let { drawable ->
                                var imageScale = 0f

                                // 小さい画像は短辺を基準に、大きい画像は長辺を基準に拡縮する
                                imageScale = if (drawable.intrinsicWidth <= maxPolicyIconSize &&
                                    drawable.intrinsicHeight <= maxPolicyIconSize) {
                                    if (drawable.intrinsicWidth > drawable.intrinsicHeight) {
                                        optoutIconSize.toFloat() / drawable.intrinsicHeight
                                    } else {
                                        optoutIconSize.toFloat() / drawable.intrinsicWidth
                                    }
                                } else {
                                    if (drawable.intrinsicWidth > drawable.intrinsicHeight) {
                                        maxPolicyIconSize.toFloat() / drawable.intrinsicWidth
                                    } else {
                                        maxPolicyIconSize.toFloat() / drawable.intrinsicHeight
                                    }
                                }

                                if (imageScale == 0f) {
                                    policyIconW = optoutIconSize
                                    policyIconH = optoutIconSize
                                } else {
                                    // Both sides use the same scale, which keeps the image's
                                    // aspect ratio.
                                    policyIconW = (drawable.intrinsicWidth * imageScale).toInt()
                                    policyIconH = (drawable.intrinsicHeight * imageScale).toInt()
                                }

                                // If the drawable cannot be loaded, this block is skipped and the
                                // icon keeps its layout image at the default square size.
                                it.setImageDrawable(drawable)
                            }
                        } else {
                            // Fallback when no valid downloaded image exists: the embedded icon is
                            // scaled to the default square.
                            val policyIconBitmap = GlossomAdsUtils.decodeBase64("iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAL90lEQVR4AbVZBVRcSdPtz2Xdd+PuLkRxIkjcBYisu7tr3D24hfBj6x53wbLEE2zCMMjgMsLcv+4H6cNGyGqfcx8v3dW37uuuapmoX1IA/FXwN4EiQkN3/ttoLHIrLja/UVJamlBaWppqNpeWlJSY6wm+s45ttKFt6M6d/xYoglyNnOpGuKHBsWPH/iFQxLlzOT2KikqWlZjNF0rLKlBsrsaZC4XYe/gCEr9KQ0T8YRB8Zx3baENb9jFJX3IIFKG5m8F1G/iFjVCnT+e2MJmKNsnIWMsq6rDn0HksWr/DMfHJeNs/xkdalXuYXeBQnmEg+M66v0sbbWjLPuxLDnKRU6D9/NoR1NOZYzAGlJSUmkke/0UKpj2dYFWjw+1qbISjx/RojAjYBrd5sXCbfwWkjm20oS37sC85yEXOHIMpQKAI7fMKNCvuUn5RkMVaj4PHL2LOC0lW5RLm6Dw1Gs6BsXBtFDBk7jY4XQdsow1t2Yd9yUEucpKbPgSKoO9mBcaJgUBJ+YvRVPKVxQZExh+xqTER9naTo+AuIzMyIJaOfxPYlxzkIie56YO+6FOgNVyGfmkaB/nSoaq2Hos27rAo1zAHiV1kFJzmaGe/GeQgFznJvVh80Bd9ChRBLVeOoK7MkyGvs6FB3Mgwh8eC7Rjmr6fsDwG5yEluNTIU9EWf9C24SqBO9xxDsX+NxYEITqtbgzgS/pmgD/qiT/q+mGMKEGhNWm2KpL2xuMy871iWxEe4ncEtX9mELAZDBcP8G8B/E1c5ZZ22E8zVYH+2yTQTl+0aEkmNDbfTt0k0UItAUZvOHEOBeVNRuRWzn0+ytpcgdg7UMddANicaTrMi0GdqGPpPD8eQ2ZFSH32FSNrFYPDsKPSbHi62oegzJUQQzL8YMD0Uw2dHwDUgCi4B0eyPwWLPmOwgPumbGqhFoKiND5V5ztjDWFRui/08Dco1tN59/nYtjk6dxOGgGWHoNG4j+k9aj57j16P7hC0UfIXIBnEDRUj/yZvQZ/xa9PZbRaCX4AGvFVD9l0J1FDivxYjZ4RjpL9yzo5nd9O2ghoLiCis1CZTiw2AqW2Yqs2Pq04nWrlOjMKLJUkIBznMjofqtwLc/psi2VYkCkxlvL0oQJ+vgHBCtp2u4TGn3KWEYHRiMs+cNKCouQ76xWCM7x4j0E+fx5bdH8PpHEnu9FuNfozYIf4SEQDToe6os5tRCTQKluPHnF1Vc+OFAFrjac2qbTtkI/2i089sC38CNqK6uxeVy+NgpqA6L4CLk/AjaU2CnCcHwCdyMqqoaNFfq6+txIvMiZj++VTJ5NUWKrxjREGanFmriAUNlGUvdjOY6fLBup0MC1cF4EGc69twkXlTnpYiO2wkWu90OFgqY9ehmPOC9CcPl653kYxoEBmGs/wbZysrAUlxciu0JO5D42V589+MxikJtbZ0WWlFRhSdfjYByXQvP+dGSoGEOaqEmalOGwuo38opsGP9Egq1n496qA54jMzMUasRSXMy6BBabzQa7fD1LXOIeqDaL4RYYJbEXrQV6U6C5HCxZ2Zeg1PNQ934A1f4TmdaP8eCzQTh5OluLzDOYcJfHcgyeHoLe0yNBLXnFNlCbMhRXJ6SdLcOtcvIYTnFNRo+ZpoavwTuL4sApYdl3IBU5uUaw5OQV4Fa3ZRgwLRhD51BgtBZobhRI294+y+A8Kxiu/uFwnhMmnKugur8v4vO1yKCI70T8CnjMi8Et4yOsaWdLKTBBGYpqUr87kAvlEWp3bbKdMa5c/COhWnyC/Yd+0kSPP78OX393ECwOhwPvLfk/qMGr5GOiwEDvNP5qgS09l2HgtBAM4WowKwqjF0RJ/C7G8nVJmjct4zxUjyXwnCdt7iF2aqI2lWuqLon5/CcKdLjq5YXxFI22vpvhG7ABZeWVYCkwFUPd+RI+WBKjiQ8clr73fyyjEyGjGCUCt14lsJXXci49HOWGxVnsWnpvBGO4sqoaLIZLhejsvQoj5oSLlhAHNVGbyjHV1G/dfhzKKxSu82MZ7A3JEcivXIqI2B1aTNJnEnPqMahur+tpLpcgn7xwI9r4boKzrGkdmxM4tzHb5W/HcVvgPXedtjMVmjF08tqGmB8VAmqiNpVdUFu/5X8CwxyXBTI5hs0Kgxq0GOcuGMBisVrx4ZJITF+wAl5TP8YPOw5r4cxw1XEJPAIj0YGOmx9BERiFVj6bMPWhjcximvFciB6+q2SnCedgOagpu0AEyqMk6vNMKM/QegrUySEr/esfxurk4PLC5aGuzoJagfyVuoa2bBFxs+tSDJkRjM7jKXD9zwS28GQihcCpMQY9GGdOK/Du4u1gHLP8dPIiVN/GGPQMqY+WKaY2lV1oSf16fx4FMkmgk6PdIuzZn6GTofniADNdDV2FPpO2YOzcnwvs5bMczrND4C4j7BYQgd4TN0Op15GSdlYzxCZI+HRaitELYxiDdmqiNpVlqks4eroCd0lqc5lhcnCafCQ5eBtjKS2twKoNiVi6JlEyLxkrN3wqiRKLz77cpx0w09UDH6HfpI0icN0V6+ArUF0WQXVdCtXyE9zmsghff3+EH675PWauQxfZ350DYnDXhAgrNVGbOptf++Z5E+Ani2OPaVHwmh8jybEMYTE/auc796Q2LLaDl8s0rIAauBLqro/l3x+gSHYKFma6X+B6qBEr4BewXgSW6cxfujoOqzd9itDo7/HdjmPcl9mkQ+eTlYlQ/VfICEehx7RIjBMt1HS+wPKGOpVX6XaxsB5vr9nt+IePJAq3tqErZefI19P7hsSicluD0fOjwHYXydaxCyKh2izCjt2p2llM/G4o9QEmLtgIZveNirGgRNbReKgByzFSlpeRMnp/9Q5zUAs1ncqqdFM8LJwzWi58sTcPt/uF2+/0DcaL7yXozf7MuTwo15UYJFnIIGcSDZY45TFJuW7AS+9tB235IafO5MoIroR34BZw2bDZ7KipqQOTqrqmFgyZPFnvjhw/jS1h36K7zyqoIavkoBCOwZI8IwO3cS+2f7HXAGoKDc36t5KHOmWoW3ahGJj0VKK19fhQTHgkCg+/vA0PvRgFvwUh6D4xqPGAqs99DYfNmRLwkhRzngoHbRe+KKdmyeSBU7ci4JlILHw+HPOfCQHh/0QQGNftRkt4tJd47L4cvScHgQnJMyTPAN0lxKiBWs7k1y0TKMXHocySHqeNVltIMneU4HonEfOfsVtxm/cWdJscwh3imqdn1jnNikSrcUG4VWzv9g3CQBE9SNDCT+rGbMZtYzbi1tEbcffYTdxluNxQlGwE0eDWSA5+uOxi3OIcocmZOFNgs1KTQOl7aGZu3abzRcD055Kt3aZEymWGV0NueRTS/P2Dds4C/uWRn+C7hnAQ5OJu0vRO4sT+vNSLT/qmBmoRKGrTl6Z9p4tanLpkN3910AjlHWbnkjOU100trBnQEe2ugNMVuNZFiz54gqfPrw8WgBr2pRS1EChqa7x24h8ClXKx1j+3ElgXm2bjhu02/8+/dtIHfdEnfVODQGviC6FHMi27LiivGnh77X6Lcg0CCYb+CRd3cpKbPuiLPulbcO1fFt6VSoEiMnJtX10saxDJr+MUME7+qJ8+yDVcOMlNH/RFnwJFNNXCh0ZcHP4mUFL+ki4dcqqAtbEZtr9JfHSRIGamkfi3imNfcpCLnOTOqQToiz4FWsNl8NEU+iJPpGRbg7IqgM8OFGLac59aZQlycDvkCDjPi9Vina4FLYq228E+7Kvcgx3k+lw4s8oZc9YggSJu9PObRtOvOHrR6n/C4DCfLAS2JJ3GxKeSrGpsqP1W2RZ7T5djvn+DAJcrwLrh0kYb2rIP+5KDXOQ8fL42QKCIpj6bG0ENxoFeglKqW6Tk2jelX4ItU8jjdxfgtdX7HL6PJ9payclDeYXYBQ41OgQE31nHNtrQln0yTQA5yPWdLCUCRR865q4BPpqDTndiT2Zlj5Tc+mXpBlw4YQTSLgE7My2I32PCluSzWBWTAYLvrGMbbWjLPuxLDoEiNHcz4OOG4Fc2/eWTm/jRLJtbSi7eFMcJ6flIlZEpSTOgnuA769hGG9qyj0ARcb/ivyH+H6dai8N+kbnMAAAAAElFTkSuQmCC")
                            policyIconBitmap?.also { source ->
                                val bitmap = Bitmap.createScaledBitmap(
                                    source,
                                    optoutIconSize,
                                    optoutIconSize,
                                    true
                                )
                                it.setImageBitmap(bitmap)
                            }

                            policyIconW = optoutIconSize
                            policyIconH = optoutIconSize
                        }

                        // Built only after the final width and height are known. Replacing
                        // layoutParams discards the layout's own placement, so the icon is pinned
                        // bottom-start with 16 dp margins.
                        val policyIconParams =
                            RelativeLayout.LayoutParams(policyIconW, policyIconH)
                        policyIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        policyIconParams.marginStart =
                            GlossomAdsUtils.convertDpToPixel(activity, 16).toInt()
                        policyIconParams.bottomMargin =
                            GlossomAdsUtils.convertDpToPixel(activity, 16).toInt()
                        it.layoutParams = policyIconParams

                        it.setOnClickListener(IndexedClickListener(5))
                    }
                }

                // Same fully rounded white background as the close button.
                countdownLayout?.background = GradientDrawable().also {
                    it.cornerRadius = 1000f
                    it.setColor(Color.parseColor("#FFFFFF"))
                }

                val rtbVideo = sAdNetworkWorker?.rtbContent?.video
                videoDuration = rtbVideo?.getDuration() ?: 5
                countdownText?.text = videoDuration.toString()
                countdownLayout?.visibility = View.VISIBLE
                // Built once here but not posted; resumePlayback posts it after one second, so it
                // never runs before the first seek completes.
                countdownRunnable = g_2(
                    activity,
                    rtbVideo,
                    videoDuration,
                    5
                )

                // 再生イベント送信
                // 一定間隔ごとに送信
                playedEventInterval = sAdNetworkWorker?.playedEventInterval ?: 0
                if (playedEventInterval > 0) {
                    // Both times start equal, so the first resume sees a progress of 0 and waits a
                    // full interval before the runnable runs.
                    playStartTime = System.currentTimeMillis()
                    lastPlayedTime = System.currentTimeMillis()

                    playedIntervalRunnable = RtbPlaybackRunnable(activity, 0)
                    // One interval event, with index 0, goes out at setup, before playback starts.
                    sAdNetworkWorker?.sendPlayedIntervalEvent(0)
                }

                // 音声アイコンの設定
                val soundIconSize = GlossomAdsUtils.convertDpToPixel(activity, 28).toInt()
                // This local bitmap shadows the soundOn field, which keeps the mute status read
                // above.
                // The embedded sound-on icon was damaged (its Base64 text cannot be decoded): a plain green
                // placeholder stands in for it.
                val soundOn = GlossomAdsUtils.decodeBase64("iVBORw0KGgoAAAANSUhEUgAAABQAAAAUCAIAAAAC64paAAAAGklEQVR42mPQ2+FDNmIY1TyqeVTzqOaB1QwAYOHeMOeGz2QAAAAASUVORK5CYII=")
                if (soundOn != null) {
                    soundOnBitmap = Bitmap.createScaledBitmap(
                        soundOn, soundIconSize, soundIconSize, true)
                }

                // The embedded sound-off icon was damaged too (its image data fails its checksum): a plain red
                // placeholder stands in for it.
                val soundOff = GlossomAdsUtils.decodeBase64("iVBORw0KGgoAAAANSUhEUgAAABQAAAAUCAIAAAAC64paAAAAGklEQVR42mM4pqFBNmIY1TyqeVTzqOaB1QwAQRiycNFIX00AAAAASUVORK5CYII=")
                soundOff?.also {
                    val soundOffResize = Bitmap.createScaledBitmap(
                        it, soundIconSize, soundIconSize, true)

                    soundOffBitmap = soundOffResize
                }

                // The icon gets its image only when startPlayback calls setSoundOn, so until then
                // it shows whatever the layout gives it.
                soundIcon?.let {
                    it.visibility = View.VISIBLE
                    it.setOnClickListener(RtbAdClickListener(activity, 0))
                }

                // The end card is configured only when it has content; its click callback sends
                // CLICK_ENDCARD tracking through the worker.
                if (isEmptyEndCard.not()) {
                    endCardView?.let { view ->
                        sAdNetworkWorker?.rtbContent?.also { content ->
                            view.setup(
                                content.endCard,
                                { sAdNetworkWorker?.sendTracking(RtbTrackingEventType.CLICK_ENDCARD) },
                                androidx.window.core.a_2(content, 6)
                            )
                        }
                    }
                }

                // Leaving here skips the failure path below.
                return
            }
        }

        // Reached when the worker, its video path or the video file is missing.
        sAdNetworkWorker?.failedPlaying("content setup failure")
        closeAd()
    }

    override fun onPause() {
        super.onPause()
        if (infoDialog?.isShowing == true) {
            return
        }
        // Saves the position and stops the runnables; it does nothing before the first seek or
        // after completion.
        pausePlayback()
    }

    override fun onResume() {
        super.onResume()
        if (infoDialog?.isShowing == true) {
            return
        }
        // fromLifeCycle true makes resumePlayback also send RESUME tracking, which seek-driven
        // resumes do not send.
        resumePlayback(true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val orientation = newConfig.orientation
        // Posts the same delayed playback runnable that is used when the player starts; with a
        // null handler nothing is posted.
        handler?.postDelayed(RtbPlaybackRunnable(this, 1), 100)
    }

    /**
     * 広告を閉じてアクティビティを終了する
     */
    internal fun closeAd() {
        // Set before finish so that the later onDestroy skips its duplicate adClose and release.
        isClosed = true
        sAdNetworkWorker?.adClose()
        CytazoSdk.releaseAdPlaying()
        finish()
    }

    override fun onPrepared(mediaPlayer: MediaPlayer?) {
        // Seeks to the saved position (0 on the first prepare). The seek then fires
        // onSeekComplete, which calls resumePlayback; because start has already run below,
        // resumePlayback finds the player playing and only schedules the runnables.
        this.mediaPlayer?.seekTo(pausedPosition)

        if (this.mediaPlayer?.isPlaying == false) {
            handler?.postDelayed(RtbPlaybackRunnable(this, 1), 100)
            this.mediaPlayer?.start()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is handled without calling super.onKeyDown, so the activity's default back handling
        // is not started from this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // [戻る]はイベントを返さない
            return false
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onSeekComplete(mp: MediaPlayer?) {
        // Runs after every seek, so the worker is told startPlaying again each time the player is
        // re-prepared, such as after the surface returns.
        sAdNetworkWorker?.startPlaying()
        isSeekCompleted = true
        // false: a seek-driven resume sends no RESUME tracking.
        resumePlayback(false)
    }

    /**
     * Steps in order: cancel both runnables, mark the ad completed so pause and resume become
     * no-ops, swap the controls for the close button and end card, release the player, then report
     * to the worker.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        // 動画広告が終了すれば閉じれる
        countdownRunnable?.also {
            handler?.removeCallbacks(it)
        }
        playedIntervalRunnable?.also {
            handler?.removeCallbacks(it)
        }
        isCompleted = true

        soundIcon?.visibility = View.GONE
        countdownLayout?.visibility = View.GONE
        closeButtonLayout?.visibility = View.VISIBLE
        if (!isEmptyEndCard) {
            endCardView?.visibility = View.VISIBLE
            endCardView?.isClickEnabled = true
        }
        skipIcon?.visibility = View.GONE

        // With an end card, the player is freed and releaseAll hides the TextureView; without one,
        // releasePlayer keeps the player so the last frame stays visible.
        releasePlayer(true, isEmptyEndCard)

        sAdNetworkWorker?.sendDisplayedCloseButtonEvent()
        sAdNetworkWorker?.finishPlaying()

        infoDialog = null
    }

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        // Only the extra code is sent as text, alongside the what code.
        sAdNetworkWorker?.failedPlaying(what, extra.toString())
        closeAd()

        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and the completion UI never appears.
        return true
    }

    override fun onDestroy() {
        super.onDestroy()

        // closeAd already reported the close, so only a destroy that did not go through closeAd
        // reaches the calls below.
        if (isClosed) {
            // 既に閉じている状態のため、何もしない
            return
        }
        sAdNetworkWorker?.adClose()
        CytazoSdk.releaseAdPlaying()
    }

    /**
     * 各再生状態の時間などを管理する
     */
    internal fun resumePlayback(fromLifeCycle: Boolean) {
        if (!isCompleted && isSeekCompleted) {
            countdownRunnable?.also {
                handler?.removeCallbacks(it)
            }

            playedIntervalRunnable?.also {
                handler?.removeCallbacks(it)
            }

            if (!isCompleted) {
                countdownRunnable?.also {
                    handler?.postDelayed(it, 1000)
                }
            }

            if (playedEventInterval > 0) {
                // Example: an interval of 10 s gives 10000 ms. If lastPlayedTime minus
                // playStartTime is 4000 ms, the runnable is posted after 6000 ms; at 12000 ms of
                // progress it is posted with no delay.
                if (lastPlayedTime > 0) {
                    playedIntervalRunnable?.also {
                        val progressTime = lastPlayedTime - playStartTime
                        val delayTime = playedEventInterval * 1000L

                        val delayStartTime = if (progressTime < delayTime) {
                            delayTime - progressTime
                        } else {
                            0L
                        }
                        handler?.postDelayed(it, delayStartTime)
                    }
                }
            }

            // 再生する
            if (mediaPlayer != null) {
                if (mediaPlayer?.isPlaying == false) {
                    handler?.postDelayed(RtbPlaybackRunnable(this, 1), 100)
                    mediaPlayer?.start()
                }
            } else {
                // MediaPlayerがnullの場合、再生を開始する
                startPlayback()
            }

            // Paired with the false state sent by pausePlayback.
            sAdNetworkWorker?.sendApplicationStateEvent(true)

            if (fromLifeCycle) {
                sAdNetworkWorker?.sendTracking(RtbTrackingEventType.RESUME)
            }
        }
    }

    /**
     * Handle sound on/off.
     */
    internal fun setSoundOn(soundOn: Boolean, withTrackEvent: Boolean) {
        if (soundOn) {
            // 音声アイコンの設定
            soundIcon?.setImageBitmap(soundOnBitmap)

            // 音声のON / OFF設定
            mediaPlayer?.setVolume(0.5f, 0.5f)
        } else {
            // 音声アイコンの設定
            soundIcon?.setImageBitmap(soundOffBitmap)

            // 音声のON / OFF設定
            mediaPlayer?.setVolume(0.0f, 0.0f)
        }

        // 音声ON / OFFのイベント送信
        if (withTrackEvent) {
            val trackEvent = if (soundOn) {
                RtbTrackingEventType.UN_MUTE // 音声ON
            } else {
                RtbTrackingEventType.MUTE // 音声OFF
            }

            sAdNetworkWorker?.sendTracking(trackEvent)
        }

        // Stored last, so the next startPlayback applies the same state to a new player.
        this.soundOn = soundOn
    }

    /**
     * 広告再生一時停止
     */
    internal fun pausePlayback() {
        // The position is saved only while the player is actually playing, so a second pause keeps
        // the earlier value; PAUSE tracking is still sent on every gated call.
        if (!isCompleted && isSeekCompleted) {
            countdownRunnable?.also {
                handler?.removeCallbacks(it)
            }
            playedIntervalRunnable?.also {
                handler?.removeCallbacks(it)
            }

            if (mediaPlayer?.isPlaying == true) {
                mediaPlayer?.pause()

                pausedPosition = mediaPlayer?.currentPosition ?: 0
            }

            sAdNetworkWorker?.sendApplicationStateEvent(false)
            sAdNetworkWorker?.sendTracking(RtbTrackingEventType.PAUSE)
        }
    }

    /**
     * Cancels and drops both runnables and the handler, then frees the player even when there is
     * no end card, because releaseAll is true and isEmptyEndCard is passed as false. Any exception
     * is swallowed so teardown finishes quietly.
     */
    fun destroyAd() {
        try {
            countdownRunnable?.also {
                handler?.removeCallbacks(it)
            }
            playedIntervalRunnable?.also {
                handler?.removeCallbacks(it)
            }

            handler = null
            countdownRunnable = null
            playedIntervalRunnable = null

            // Drawing cache methods are deprecated from API 28, so this runs only on older
            // versions.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P /* 28 */) {
                textureView?.destroyDrawingCache()
            }

            releasePlayer(true, false)

            surfaceTexture = null
            soundOnBitmap = null
            soundOffBitmap = null
        } catch (e: Exception) {
            // noop
        }
    }

    /**
     * The parameter shadows the field of the same name: callers pass the field to follow the
     * end-card rule, or false to force the release.
     */
    private fun releasePlayer(releaseAll: Boolean, isEmptyEndCard: Boolean) {
        // エンドカードが無い場合は最後のフレームを残すため解放しない
        if (!isEmptyEndCard) {
            mediaPlayer?.also {
                // The player is reset before release and then nulled, so later startPlayback calls
                // build a fresh instance.
                it.reset()
                it.release()
            }
            mediaPlayer = null

            if (releaseAll) {
                textureView?.visibility = View.GONE
            }
        }
    }

    private fun startPlayback() {
        // Start a playback of the video ad if the TextureView is available, or reset the MediaPlayer if it already exists.
        if (textureView?.isAvailable == true) {
            textureView?.visibility = View.VISIBLE
            // Creates a MediaPlayer instance with the Surface inside the TextureView and the video file path.
            var fileInputStream: FileInputStream? = null

            try {
                val surface = Surface(surfaceTexture)
                if (mediaPlayer != null) {
                    // Reset returns an existing player to its idle state, so a new data source can
                    // be set; listeners attached when it was created stay in place.
                    mediaPlayer?.reset()
                } else {
                    mediaPlayer = MediaPlayer().apply {
                        setOnPreparedListener(this@CytazoRTBAd)
                        setOnCompletionListener(this@CytazoRTBAd)
                        setOnSeekCompleteListener(this@CytazoRTBAd)
                        setOnErrorListener(this@CytazoRTBAd)
                        setScreenOnWhilePlaying(true)
                    }
                }

                // Applies the stored sound state to the player and icon without sending tracking.
                setSoundOn(soundOn, false)

                mediaPlayer?.apply {

                    // Audio attributes are used from API 26; older versions set the stream type
                    // instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O /* 26 */) {
                        setAudioAttributes(
                            AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build()
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        setAudioStreamType(AudioManager.STREAM_MUSIC)
                    }

                    // The file is opened and passed to the player by descriptor. MediaPlayer takes
                    // its own copy of the descriptor inside setDataSource, so the finally block
                    // can close the stream right after prepareAsync.
                    fileInputStream = FileInputStream(videoPath)
                    setDataSource((fileInputStream as FileInputStream).fd)

                    setSurface(surface)
                    // Preparation runs asynchronously and ends in onPrepared, which starts
                    // playback.
                    prepareAsync()
                }
            } catch (e: Exception) {
                // Any failure while building, configuring or preparing the player reports the
                // exception text and closes the ad.
                sAdNetworkWorker?.failedPlaying(e.toString())
                closeAd()
            } finally {
                try {
                    fileInputStream?.close()
                } catch (e: Exception) {
                    // noop
                }
            }
        }
    }
}
