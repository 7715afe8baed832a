/*
 * Keeps a playlist and a current index, and routes playback requests to the player in the supplied
 * map that matches the current player type. Commands arrive as direct calls or as local broadcasts
 * whose integer "CMD" extra is matched against DplayerCommand ordinals. Players report back
 * through notifyStateChangeEvent, which updates the shared flags and forwards the state and
 * current item to DCallback observers. onCreate registers the receiver and takes a Wi-Fi lock that
 * onDestroy releases. load must supply a list before next, previous or index-based play can do
 * anything.
 */
package `in`.belriren.d.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Context.AUDIO_SERVICE
import android.content.Context.WIFI_SERVICE
import android.content.Intent
import android.media.AudioManager
import android.media.AudioManager.AUDIOFOCUS_GAIN
import android.media.AudioManager.AUDIOFOCUS_LOSS
import android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
import android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
import android.media.AudioManager.OnAudioFocusChangeListener
import android.net.wifi.WifiManager
import android.net.wifi.WifiManager.WifiLock
import `in`.belriren.d.DCONST.CRASH_EMPTY_LIST
import `in`.belriren.d.DCONST.LAST_PLAY_ITEM_ID
import `in`.belriren.d.DCallback
import `in`.belriren.d.DLocalBroadcast
import `in`.belriren.d.DLog
import `in`.belriren.d.DPreferences
import `in`.belriren.d.DTelemetry
import `in`.belriren.d.component.DApplication.Companion.appContext
import `in`.belriren.d.safeGet
import `in`.belriren.d.utilities.DAssert.verifyElseCrash
import java.util.HashMap

/**
 * The map is kept as given, and init points each player's mDPlayListManager back at this instance.
 */
class DPlayListManager constructor(playerMap: HashMap<PLAYER_TYPE, DAbstructPlayer>) :
    DCallback<Pair<DPlayerState, DPlayItem?>>() {
    private val mPlayerMap: HashMap<PLAYER_TYPE, DAbstructPlayer> = playerMap
    /**
     * Picks the map entry getPlayer returns; load replaces it along with the list.
     */
    var mCurrentPlayerType: PLAYER_TYPE = PLAYER_TYPE.AUDIO
    /**
     * Assigned in init, so it is set before onCreate registers it and onDestroy unregisters it.
     */
    lateinit var cb: BroadcastReceiver

    private var mPlayList: List<DPlayItem>
    /**
     * -1 means nothing is selected yet; playNext and playPrev wrap it around the list ends.
     */
    private var mCurIndex: Int
    /**
     * Last state given to notifyStateChangeEvent; notifyCallback sends it with the current item.
     */
    private var mstate: DPlayerState

    var mCurrentPlayItem: DPlayItem?
    var mLastPlaySuccessItem: DPlayItem?
    var mLastIsError = false
    /**
     * Set only after the player's pause returns true, and cleared only after its resume or stop
     * returns true.
     */
    var isPaused = false
    var isPlaying = false
    /**
     * True while the player reports BUFFERING, until it reaches PLAY, STOP or ERROR.
     */
    var isTryPlaying = false
    /**
     * onResume calls this with the saved item id when the list is empty.
     */
    var cbReloadListNeeded: ((String) -> Unit)? = null
    private var mAudioManager: AudioManager? = null
    private lateinit var mWifiLock: WifiLock

    /**
     * Clears the list and flags but leaves mstate and mCurrentPlayerType as they are.
     */
    fun resetState() {
        mPlayList = emptyList()
        mCurIndex = -1
        mCurrentPlayItem = null
        mLastPlaySuccessItem = null
        mLastIsError = false
        isPaused = false
        isPlaying = false
        isTryPlaying = false
    }

    override fun onCreate() {
        DLog.trace()
        super.onCreate()
        val player = getPlayer()
        player?.onCreate()
        DLocalBroadcast.registerLocalReceiver(cb)
        // Null until here; the null checks in onDestroy and notifyStateChangeEvent cover calls
        // made before onCreate.
        mAudioManager = appContext.applicationContext.getSystemService(AUDIO_SERVICE) as AudioManager
        val wm = appContext.applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
        // mWifiLock is lateinit, so onDestroy before onCreate throws
        // UninitializedPropertyAccessException.
        mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock")
        mWifiLock.acquire()
        for (x in mPlayerMap.values) {
            x.onCreate()
        }
    }

    private fun getPlayer(): DAbstructPlayer? {
        return mPlayerMap[mCurrentPlayerType]
    }

    override fun onDestroy() {
        super.onDestroy()
        val player = getPlayer()
        player?.onDestroy()
        DLocalBroadcast.unregisterLocalReceiver(cb)
        resetState()
        // A lock that is no longer held is reported through verifyElseCrash with a false
        // condition.
        if (mWifiLock.isHeld) {
            mWifiLock.release()
        } else {
            verifyElseCrash(false, "Unable to lock wifi")
        }
        if (mAudioManager != null) {
            mAudioManager!!.abandonAudioFocus(afChangeListener)
        }
        for (x in mPlayerMap.values) {
            x.onDestroy()
        }
    }

    override fun onPause() {
        val player = getPlayer()
        player?.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        val player = getPlayer()
        player?.onResume()

        // The list is empty before the first load or after onDestroy's resetState; only then, and
        // only when a saved id exists, is a reload requested.
        if (mPlayList.isEmpty()) {
            val id = DPreferences.getString(appContext, LAST_PLAY_ITEM_ID.name, null)
            if (id != null) {
                DLog.d(" ===== Loading Id: $id")
                cbReloadListNeeded?.let {
                    it(id)
                }
            }
        }
    }


    /**
     * Runs in declaration order, before afChangeListener further down is initialised; nothing here
     * uses it.
     */
    init {
        // Let every player report back to this manager
        for (player in mPlayerMap.values) {
            player.mDPlayListManager = this
        }
        cb = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // A missing extra gives -1, which matches no command and is ignored.
                val cmd = intent.getIntExtra("CMD", -1)
                handleCommand(cmd)
                DLog.trace(cmd.toString())
            }
        }

        startObservationLifeCyler()
        mPlayList = emptyList()
        mCurIndex = -1
        mCurrentPlayItem = null
        mLastPlaySuccessItem = null
        mstate = DPlayerState.BUFFERING
    }

    /**
     * Compares against enum ordinals, so reordering DplayerCommand changes which integer triggers
     * which action.
     */
    private fun handleCommand(cmd: Int) {

        if (cmd == DplayerCommand.PLAY_PAUSE.ordinal) {
            togglePlayPause()
        } else if (cmd == DplayerCommand.PLAY.ordinal) {
            resume()
        } else if (cmd == DplayerCommand.PAUSE.ordinal) {
            pause()
        } else if (cmd == DplayerCommand.NEXT.ordinal) {
            playNext()
        } else if (cmd == DplayerCommand.PREVIOUS.ordinal) {
            playPrev()
        } else if (cmd == DplayerCommand.QUIT.ordinal) {
            stop()
        }
    }

    /**
     * mCurrentPlayItem is kept, so togglePlayPause can restart the same item later.
     */
    fun stop() {
        val player = getPlayer()
        if (player?.stop() == true) {
            isPaused = false
            isPlaying = false
            isTryPlaying = false
        }
    }

    /**
     * Three cases: pause a playing player, resume a paused one, or restart the current item from
     * scratch.
     */
    fun togglePlayPause() {
        DLog.trace()
        val player = getPlayer()
        if (player?.isPlaying() == true) {
            if (getPlayer()?.pause() == true) {
                isPaused = true
            }
        } else if (isPaused) {
            if (getPlayer()?.resume() == true) {
                isPaused = false
            }
        } else if (mCurrentPlayItem != null) {
            // Goes straight to resetAndPlay, so playInternal's same-item check is not applied
            // here.
            getPlayer()?.resetAndPlay(mCurrentPlayItem!!)
        }
    }

    fun resume() {
        DLog.trace()
        if (mCurrentPlayItem == null) {
            return
        }
        // After an error, or when not paused, the item is replayed through playInternal;
        // mLastPlaySuccessItem was cleared by ERROR or STOP, so the replay is not skipped.
        if (mLastIsError) {
            playInternal(mCurrentPlayItem!!, true)
        } else if (isPaused) {
            if (getPlayer()?.resume() == true) {
                isPaused = false
            }
        } else {
            playInternal(mCurrentPlayItem!!, true)
        }
    }

    fun pause() {
        val player = getPlayer()
        if (player?.pause() == true) {
            isPaused = true
        }
    }

    fun seekTo(pos: Long) {
        val player = getPlayer()
        player?.seekTo(pos)
    }

    fun playPrev() {
        verifyElseCrash(mPlayList != null && !mPlayList.isEmpty(), CRASH_EMPTY_LIST.name)
        try {
            // Wraps backward: with 4 items, index 0 becomes -1 and then 3.
            mCurIndex--
            if (mCurIndex < 0) {
                mCurIndex = mPlayList.size - 1
            }
            if (!mPlayList.isEmpty()) {
                play(mCurIndex)
            }
        } catch (e: Exception) {
            DTelemetry.exception(e)
        }
    }

    fun playNext() {
        DLog.trace("Memo:$this")
        verifyElseCrash(mPlayList != null && !mPlayList.isEmpty(), CRASH_EMPTY_LIST.name)
        try {
            // Wraps forward: with 3 items, index 2 becomes 3 and then 0.
            mCurIndex++
            if (mCurIndex >= mPlayList.size) {
                mCurIndex = 0
            }
            if (!mPlayList.isEmpty()) {
                play(mCurIndex)
            }
        } catch (e: Exception) {
            DTelemetry.exception(e)
        }
    }

    /**
     * An index outside the list makes the lookup throw; the exception goes to DTelemetry rather
     * than the caller.
     */
    fun play(index: Int) {
        try {
            mCurIndex = index
            verifyElseCrash(!mPlayList.isEmpty(), CRASH_EMPTY_LIST.name)
            playInternal(mPlayList[mCurIndex], true)
        } catch (e: Exception) {
            DTelemetry.exception(e)
        }
    }

    /**
     * Every caller here passes playNow as true; false would only announce STOP without touching
     * the player.
     */
    private fun playInternal(item: DPlayItem, playNow: Boolean) {
        DLog.d("Play called for id:" + item.id + " " + item.title + " " + item.url)
        // The item that last reached PLAY is not restarted; observers just get PLAY again.
        if (mLastPlaySuccessItem?.id == item.id) {
            DLog.d("Skipped as it is already called")
            notifyStateChangeEvent(DPlayerState.PLAY)
            return
        }

        // Set before resetAndPlay so the player's later BUFFERING and PLAY reports save and record
        // this item.
        mCurrentPlayItem = item
        if (playNow) {
            isPaused = false
            val player = getPlayer()
            player?.resetAndPlay(item)
        } else {
            notifyStateChangeEvent(DPlayerState.STOP)
        }
    }

    fun load(list: MutableList<DPlayItem>, curIndex: Int, playNow: Boolean, player_type: PLAYER_TYPE) {
        DLog.trace("Item loaded: " + list.size)
        verifyElseCrash(!list.isEmpty(), CRASH_EMPTY_LIST.name)

        // notifyCallback only fires when mCurrentPlayItem is non-null, so this ERROR reaches
        // observers only if an item was already current.
        if (list.isEmpty()) {
            notifyStateChangeEvent(
                DPlayerState.ERROR,
                "Not able to load the list. To fix this problem, please upgrade the app"
            )
            return
        }

        // When safeGet yields null, the list, index and player type stay unchanged.
        val item = list.safeGet(curIndex)
        if (item != null) {
            // Reloading the item that is already playing keeps the old list and player type.
            if (item.id == mCurrentPlayItem?.id && isPlaying) {
                DLog.d("skip playing same one")
                return
            }

            mPlayList = list
            mCurIndex = curIndex
            mCurrentPlayItem = mPlayList[mCurIndex]
            mCurrentPlayerType = player_type

            // Every player is stopped, not just the outgoing type, before the new one starts.
            for (x in mPlayerMap.values) {
                x.stop()
            }

            if (playNow) {
                play(mCurIndex)
            } else {
                notifyStateChangeEvent(DPlayerState.STOP)
            }
        }
    }

    /**
     * Players call this through mDPlayListManager; audio focus is abandoned after every state
     * change.
     */
    fun notifyStateChangeEvent(state: DPlayerState, error: String? = null) {
        DLog.trace("State: " + state.name)
        mstate = state
        when (state) {
            DPlayerState.STOP -> {
                isPlaying = false
                isTryPlaying = false
                mLastIsError = false
                mLastPlaySuccessItem = null
            }
            // mLastPlaySuccessItem records the item that reached PLAY; playInternal uses it to skip
            // restarting that item.
            DPlayerState.PLAY -> {
                isPlaying = true
                isTryPlaying = false
                mLastIsError = false
                mLastPlaySuccessItem = mCurrentPlayItem
            }
            DPlayerState.ERROR -> {
                isPlaying = false
                isTryPlaying = false
                mLastIsError = true
                mLastPlaySuccessItem = null
            }
            DPlayerState.BUFFERING -> {
                isPlaying = false
                isTryPlaying = true
                if (mCurrentPlayItem != null) {
                    DLog.d(" ===== Setting Id: " + mCurrentPlayItem!!.id)
                    // Saved on each BUFFERING so onResume can ask for this item's list after the
                    // playlist is cleared.
                    DPreferences.setString(appContext, LAST_PLAY_ITEM_ID.name, mCurrentPlayItem!!.id)
                }
            }
            else -> {}
        }

        notifyCallback()
        if (mAudioManager != null) {
            mAudioManager!!.abandonAudioFocus(afChangeListener)
        }
    }

    /**
     * Sends nothing while mCurrentPlayItem is null, for example after resetState.
     */
    fun notifyCallback() {
        DLog.trace()
        if (mCurrentPlayItem != null) {
            notify(Pair(mstate, mCurrentPlayItem))
        }
    }

    /**
     * Uses the first matching id: for ids [a, b, b], "b" plays index 1.
     */
    fun playRandomId(mediaId: String) {
        val index = mPlayList.indexOfFirst { it.id == mediaId }
        verifyElseCrash(index != -1, "Id not in the play list")
        if (index != -1) play(index)
    }


    /**
     * GAIN resumes the player directly without clearing isPaused; full and transient losses go
     * through pause, which sets isPaused on success; ducking is ignored.
     */
    private val afChangeListener = OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AUDIOFOCUS_GAIN -> {
                getPlayer()?.resume()
            }
            AUDIOFOCUS_LOSS -> pause()
            AUDIOFOCUS_LOSS_TRANSIENT -> pause()
            AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {}
            else -> {}
        }
    }

    /**
     * Looks up the requested type rather than the current one, giving null when the map has no
     * entry.
     */
    fun getInternalPlayer(type: PLAYER_TYPE): Any? {
        return mPlayerMap[type]?.getInternalPlayer()
    }

}
