/*
 * Forwards an error message unchanged to the wrapped error callback.
 */
package `in`.peerreview.fmradio

internal class ErrorForwarder(private val onError: (String) -> Unit) : Function1<String, Unit> {

    override fun invoke(it: String) {
        onError(it)
    }
}
