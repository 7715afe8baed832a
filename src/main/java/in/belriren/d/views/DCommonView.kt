/*
 * Reads the telemetry, activeDrawable and passiveDrawable attributes of a view's XML. Anything
 * missing stays null or 0, as it does without attributes or a context. onClick sends a hit for the
 * telemetry string only when it is set.
 */
package `in`.belriren.d.views

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import `in`.belriren.d.DTelemetry
import `in`.belriren.d.R

class DCommonView {
    constructor(context: Context?, attributeSet: AttributeSet?) {
        if (attributeSet != null) {
            val a: TypedArray? = context?.obtainStyledAttributes(
                attributeSet,
                R.styleable.DCommonView,
                0, 0
            )
            if (a != null) {
                mTelemetry = a.getString(R.styleable.DCommonView_telemetry)
                mActiveDrawable = a.getResourceId(R.styleable.DCommonView_activeDrawable, 0)
                mPassiveDrawable = a.getResourceId(R.styleable.DCommonView_passiveDrawable, 0)
            }
            // Returns the TypedArray for reuse; the reads above must come first.
            a?.recycle()
        }
    }

    var mTelemetry:String? = null
    var mActive = false
    var mActiveDrawable:Int = 0
    var mPassiveDrawable: Int = 0

    fun onClick() {
        mTelemetry?.let { DTelemetry.hitTracker(it) }
    }
}
