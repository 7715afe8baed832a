// Stand-in for the YouTube Android Player API (not served by any registry): the view that hosts a
// player. Once the view is attached to a window, initialize() hands over a player; the player takes
// loadVideo/play/pause, shows the video id and its state as text, and reports each change to its
// listeners on the main thread. Style and fullscreen are accepted and not drawn; there is no video
// decoding: a well-formed id loads and plays, anything else reports an error. Written from the
// project's callers only.
package com.google.android.youtube.player

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

class YouTubePlayerView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), YouTubePlayer.Provider {
    private val handler = Handler(Looper.getMainLooper())
    private val screen = TextView(context).apply { gravity = Gravity.CENTER; setTextColor(Color.WHITE); setBackgroundColor(Color.BLACK) }

    init {
        addView(screen, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private var pending: (() -> Unit)? = null

    // The player starts once the view is on screen (attached to a window).
    fun initialize(developerKey: String, listener: YouTubePlayer.OnInitializedListener) {
        pending = {
            if (developerKey.isBlank()) {
                listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_MISSING)
            } else {
                listener.onInitializationSuccess(this, Host(), false)
            }
        }
        if (isAttachedToWindow) start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        start()
    }

    private fun start() {
        val init = pending ?: return
        pending = null
        handler.post(init)
    }

    private inner class Host : YouTubePlayer {
        private var released = false
        private var videoId: String? = null
        private var stateListener: YouTubePlayer.PlayerStateChangeListener? = null
        private var playbackListener: YouTubePlayer.PlaybackEventListener? = null

        override var isPlaying = false
            private set

        private fun checkNotReleased() {
            if (released) throw IllegalStateException("This YouTubePlayer has been released")
        }

        private fun show(state: String) {
            screen.text = "${videoId ?: ""}\n$state"
        }

        override fun setFullscreen(fullscreen: Boolean) {
            checkNotReleased()
        }

        override fun setPlayerStyle(style: YouTubePlayer.PlayerStyle) {
            checkNotReleased()
        }

        override fun setPlayerStateChangeListener(listener: YouTubePlayer.PlayerStateChangeListener) {
            checkNotReleased()
            stateListener = listener
        }

        override fun setPlaybackEventListener(listener: YouTubePlayer.PlaybackEventListener) {
            checkNotReleased()
            playbackListener = listener
        }

        override fun loadVideo(videoId: String?) {
            checkNotReleased()
            this.videoId = videoId
            isPlaying = false
            handler.post {
                if (released) return@post
                stateListener?.onLoading()
                show("loading")
                if (videoId == null || !VIDEO_ID.matches(videoId)) {
                    this.videoId = null
                    show("error")
                    stateListener?.onError(YouTubePlayer.ErrorReason.NOT_PLAYABLE)
                    return@post
                }
                stateListener?.onLoaded(videoId)
                playbackListener?.onBuffering(false)
                isPlaying = true
                show("playing")
                stateListener?.onVideoStarted()
                playbackListener?.onPlaying()
            }
        }

        override fun play() {
            checkNotReleased()
            if (videoId == null || isPlaying) return
            isPlaying = true
            handler.post {
                if (released) return@post
                show("playing")
                playbackListener?.onPlaying()
            }
        }

        override fun pause() {
            checkNotReleased()
            if (!isPlaying) return
            isPlaying = false
            handler.post {
                if (released) return@post
                show("paused")
                playbackListener?.onPaused()
            }
        }

        override fun release() {
            released = true
            isPlaying = false
            stateListener = null
            playbackListener = null
        }
    }

    companion object {
        private val VIDEO_ID = Regex("[A-Za-z0-9_-]+")
    }
}
