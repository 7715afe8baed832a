/*
 * Button whose selected state flips on each click and is reported to setOnActiveChange. A
 * telemetry attribute from the layout, if given, is sent to DTelemetry on every click. The toggle
 * exists only once setOnClickListener has been called.
 */
package `in`.belriren.d

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatButton

class DStateButton(context: Context?, attrs: AttributeSet?) : AppCompatButton(context, attrs) {
    var mTelemetry : String?= null;
    init {
        if (attrs != null) {
            val arr = context?.obtainStyledAttributes(attrs, R.styleable.DCommonView, 0, 0)
            mTelemetry = arr?.getString(R.styleable.DCommonView_telemetry)
            arr?.recycle()
        }
    }
    var setOnActiveChange : ((Boolean) -> Unit)? = null
    fun setActiveThis(active : Boolean ){
        isSelected = active
        setOnActiveChange?.invoke(active);

    }
    /**
     * Wraps the caller's listener so that telemetry, then the toggle and its callback, run before
     * it. Passing null still installs the wrapper and keeps the toggle.
     */
    override fun setOnClickListener( l : OnClickListener? ){
        super.setOnClickListener( object :  OnClickListener{
            override fun onClick(view: View?) {
                if(mTelemetry != null ){
                    DTelemetry.hitTracker(mTelemetry!!)
                }
                isSelected = !isSelected;
                setOnActiveChange?.invoke(isSelected);
                l?.onClick(view)
            }
        })
    }
}
