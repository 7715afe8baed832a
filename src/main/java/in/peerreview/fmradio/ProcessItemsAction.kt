/*
 * Applies the fetched groups and new entries to the network manager's caches, notifies the main
 * list observer, then saves every cached entry off the UI thread.
 */
package `in`.peerreview.fmradio

import `in`.belriren.d.DThread

internal class ProcessItemsAction(private val networkManager: NetworkManager,
                                  private val cacheMap: LinkedHashMap<String, NetworkManager.RadioGroupEntry>,
                                  private val cacheNewItemList: ArrayList<NetworkManager.RadioEntry>) : () -> Unit {
    override fun invoke() {

        cacheMap.forEach { (code, entry) ->
            if (entry.entry.size > 1) {
                // Live entries first
                entry.entry.sortBy { !(it.is_live == true) }
            }
            networkManager.mRadioGroupEntryCache.updateCache(code, entry)
        }

        cacheNewItemList.forEach { radioEntry ->
            networkManager.mRadioEntryCache.updateCache(radioEntry._id, radioEntry)
        }

        networkManager.mMainListObserver.set()

        DThread.runOnBackground {
            networkManager.save(ArrayList(networkManager.mRadioEntryCache.getAllCacheEntries().values), true)
        }
    }
}
