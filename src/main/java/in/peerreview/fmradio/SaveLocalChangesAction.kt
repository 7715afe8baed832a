/*
 * Saves a copy of every cached radio entry through the application's network manager.
 */
package `in`.peerreview.fmradio

internal object SaveLocalChangesAction : () -> Unit {
    override fun invoke() {
        FMRadioApplication.mNetworkManager.save(ArrayList(FMRadioApplication.mNetworkManager.mRadioEntryCache.getAllCacheEntries().values))
    }
}
