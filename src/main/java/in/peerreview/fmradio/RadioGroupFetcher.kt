/*
 * Fetches the channel list for a group key from a remote URL, builds a group entry from it and
 * hands that entry to the success callback. The fetched list is processed by the manager on a
 * background thread. Afterwards, the success callback and the main list observer run on the UI
 * thread. Fetch failures and empty lists go to the error callback instead, so each fetch ends in
 * exactly one of the two callbacks.
 */
package `in`.peerreview.fmradio

import `in`.belriren.d.DLog
import `in`.belriren.d.DSimpleStore
import `in`.belriren.d.DThread

internal class RadioGroupFetcher(private val manager: NetworkManager) :
        Function7<String, Function1<NetworkManager.RadioGroupEntry, Unit>,
                Function1<NetworkManager.RadioGroupEntry, Unit>,
                Function1<String, Unit>, Boolean, Boolean,
                NetworkManager.RadioGroupEntry?,
                Unit> {

    override fun invoke(key: String,
                        onBeforeProcess: ((NetworkManager.RadioGroupEntry) -> Unit),
                        onSuccess: ((NetworkManager.RadioGroupEntry) -> Unit),
                        onError: ((String) -> Unit),
                        forceFetch: Boolean,
                        isRetry: Boolean,
                        item: NetworkManager.RadioGroupEntry?) {
        // The manager derives the URL from the key, and the URL is logged before the request.
        val fetchUrl = manager.getDateFetchUrl(key)
        DLog.d("Fetch URL: ${fetchUrl}")
        DSimpleStore<NetworkManager.RadioEntry>().fetchRemoteList(fetchUrl, NetworkManager.RadioEntry::class.java,
                {
                    val list = it
                    DThread.runOnBackground {
                        // An empty result is reported as an error, so the caller always gets a
                        // callback.
                        if (list.isEmpty()) {
                            onError("No channel found")
                            return@runOnBackground
                        }
                        // processItems turns the raw entries into the group entry for this key,
                        // off the UI thread.
                        val entry = manager.processItems(key, list as ArrayList<NetworkManager.RadioEntry>)
                        DThread.runOnUiThread {
                            // Success is delivered first, and then the main list observer is set,
                            // both on the UI thread.
                            onSuccess(entry)
                            manager.mMainListObserver.set()
                        }
                    }
                }, {
            // Fetch errors pass their message to the error callback unchanged.
            return@fetchRemoteList onError(it)
        })
    }
}
