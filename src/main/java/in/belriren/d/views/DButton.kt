/*
 * A Button that reports its XML telemetry tag through DCommonView after running the caller's click
 * listener, even when that listener is null.
 */
package `in`.belriren.d.views

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

class DButton(context: Context, attr: AttributeSet) : Button(context, attr) {
    val mDCommonView  = DCommonView(context, attr)

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener {
            l?.onClick(it)
            mDCommonView.onClick()
        }
    }
}
