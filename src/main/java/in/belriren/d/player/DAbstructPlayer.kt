/*
 * Base for players that report state changes through an attached DPlayListManager, leaving
 * playback control, seeking and position queries to subclasses.
 */
package `in`.belriren.d.player

import `in`.belriren.d.lifecyle.DApplicationLifeCycleObserver
import `in`.belriren.d.utilities.DAssert

abstract class DAbstructPlayer : DApplicationLifeCycleObserver() {

    var mDPlayListManager: DPlayListManager? = null

    /**
     * If mDPlayListManager is null, crashIfControlIsHere runs and the safe call then skips
     * forwarding.
     */
    fun notifyStateChangeEvent(state: DPlayerState, msg: String = "") {
        if (mDPlayListManager == null) {
            DAssert.crashIfControlIsHere("Not able to propagate the Evnets to UI")
        }
        mDPlayListManager?.notifyStateChangeEvent(state, msg)
    }

    abstract fun isPlaying(): Boolean
    abstract fun getInternalPlayer(): Any?

    abstract fun resetAndPlay(item: DPlayItem) : Boolean
    abstract fun resume() : Boolean
    abstract fun pause() : Boolean
    abstract fun stop() : Boolean
    abstract fun seekTo(posInMilliSec: Long)
    abstract fun getCurPlayDuration() : Long
    abstract fun getCurPlayPosistion() : Long

}
