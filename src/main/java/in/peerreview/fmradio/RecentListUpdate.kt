/*
 * Moves an entry to the front of the cached "recent" group and then signals the recent list
 * observer.
 */
package `in`.peerreview.fmradio

import `in`.belriren.d.observer.DObserver

internal class RecentListUpdate(private val entry: NetworkManager.RadioEntry,
                                private val manager: NetworkManager)
    : Function0<Unit> {

    override fun invoke() {
        val recent = manager.mRadioGroupEntryCache.getCache("recent")
                as NetworkManager.RadioGroupEntry?
        recent?.entry?.remove(entry)
        val newRecent = manager.mRadioGroupEntryCache.getCache("recent")
                as NetworkManager.RadioGroupEntry?
        newRecent?.entry?.add(0, entry)
        manager.mRecentListObserver.set()
    }
}
