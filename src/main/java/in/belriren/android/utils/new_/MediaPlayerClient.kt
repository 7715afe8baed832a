/*
 * Connects the UI process to MediaPlaybackService through a MediaBrowserCompat and forwards
 * play-list and transport commands to it through a MediaControllerCompat. onCreate builds the
 * browser, onResume connects it, and the connection callback creates the controller, attaches it
 * to the activity and sends any list that was queued before connecting. While the controller is
 * null, every transport method does nothing and loadList only queues its bundle. onCreate must run
 * before onResume, or there is no browser to connect.
 */
package `in`.belriren.android.utils.new_

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat

import `in`.belriren.android.utils.player.DAudioPlayer
import `in`.belriren.android.utils.player.DExoPlayer
import `in`.belriren.d.DLog
import `in`.belriren.d.DTelemetry
import `in`.belriren.d.lifecyle.DApplicationLifeCycleObserver
import `in`.belriren.d.player.DAbstructPlayer
import `in`.belriren.d.player.DPlayItem
import `in`.belriren.d.player.DPlayListManager
import `in`.belriren.d.player.PLAYER_TYPE
import `in`.belriren.d.utilities.DAssert

import java.util.ArrayList

object MediaPlayerClient : DApplicationLifeCycleObserver() {
    private var mediaBrowser: MediaBrowserCompat? = null
    private var mMediaControllerCompat: MediaControllerCompat? = null
    /**
     * Holds at most one bundle, so a second loadList before connection replaces the first;
     * onConnected sends it and then clears it.
     */
    private var mPendingList: Bundle? = null
    val supportedPlayerList = hashMapOf<PLAYER_TYPE, DAbstructPlayer>(
            PLAYER_TYPE.AUDIO to DAudioPlayer(),
            PLAYER_TYPE.EXO to DExoPlayer()
    )
    /**
     * Both players are built eagerly when the object is first touched; isPlaying checks below read
     * this manager's state rather than the session's.
     */
    val mUnifiedPlayer = DPlayListManager(supportedPlayerList)
    fun onCreate(context: Context) {
        setContext(context)
        val connectionCallbacks = object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() {
                mMediaControllerCompat = mediaBrowser?.sessionToken?.let {
                    MediaControllerCompat(context, it)
                }
                // onCreate must be given an Activity, since this cast throws for any other
                // Context.
                MediaControllerCompat.setMediaController(context as Activity, mMediaControllerCompat)
                DLog.d(mMediaControllerCompat?.sessionActivity.toString())
                mPendingList?.let { mMediaControllerCompat?.sendCommand("LOAD_PLAY_LIST", it, null) }
                // Cleared even when no controller could be made from a null session token, so that
                // queued list is dropped.
                mPendingList = null
            }

            override fun onConnectionSuspended() {
                DLog.trace()

            }

            override fun onConnectionFailed() {
                DLog.trace()
            }
        }
        MediaPlaybackService.startService(context)
        // Only built here; the connection starts in onResume.
        mediaBrowser = MediaBrowserCompat(
                context,
                ComponentName(context, MediaPlaybackService::class.java),
                connectionCallbacks, null
        )
    }

    fun onResume(context: Context) {
        try {
            // MediaBrowserCompat.connect throws if the browser is not disconnected; the catch logs
            // and reports this instead of crashing.
            mediaBrowser?.connect()
            mUnifiedPlayer.onResume()
            mUnifiedPlayer.reNotify()
        } catch (ex: Exception) {
            DLog.ex(ex)
            DTelemetry.exception(ex)
        }
    }

    fun onPause(context: Context) {
        try {
            mediaBrowser?.disconnect()
            mUnifiedPlayer.onPause()
        } catch (ex: Exception) {
            DLog.ex(ex)
            DTelemetry.exception(ex)
        }
    }


    fun loadList(list: ArrayList<DPlayItem>, idx: Int, playNow: Boolean, player_type: String) {
        // An empty list crashes here rather than being sent or queued.
        DAssert.verifyElseCrash(list.isNotEmpty(), "Trying to load an empty list")
        val bundle = Bundle()
        bundle.putParcelableArrayList("list", list)
        bundle.putInt("index", idx)
        bundle.putBoolean("playNow", playNow)
        bundle.putString("player_type", player_type)
        // Before onConnected has run, the controller is null and the list waits for it; the
        // bundle keys must match what the service reads for LOAD_PLAY_LIST.
        if (mMediaControllerCompat == null) mPendingList = bundle
        mMediaControllerCompat?.sendCommand("LOAD_PLAY_LIST", bundle, null)
    }

    fun playNext() {
        mMediaControllerCompat?.transportControls?.skipToNext()
    }

    fun playPrev() {
        mMediaControllerCompat?.transportControls?.skipToPrevious()
    }

    fun pause() {
        // Nothing is sent unless the local player reports it is playing.
        if(mUnifiedPlayer.isPlaying) mMediaControllerCompat?.transportControls?.pause()
    }

    fun playOrPause() {
        if (mUnifiedPlayer.isPlaying) {
            mMediaControllerCompat?.transportControls?.pause()
        } else {
            mMediaControllerCompat?.transportControls?.play()
        }
    }

    fun playById(id: String) {
        mMediaControllerCompat?.transportControls?.playFromMediaId(id, null)
    }


    override fun onDestroy() {
        // References are dropped before the observer's own teardown runs.
        mediaBrowser = null
        mMediaControllerCompat = null
        super.onDestroy()
    }

}
