/*
 * Maps player state changes to NetworkManager reports on the UI thread, taking each id from the
 * play item in the pair. Play reports success, buffering reports a try and sets the current play
 * id, error reports an error, and other states are ignored.
 */
package `in`.peerreview.fmradio

import `in`.belriren.d.DLog
import `in`.belriren.d.DThread
import `in`.belriren.d.player.DPlayItem
import `in`.belriren.d.player.DPlayerState

internal class PlayerStateListener(private val manager: NetworkManager)
    : Function1<Pair<DPlayerState, DPlayItem?>, Unit> {

    override fun invoke(it: Pair<DPlayerState, DPlayItem?>) {
        DLog.trace()
        when (it.first) {
            DPlayerState.PLAY -> {
                DThread.runOnUiThread {
                    // Each handled state expects the pair to carry a play item.
                    manager.reportSuccess(it.second!!.id)
                }
            }
            DPlayerState.BUFFERING -> {
                DThread.runOnUiThread {
                    manager.reportTry(it.second!!.id)
                    manager.mCurrentPlayId.set(it.second!!.id)
                }
            }
            DPlayerState.ERROR -> DThread.runOnUiThread {
                // No error detail comes with the player state, so a fixed message is reported.
                manager.reportError(it.second!!.id, "unknown error")
            }
            else -> {}
        }
    }
}
