/*
 * Wraps a success callback so it can be passed on as a function object.
 */
package `in`.peerreview.fmradio

internal class CleanBootSuccessRelay(private val onSuccess: () -> Unit) : (() -> Unit) {
    override fun invoke() {
        onSuccess()
    }
}
