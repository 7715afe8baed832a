/*
 * A TextView that keeps an active/passive flag in DCommonView and shows the matching drawable
 * above its text. Every click, whether through the built-in listener or one set later, notifies
 * DCommonView, flips the flag and redraws. A caller's listener runs after the toggle.
 */
package `in`.belriren.d

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import `in`.belriren.d.views.DCommonView

class DTextView : TextView {

    private val mDCommonView: DCommonView

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mDCommonView = DCommonView(context, attrs)

        renderDrawable()
        super.setOnClickListener { _ ->
            mDCommonView.onClick(); this.toggleActive()
        }
    }

    override fun setOnClickListener(l: View.OnClickListener?) {
        // A new listener replaces the constructor's one, so the toggle steps are wrapped in again
        // here.
        super.setOnClickListener { view ->
            mDCommonView.onClick()
            this.toggleActive()
            l?.onClick(view)
        }
    }

    fun toggleActive() {
        mDCommonView.mActive = !mDCommonView.mActive
        renderDrawable()
    }

    fun renderDrawable() {
        if (mDCommonView.mActive) {
            // A drawable id of 0 leaves the current top drawable unchanged.
            if (mDCommonView.mActiveDrawable != 0) {
                setCompoundDrawablesWithIntrinsicBounds(0, mDCommonView.mActiveDrawable, 0, 0)
            }
        } else {
            if (mDCommonView.mPassiveDrawable != 0) {
                setCompoundDrawablesWithIntrinsicBounds(0, mDCommonView.mPassiveDrawable, 0, 0)
            }
        }
    }

    fun setIsActive(isActive: Boolean) {
        mDCommonView.mActive = isActive
        renderDrawable()
    }
}
