/*
 * Runs a media browser service that keeps playback in the foreground, mirrors the shared player's
 * state into a media session, and sends the session's transport commands back to that player.
 * onCreate calls init, which registers a player callback, builds the session and registers a local
 * broadcast receiver; onDestroy calls cleanup, which undoes all three and clears the isInit guard.
 * Each player state change updates the session metadata and playback state, then replaces the
 * foreground notification under one fixed notification id. A local QUIT broadcast removes the
 * notification and calls stopSelf, which leads to onDestroy.
 */
package `in`.belriren.android.utils.new_

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver

import `in`.belriren.d.DLocalBroadcast
import `in`.belriren.d.DLog
import `in`.belriren.d.DTelemetry
import `in`.belriren.d.DThread
import `in`.belriren.d.player.DPlayItem
import `in`.belriren.d.player.DPlayerState
import `in`.belriren.d.player.DplayerCommand
import `in`.belriren.d.player.PLAYER_TYPE
import `in`.belriren.d.utilities.DAssert

import java.util.concurrent.atomic.AtomicBoolean

class MediaPlaybackService : MediaBrowserServiceCompat()
{
    companion object
    {
        // On API 26 and above the service is started with startForegroundService, which requires a
        // prompt startForeground call; onStartCommand makes that call through
        // showRightNotification.
        fun startService(context: Context)
        {
            val intent = Intent(context, MediaPlaybackService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                context.startForegroundService(intent)
            }
            else
            {
                context.startService(intent)
            }
        }

        // Stopping the service runs onDestroy, which calls cleanup and releases the session.
        fun stopService(context: Context)
        {
            context.stopService(Intent(context, MediaPlaybackService::class.java))
        }
    }


    /**
     * The lateinit field is set in initMediaSessionCompat; the lazy property caches it on first
     * read, so that read must come after init, or the lateinit access throws.
     */
    private lateinit var mutablemMediaSessionCompat: MediaSessionCompat
    internal val mMediaSessionCompat: MediaSessionCompat by lazy {
        mutablemMediaSessionCompat
    }

    /**
     * Guards init so only the first call does work; cleanup resets it to false.
     */
    val isInit = AtomicBoolean(false)


    /**
     * Only a CMD extra equal to the QUIT ordinal has an effect; a missing extra yields -1, which
     * matches no ordinal, so the broadcast is ignored.
     */
    private val dLocalrecv = object : BroadcastReceiver()
    {
        override fun onReceive(context: Context, intent: Intent)
        {
            DLog.trace()
            val cmd = intent.getIntExtra("CMD", -1)
            when (cmd)
            {
                DplayerCommand.QUIT.ordinal -> stopPlayerService()
            }
        }
    }


    /**
     * The pair's play item is discarded; only the state is used, and it is handled inside
     * DThread.runOnUiThread.
     */
    private val playerCb = { (playerState, _): Pair<DPlayerState, DPlayItem?> ->
        DThread.runOnUiThread {

            DLog.d(playerState.name)
            // States other than these four leave the session and the notification unchanged.
            when (playerState)
            {
                DPlayerState.BUFFERING ->
                {
                    // Buffering is reported to the session as playing, while the notification uses
                    // the TRY_PAY type.
                    updatePlaybackState(PlaybackStateCompat.STATE_PLAYING)
                    // stopForeground(false) keeps the current notification up, so the following
                    // startForeground with the same NOTIFICATION_ID replaces it in place instead of
                    // removing and re-adding it.
                    stopForeground(false)
                    startForeground(MediaStyleNotification.NOTIFICATION_ID,
                        MediaStyleNotification.getNotification(baseContext, mMediaSessionCompat, MediaStyleNotification.Type.TRY_PAY))
                }

                DPlayerState.PLAY ->
                {
                    updatePlaybackState(PlaybackStateCompat.STATE_PLAYING)
                    stopForeground(false)
                    startForeground(MediaStyleNotification.NOTIFICATION_ID,
                        MediaStyleNotification.getNotification(baseContext, mMediaSessionCompat, MediaStyleNotification.Type.PLAY))
                }

                // A stop is reported as paused, and the service stays in the foreground with a
                // NOT_PLAY notification instead of leaving it.
                DPlayerState.STOP ->
                {
                    updatePlaybackState(PlaybackStateCompat.STATE_PAUSED)
                    stopForeground(false)
                    startForeground(MediaStyleNotification.NOTIFICATION_ID,
                        MediaStyleNotification.getNotification(baseContext, mMediaSessionCompat, MediaStyleNotification.Type.NOT_PLAY))
                }

                DPlayerState.ERROR ->
                {
                    updatePlaybackState(PlaybackStateCompat.STATE_ERROR)
                    stopForeground(false)
                    startForeground(MediaStyleNotification.NOTIFICATION_ID,
                        MediaStyleNotification.getNotification(baseContext, mMediaSessionCompat, MediaStyleNotification.Type.ERROR))
                }

                else ->
                {
                }
            }
        }

    }


    override fun onCreate()
    {
        DLog.trace()
        super.onCreate()

        // Timing started here is ended in onDestroy under the same key, so it covers the service's
        // lifetime.
        DTelemetry.timeitStart("in.peerreview.fmradio.FMMusicService");

        init()
    }

    override fun onDestroy()
    {
        DLog.trace()
        DTelemetry.timeitEnd("in.peerreview.fmradio.FMMusicService");

        // cleanup runs before super.onDestroy, while the session and receivers still exist.
        cleanup()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int
    {
        DLog.trace()
        // Routes a media-button key event carried by the intent to the session callback; other
        // intents, and the null intent of a sticky restart, are ignored. The notification is then
        // posted on every start command.
        MediaButtonReceiver.handleIntent(mMediaSessionCompat, intent);
        showRightNotification()
        // START_STICKY lets the system recreate the service after it is killed, so intent can be
        // null here.
        return START_STICKY
    }

    /**
     * Checks isPlaying before isPaused: a playing player gets PLAY, a paused one NOT_PLAY, and any
     * other state LOADING.
     */
    private fun showRightNotification()
    {
        when
        {
            MediaPlayerClient.mUnifiedPlayer.isPlaying ->
            {
                startForeground(MediaStyleNotification.NOTIFICATION_ID,
                    MediaStyleNotification.getNotification(this, mMediaSessionCompat, MediaStyleNotification.Type.PLAY))
            }
            MediaPlayerClient.mUnifiedPlayer.isPaused ->
            {
                startForeground(MediaStyleNotification.NOTIFICATION_ID,
                    MediaStyleNotification.getNotification(this, mMediaSessionCompat, MediaStyleNotification.Type.NOT_PLAY))
            }
            else ->
            {
                startForeground(MediaStyleNotification.NOTIFICATION_ID,
                    MediaStyleNotification.getNotification(this, mMediaSessionCompat, MediaStyleNotification.Type.LOADING))

            }
        }
    }


    private fun init()
    {
        // getAndSet returns the previous value, so a second call sees true and returns before
        // registering anything twice.
        if (isInit.getAndSet(true))
        {
            return
        }
        DLog.trace()
        MediaPlayerClient.mUnifiedPlayer.addAppCallback(playerCb)
        initMediaSessionCompat()
        DLocalBroadcast.registerLocalReceiver(dLocalrecv)
    }

    private fun cleanup()
    {
        // Crashes if init never ran; the session accessed below also needs init.
        DAssert.verifyElseCrash(isInit.get(), "You must have an init")
        DLog.trace()
        DLocalBroadcast.unregisterLocalReceiver(dLocalrecv)
        MediaPlayerClient.mUnifiedPlayer.removeAppCallback(playerCb)
        mMediaSessionCompat.release()
        isInit.set(false)

    }

    private fun stopPlayerService()
    {
        DLog.trace()
        // stopForeground(true) removes the foreground notification, and stopSelf then triggers
        // onDestroy and cleanup.
        stopForeground(true)
        MediaStyleNotification.clearAllNotification(this)
        stopSelf()
    }

    private fun initMediaSessionCompat(): MediaSessionCompat
    {

        DLog.trace()
        val mediaSession = MediaSessionCompat(applicationContext, "TEST")
        // The callback is attached and the token published before the session is made active, so
        // controllers that connect through the browser can reach it.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        mediaSession.setCallback(mMediaSessionCompatCallback)
        setSessionToken(mediaSession.getSessionToken())
        mediaSession.setActive(true)
        mutablemMediaSessionCompat = mediaSession
        DLog.markEnd()
        return mediaSession
    }

    /**
     * Metadata comes from the player's current item; with no item every field is null. The
     * subtitle fills album, display subtitle and album artist. Position is always 0 and speed 1,
     * so a STOP arrives as STATE_PAUSED at position 0 with no progress.
     */
    fun updatePlaybackState(state: Int)
    {

        val builder = MediaMetadataCompat.Builder()
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, MediaPlayerClient.mUnifiedPlayer.mCurrentPlayItem?.title)
        builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, MediaPlayerClient.mUnifiedPlayer.mCurrentPlayItem?.subtitle)
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, MediaPlayerClient.mUnifiedPlayer.mCurrentPlayItem?.subtitle)
        builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, MediaPlayerClient.mUnifiedPlayer.mCurrentPlayItem?.subtitle)
        mMediaSessionCompat.setMetadata((builder.build()))

        val playbackStatebuilder = PlaybackStateCompat.Builder()
        playbackStatebuilder.setState(state, 0, 1f)
        mMediaSessionCompat.setPlaybackState((playbackStatebuilder.build()))

    }

    /**
     * Every client gets the same root, whatever its package or hints.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot?
    {
        return BrowserRoot("NOT_IMPLEMENTED", null)
    }


    override fun onLoadChildren(parentMediaId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>)
    {
        // Browsing always returns an empty list.
        result.sendResult(mutableListOf())
    }


    private val mMediaSessionCompatCallback = object : MediaSessionCompat.Callback()
    {
        // For LOAD_PLAY_LIST with a list of 3 items, index missing and player_type missing, this
        // loads at index 0 with playNow false as AUDIO. A null or empty list loads nothing, and a
        // player_type that is not a PLAYER_TYPE name makes valueOf throw.
        override fun onCommand(command: String?, extras: Bundle?, cb: ResultReceiver?)
        {
            when (command)
            {
                "LOAD_PLAY_LIST" ->
                {
                    val playerTypeString = extras?.getString("player_type") ?: "AUDIO"
                    if (extras?.getParcelableArrayList<DPlayItem>("list")?.isEmpty() == false)
                    {
                        MediaPlayerClient.mUnifiedPlayer.load(extras.getParcelableArrayList<DPlayItem>("list"),
                                                              extras.getInt("index"),
                                                              extras.getBoolean("playNow"),
                                                              PLAYER_TYPE.valueOf(playerTypeString))
                    }
                }
            }
        }

        /**
         * Handles a media button event.
         *
         * @param event
         * @return `true` if the event was handled, `false` otherwise.
         */
        override fun onMediaButtonEvent(event: Intent): Boolean
        {
            // Media buttons are handled by RemoteControlReceiver, and its result is returned as
            // the handled flag.
            return RemoteControlReceiver.handleMediaButtonIntent(this@MediaPlaybackService, event)
        }

        /**
         * Override to handle the play request.
         */
        override fun onPlay()
        {
            // Play resumes the current item and does not load a new one.
            MediaPlayerClient.mUnifiedPlayer.resume()
        }

        /**
         * Override to handle the play request.
         */
        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?)
        {
            // A null media id is ignored; any other id goes to playRandomId.
            mediaId?.let { MediaPlayerClient.mUnifiedPlayer.playRandomId(it) }
        }

        /**
         * Override to handle the pause request.
         */
        override fun onPause()
        {
            MediaPlayerClient.mUnifiedPlayer.pause()
        }

        /**
         * Override to handle the skip to next request.
         */
        override fun onSkipToNext()
        {
            MediaPlayerClient.mUnifiedPlayer.playNext()
        }

        /**
         * Override to handle the skip to previous request.
         */
        override fun onSkipToPrevious()
        {
            MediaPlayerClient.mUnifiedPlayer.playPrev()
        }

        override fun onSeekTo(pos: Long)
        {
            // The position is passed to the player unchanged.
            MediaPlayerClient.mUnifiedPlayer.seekTo(pos)
        }
    }
}
