/*
 * Wraps an ExoPlayer that streams HLS URLs and turns its playback state changes into player state
 * events. onCreate builds the player and attaches mPlayerCallback, and resetAndPlay prepares a new
 * HLS source and sets playWhenReady. pause and resume only flip playWhenReady, and the resulting
 * PLAY, BUFFERING or STOP is reported by the callback rather than by those methods. onDestroy
 * removes the callback, releases the player and clears mInit.
 */
package `in`.belriren.android.utils.player

import android.net.Uri

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import `in`.belriren.d.DLog
import `in`.belriren.d.component.DApplication
import `in`.belriren.d.player.DAbstructPlayer
import `in`.belriren.d.player.DPlayItem
import `in`.belriren.d.player.DPlayerState
import `in`.belriren.d.utilities.DAssert

class DExoPlayer : DAbstructPlayer() {

    override fun getInternalPlayer(): Any? {
        return exoplayer
    }

    var exoplayer: SimpleExoPlayer? = null
    /**
     * Starts true and is cleared in onDestroy, after which the check in resetAndPlay fails.
     */
    private var mInit: Boolean = true
    override fun resetAndPlay(item: DPlayItem): Boolean {
        DAssert.verifyElseCrash(mInit, "EXO is not inited")
        DLog.trace()
        val dataSourceFactory =
            DefaultDataSourceFactory(DApplication.appContext, Util.getUserAgent(DApplication.appContext, "test"))
        // Every item is parsed as an HLS stream, and prepare replaces whatever source the player
        // held before.
        val mediaSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(item.url))
        exoplayer?.prepare(mediaSource)
        exoplayer?.playWhenReady = true
        return true
    }

    override fun pause(): Boolean {
        DLog.trace()

        // Does nothing and returns false unless isPlaying holds, so a paused or ended player is
        // left as it is.
        if (isPlaying()) {
            exoplayer?.playWhenReady = false
            if (exoplayer?.playbackState == Player.STATE_READY) {

            }
            return true
        }
        return false
    }

    override fun isPlaying(): Boolean {
        DLog.trace()
        // Counts buffering as playing: with playWhenReady true and state BUFFERING this returns
        // true. With no player, playWhenReady falls back to false, so the result is false.
        return (exoplayer?.playbackState != Player.STATE_ENDED) && (exoplayer?.playbackState != Player.STATE_IDLE) && (exoplayer?.playWhenReady ?: false)
    }

    override fun stop(): Boolean {
        DLog.trace()
        exoplayer?.stop()
        return true
    }

    override fun resume(): Boolean {
        DLog.trace()
        exoplayer?.playWhenReady = true
        if (exoplayer?.playbackState == Player.STATE_READY) {

        }
        return true
    }

    override fun seekTo(pos: Long) {
        DLog.trace()
        // The position is passed straight to ExoPlayer, which takes milliseconds.
        exoplayer?.seekTo(pos)
    }

    override fun getCurPlayPosistion(): Long {
        DLog.trace()
        return -1
    }

    override fun getCurPlayDuration(): Long {
        DLog.trace()
        return -1
    }

    override fun onCreate() {
        exoplayer = SimpleExoPlayer.Builder(DApplication.appContext).build()
        exoplayer?.addListener(mPlayerCallback)
        super.onCreate()
    }

    override fun onDestroy() {
        exoplayer?.removeListener(mPlayerCallback)
        exoplayer?.release()
        mInit = false
        super.onDestroy()
    }

    var mPlayerCallback: Player.EventListener = object : Player.EventListener {
        override fun onPlayerError(error: ExoPlaybackException) {
            DLog.trace()
            DLog.trace("$error:$error")
            notifyStateChangeEvent(DPlayerState.ERROR)
        }

        override fun onLoadingChanged(isLoading: Boolean) {
            DLog.trace("$isLoading")
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            DLog.trace("$playWhenReady:$playbackState")
            // Example: pause sets playWhenReady false, so any state lands in the last branch and
            // STOP is sent; resume on a ready player sends PLAY, and on a buffering one sends
            // BUFFERING.
            if (playWhenReady && playbackState == Player.STATE_READY) {
                // media actually playing
                notifyStateChangeEvent(DPlayerState.PLAY)
            } else if (playWhenReady) {
                // might be idle (plays after prepare()),
                // buffering (plays when data available)
                // or ended (plays when seek away from end)

                notifyStateChangeEvent(DPlayerState.BUFFERING)
            } else {
                notifyStateChangeEvent(DPlayerState.STOP)
            }

        }
    }

    init {
        startObservationLifeCyler()
    }

}
