/*
 * Reports how far a ScrollView has been scrolled, as a percentage of its scrollable range, to an
 * optional callback and an optional ProgressBar, and adds telemetry to clicks. Every constructor
 * installs the scroll listener, so either output can be assigned at any time and takes effect on
 * the next scroll.
 */
package `in`.belriren.d

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.ScrollView
import kotlin.math.roundToInt

class DScrollView : ScrollView {
    /**
     * Receives the unrounded percentage on each scroll change.
     */
    var cbPercentage: ((Double) -> Unit)?= null
    var progressBar: ProgressBar? = null

    constructor(context: Context) : super(context) {
        init(context)
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        // Below API 23 no listener is installed, so neither the callback nor the progress bar is
        // ever updated.
        if(Build.VERSION.SDK_INT >= 23) {
            this.setOnScrollChangeListener(object : View.OnScrollChangeListener{
                override fun onScrollChange(
                    view: View?,
                    scrollX: Int,
                    scrollY: Int,
                    oldScrollX: Int,
                    oldScrollY: Int
                ) {
                    val childAt = getChildAt(0)
                    // Percent of the scrollable range, from 0 at the top to 100 at the bottom. For
                    // example, a child bottom of 2000, a height of 500 and scrollY 750 give 750 *
                    // 100 / 1500 = 50.0. Content no taller than the view gives 0.
                    val value= scrollY.toDouble() * 100.0 / (childAt.bottom - height).coerceAtLeast(1).toDouble()
                    if(Build.VERSION.SDK_INT >=24) {
                        // Rounds to the nearest whole percent, so 49.6 shows as 50; on API 23 only
                        // the callback is fed.
                        progressBar?.setProgress(value.roundToInt())
                    }
                    cbPercentage?.invoke(value)
                }
            })
        }
    }

    /**
     * The caller's listener runs first and the click is reported after it; passing null still
     * installs a wrapper that reports clicks.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                l?.onClick(view)
                DTelemetry.click(view)
            }
        })
    }
}
