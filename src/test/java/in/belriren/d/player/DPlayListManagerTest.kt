package `in`.belriren.d.player

import `in`.belriren.d.WidgetsTestApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A player that takes every command, records it and reports PLAY when it starts an item. */
class RecordingPlayer : DAbstructPlayer() {
    val calls = arrayListOf<String>()
    override fun isPlaying() = false
    override fun getInternalPlayer(): Any? = null
    override fun resetAndPlay(item: DPlayItem): Boolean { calls.add("play ${item.id}"); notifyStateChangeEvent(DPlayerState.PLAY); return true }
    override fun resume(): Boolean { calls.add("resume"); return true }
    override fun pause(): Boolean { calls.add("pause"); return true }
    override fun stop(): Boolean = true
    override fun seekTo(posInMilliSec: Long) {}
    override fun getCurPlayDuration() = 0L
    override fun getCurPlayPosistion() = 0L
}

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DPlayListManagerTest {
    @Test
    fun playAfterPauseResumesThePlayer() {
        val player = RecordingPlayer()
        val manager = DPlayListManager(hashMapOf<PLAYER_TYPE, DAbstructPlayer>(PLAYER_TYPE.AUDIO to player))
        manager.load(mutableListOf(DPlayItem("r1", "Radio One", "", "http://radio.example/r1")), 0, true, PLAYER_TYPE.AUDIO)
        manager.pause()
        manager.resume()
        assertEquals(listOf("play r1", "pause", "resume"), player.calls)
    }
}
