/*
 * Maps a pending network load to two callbacks: a result with null or empty entries counts as
 * failure, just like an error; anything else counts as success.
 */
package `in`.peerreview.fmradio

import `in`.belriren.d.DPendingExecutor

class TryLoadFromNetworkExecution(private val onError: () -> Unit,
                                  private val onSuccess: () -> Unit)
    : DPendingExecutor.PendingExecution<NetworkManager.RadioGroupEntry>() {

    override fun onSuccessUI(items: NetworkManager.RadioGroupEntry) {
        if (items.entry.isNullOrEmpty()) {
            onError()
        } else {
            onSuccess()
        }
    }

    override fun onErrorUI(msg: String) {
        onError()
    }


}
