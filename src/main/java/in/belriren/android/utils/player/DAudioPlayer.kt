/*
 * Plays a URL through the platform MediaPlayer and reports progress through
 * notifyStateChangeEvent. onCreate builds the player via init. resetAndPlay releases any existing
 * player, builds a fresh one, reports BUFFERING and starts asynchronous preparation, after which
 * the prepared listener starts playback and reports PLAY. pause and resume toggle an existing
 * player, report STOP or PLAY, and return false when there is no player or nothing to change. stop
 * releases and nulls the player, so init must run again before playback can resume.
 */
package `in`.belriren.android.utils.player

import android.media.AudioManager
import android.media.MediaPlayer
import android.os.PowerManager

import `in`.belriren.d.DLog
import `in`.belriren.d.DTelemetry
import `in`.belriren.d.component.DApplication
import `in`.belriren.d.player.DAbstructPlayer
import `in`.belriren.d.player.DPlayItem
import `in`.belriren.d.player.DPlayerState

import java.io.IOException

class DAudioPlayer : DAbstructPlayer() {
    private var mMediaPlayer: MediaPlayer? = null
    /**
     * Last URL handed to playInternal, kept so error telemetry can name it.
     */
    private var mUrl: String? = null

    override fun getInternalPlayer(): Any? {
        return mMediaPlayer
    }

    override fun isPlaying(): Boolean {
        return mMediaPlayer?.isPlaying ?: false
    }

    override fun onCreate() {
        super.onCreate()
        init()
    }

    override fun onDestroy() {
        stop()
        super.onDestroy()
    }

    override fun pause(): Boolean {
        DLog.trace()
        mMediaPlayer?.also {
            if (it.isPlaying) {
                it.pause()
                notifyStateChangeEvent(DPlayerState.STOP)
            } else {
                return false
            }
        } ?: run {
            return false
        }
        return true
    }

    override fun stop(): Boolean {
        DLog.d("stop called")
        // Stop, reset and release free the native player, and the reference is then dropped so
        // isPlaying, pause and resume see no player afterwards.
        mMediaPlayer?.apply {
            stop()
            reset()
            release()
        }
        mMediaPlayer = null
        return true
    }

    override fun resume(): Boolean {
        DLog.trace()
        mMediaPlayer?.also {
            if (!it.isPlaying) {
                it.start()
                notifyStateChangeEvent(DPlayerState.PLAY)
            } else {
                return false
            }
        } ?: run {
            return false
        }
        return true
    }

    override fun seekTo(pos: Long) {
        DLog.trace()
    }

    private fun playInternal(url: String) {
        DLog.trace()
        mUrl = url
        mMediaPlayer?.apply {
            try {
                this.setDataSource(url)
                // Preparation runs in the background and ends in the prepared or error listener
                // registered in init.
                prepareAsync()
            } catch (e: Exception) {
                e.printStackTrace()
                DTelemetry.exception(e)
                DLog.d("Not able to play because of:${e.message}")
                notifyStateChangeEvent(DPlayerState.ERROR, "Not able to play this right now.")
                // Releasing here leaves mMediaPlayer null, so the next resetAndPlay builds a fresh
                // player through init.
                this@DAudioPlayer.stop()
                e.printStackTrace()
            }
        } ?: run {
            notifyStateChangeEvent(DPlayerState.ERROR, "Not able to play, please retry.")
            return
        }
    }

    override fun resetAndPlay(item: DPlayItem): Boolean {
        DLog.trace()
        // Tearing down and recreating the player means setDataSource is always called on a player
        // still in its initial idle state.
        stop()
        init()
        notifyStateChangeEvent(DPlayerState.BUFFERING)
        try {
            playInternal(item.url)
        } catch (e: IOException) {
            DTelemetry.exception(e)
            e.printStackTrace()
            return false
        }
        return true
    }

    private fun init() {
        DLog.trace()
        // Does nothing when a player already exists, so a second call keeps the same instance and
        // listeners.
        if (mMediaPlayer == null) {
            DLog.d("init called")
            mMediaPlayer = MediaPlayer()
            // Holds a partial wake lock while playing so the CPU keeps running with the screen
            // off.
            mMediaPlayer!!.setWakeMode(DApplication.appContext, PowerManager.PARTIAL_WAKE_LOCK)
            mMediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mMediaPlayer!!.setScreenOnWhilePlaying(true)
            mMediaPlayer!!.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(player: MediaPlayer) {
                    // Reads the field rather than the callback argument, so if stop has already
                    // nulled it the start is skipped.
                    mMediaPlayer?.also {
                        it.start()
                        notifyStateChangeEvent(DPlayerState.PLAY)
                    } ?: run {
                        return
                    }
                }
            })
            mMediaPlayer!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(player: MediaPlayer) {
                    notifyStateChangeEvent(DPlayerState.STOP)
                }
            })
            mMediaPlayer!!.setOnErrorListener(object : MediaPlayer.OnErrorListener {
                override fun onError(player: MediaPlayer, what: Int, extra: Int): Boolean {
                    notifyStateChangeEvent(DPlayerState.ERROR, "Not able to play this right now.")
                    DTelemetry.action(
                        "TELEMETRY_PLAYER_ERROR",
                        hashMapOf("what" to what, "extra" to extra, "url" to (mUrl ?: "unknown_url"))
                    )
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener and report STOP right after ERROR.
                    return true
                }
            })
        } else {
            DLog.d("skip init as it already exist")
        }
    }

    override fun getCurPlayDuration(): Long {
        return -1
    }

    override fun getCurPlayPosistion(): Long {
        return -1
    }
}
