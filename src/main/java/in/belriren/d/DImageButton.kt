/*
 * ImageButton that keeps its active flag in a DCommonView built from the same attributes. Every
 * click calls DCommonView.onClick, flips the flag and redraws. renderDrawable shows the active or
 * passive drawable resource, and leaves the image unchanged when that id is 0.
 */
package `in`.belriren.d

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton

import `in`.belriren.d.views.DCommonView

/**
 * Image button that switches between its active and passive drawables on each click.
 * */
class DImageButton(context: Context, attrs: AttributeSet) : ImageButton(context, attrs) {
    private val mDCommonView: DCommonView = DCommonView(context, attrs)

    init {
        renderDrawable()
        // Default listener, so clicks toggle even when no caller listener is set; a later
        // setOnClickListener replaces it with a wrapper doing the same steps.
        super.setOnClickListener { view ->
            mDCommonView.onClick()
            toggleActive()
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener { v: View ->
            mDCommonView.onClick()
            toggleActive()
            // The caller's listener runs after the toggle, so the new drawable is already shown.
            l?.onClick(v)
        }
    }

    fun toggleActive() {
        mDCommonView.mActive = !mDCommonView.mActive
        renderDrawable()
    }

    fun renderDrawable() {
        if (mDCommonView.mActive) {
            if (mDCommonView.mActiveDrawable != 0) {
                setImageResource(mDCommonView.mActiveDrawable)
            }
        } else {
            if (mDCommonView.mPassiveDrawable != 0) {
                setImageResource(mDCommonView.mPassiveDrawable)
            }
        }
    }

    /**
     * Sets the state without calling DCommonView.onClick.
     */
    fun setIsActive(isActive: Boolean) {
        mDCommonView.mActive = isActive
        renderDrawable()
    }
}
