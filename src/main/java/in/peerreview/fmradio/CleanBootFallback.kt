/*
 * Runs when loading from storage fails: it logs the fallback and loads from the network instead,
 * passing the same success and error callbacks through.
 */
package `in`.peerreview.fmradio

import `in`.belriren.d.DLog

internal class CleanBootFallback(private val manager: NetworkManager,
                                 private val onSuccess: () -> Unit,
                                 private val onError: () -> Unit) : (() -> Unit) {
    override fun invoke() {
        DLog.d("Not able to load from storage -- falling back")
        manager.tryLoadFromNetwork({ onSuccess() },
                { onError() })
    }
}
