/*
 * Text view that registers itself with DLifeCycleManager under its own context. It forwards window
 * attach and detach to onAttach and onDetach. Subclasses override the empty hooks to react to the
 * owning context's create, resume, pause and destroy events.
 */
package `in`.belriren.d.lifecyle

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

open class DAppCompatTextView : AppCompatTextView, DLifeCycleObserver {


    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {

        // Uses getContext() rather than the nullable parameter, so registration gets the non-null
        // context the view was built with.
        DLifeCycleManager.register(getContext(), this)
    }

    /**
     * Final, so subclasses hook onAttach instead and cannot skip the super call that runs first.
     */
    final override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onAttach()
    }

    final override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onDetach()
    }

    override fun onAttach() {

    }

    override fun onDetach() {
    }

    override fun setAppContext(context: Context) {
    }

    override fun onCreate() {

    }

    override fun onDestroy() {

    }

    override fun onResume() {
    }

    override fun onPause() {
    }
}
