/*
 * Reduces a list of radio entries to its first entry for the success callback.
 */
package `in`.peerreview.fmradio

internal class FirstEntryCallback(private val onError: (String) -> Unit,
                                  private val onSuccess: (NetworkManager.RadioEntry) -> Unit)
    : Function1<List<NetworkManager.RadioEntry>, Unit> {

    override fun invoke(it: List<NetworkManager.RadioEntry>) {
        // An empty list is reported as the error "Not found" rather than indexed into.
        if (it.isEmpty()) {
            onError("Not found")
            return
        }
        onSuccess(it[0])
    }
}
