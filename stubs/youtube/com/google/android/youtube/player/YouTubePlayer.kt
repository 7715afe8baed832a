// Stand-in for the YouTube Android Player API (not served by any registry): the player interface and
// its listeners and enums, only the members the project calls. The player itself is the host in
// YouTubePlayerView.kt.
package com.google.android.youtube.player

interface YouTubePlayer {
    enum class PlayerStyle { DEFAULT, MINIMAL, CHROMELESS }

    enum class ErrorReason { NOT_PLAYABLE }

    interface Provider

    interface OnInitializedListener {
        fun onInitializationSuccess(provider: Provider?, player: YouTubePlayer?, wasRestored: Boolean)
        fun onInitializationFailure(provider: Provider?, result: YouTubeInitializationResult?)
    }

    interface PlayerStateChangeListener {
        fun onLoading()
        fun onLoaded(videoId: String?)
        fun onAdStarted()
        fun onVideoStarted()
        fun onVideoEnded()
        fun onError(reason: ErrorReason?)
    }

    interface PlaybackEventListener {
        fun onPlaying()
        fun onPaused()
        fun onStopped()
        fun onBuffering(isBuffering: Boolean)
        fun onSeekTo(newPositionMillis: Int)
    }

    val isPlaying: Boolean

    fun setFullscreen(fullscreen: Boolean)
    fun setPlayerStyle(style: PlayerStyle)
    fun setPlayerStateChangeListener(listener: PlayerStateChangeListener)
    fun setPlaybackEventListener(listener: PlaybackEventListener)
    fun loadVideo(videoId: String?)
    fun play()
    fun pause()
    fun release()
}
