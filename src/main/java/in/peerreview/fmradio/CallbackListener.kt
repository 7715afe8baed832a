/*
 * Turns playback callbacks into reports on the NetworkManager, each made on the UI thread.
 * Payloads without an id are dropped, and states other than loading, play and error are ignored.
 */
package `in`.peerreview.fmradio

import `in`.belriren.d.DThread
import `in`.peerreview.belriren.youtube.DYoutubePlayManager

internal class CallbackListener(private val manager: NetworkManager)
    : Function1<DYoutubePlayManager.CallbackPayload, Unit> {

    override fun invoke(it: DYoutubePlayManager.CallbackPayload) {
        it.id?.let { id ->
            when (it.state)  {
                // Loading counts a try for the id and then marks it as the manager's current play
                // id.
                DYoutubePlayManager.UIState.LOADING -> DThread.runOnUiThread {
                    manager.reportTry(id)
                    manager.mCurrentPlayId.set(id)
                }
                DYoutubePlayManager.UIState.PLAY -> {
                    DThread.runOnUiThread {
                        manager.reportSuccess(id)
                    }
                }
                DYoutubePlayManager.UIState.ERROR -> DThread.runOnUiThread {
                    manager.reportError(id, it.error)
                }
                else -> {}
            }
        }
    }
}
