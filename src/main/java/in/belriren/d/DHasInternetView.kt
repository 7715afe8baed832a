/*
 * Text banner that slides in from the top to report connectivity changes from DNetworkReceiver. It
 * starts hidden on a success background. While the view is attached, cb is registered with
 * DNetworkReceiver. When cb is invoked, it slides the banner in, then either shows the restored
 * message, which hides itself after SECOND_MILLIS if still online, or shows the lost message on
 * the error color and stays up.
 */
package `in`.belriren.d

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity

import `in`.belriren.d.lifecyle.DAppCompatTextView

import `in`.belriren.d.utilities.DAnimation

class DHasInternetView(context: Context, attrs: AttributeSet) :
    DAppCompatTextView(context, attrs, R.style.TextStyle_Regular_Internet) {
    init {
        setBackgroundColor(resources.getColor(R.color.success_color_dark))
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        visibility = GONE
    }

    /**
     * Held in a val so that addCallback and removeCallback receive the same lambda instance; a
     * fresh lambda at detach would not match the registered one.
     */
    val cb: () -> Unit = {
        DAnimation.setVisibilityWithSlideFromTop(this, VISIBLE)
        if (DNetworkReceiver.hasInternet) {
            setText(R.string.has_internet)
            setBackgroundColor(resources.getColor(R.color.success_color_dark))
            // Hide the banner again shortly after connectivity is restored, unless it was lost again
            DThread.runOnUiThreadWithDelay({
                if (DNetworkReceiver.hasInternet) DAnimation.setVisibilityWithSlideFromTop(this, GONE)
            }, SECOND_MILLIS.toLong())
        } else {
            setText(R.string.no_internet)
            setBackgroundColor(resources.getColor(R.color.error_color_dark))
            DAnimation.setVisibilityWithSlideFromTop(this, VISIBLE)
        }
    }

    override fun onAttach() {
        super.onAttach()
        DNetworkReceiver.addCallback(cb)
    }

    override fun onDetach() {
        // Unregistered before the superclass detach runs.
        DNetworkReceiver.removeCallback(cb)
        super.onDetach()
    }
}
