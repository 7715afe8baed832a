/*
 * Shows a short status message as a coloured banner that starts hidden, becomes visible on setText
 * and can hide itself after a delay. A Handler posts the hide runnable, and each setText first
 * clears any pending one, so only the latest message's timer runs. Click listeners are wrapped so
 * each click is also reported to telemetry.
 */
package `in`.belriren.d

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

class DNotificationTextView : TextView {
    // The Handler binds to the looper of the thread that builds the view, the UI thread.
    private val mHandler = Handler()
    /**
     * Uses GONE, so the banner takes no layout space while hidden.
     */
    private val mHide = Runnable { visibility = GONE }

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        visibility = GONE
    }

    override fun setOnClickListener(l: OnClickListener?) {
        // Wraps the listener so telemetry records the click even when l is null. Passing a
        // listener to the superclass also makes the view clickable.
        super.setOnClickListener { v: View ->
            l?.onClick(v)
            DTelemetry.click(v)
        }
    }

    fun setText(type: Type, msg: String, autoDismiss: Boolean = true) {
        text = msg

        when (type) {
            Type.SUCCESS -> {
                setBackgroundColor(Color.parseColor("#00C851"))
            }
            Type.ERROR -> {
                setBackgroundColor(Color.parseColor("#ff4444"))
            }
            Type.INFO -> {
                setBackgroundColor(Color.parseColor("#33b5e5"))
            }
            Type.WARN -> {
                setBackgroundColor(Color.parseColor("#ffbb33"))
            }
        }
        visibility = VISIBLE
        // A newer message cancels the earlier one's pending hide; auto-dismiss hides the view
        // after only 300 ms.
        mHandler.removeCallbacks(mHide)
        // With autoDismiss false the banner stays visible until a later call with autoDismiss
        // hides it, or until visibility is changed elsewhere.
        if (autoDismiss)
            mHandler.postDelayed(mHide, 300)
    }

    enum class Type {
        SUCCESS, ERROR, INFO, WARN
    }
}
