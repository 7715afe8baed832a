/*
 * Constraint layout that joins DLifeCycleManager under its context and maps window attach and
 * detach onto onAttach and onDetach. The create, destroy, resume and pause hooks are empty for
 * subclasses to fill.
 */
package `in`.belriren.d.lifecyle

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

open class DConstraintLayout(context: Context?, attrs: AttributeSet?) : ConstraintLayout(context, attrs), DLifeCycleObserver {
    init{
        // With a null context the view is never registered, so the manager never calls its
        // lifecycle hooks.
        if (context != null) {
            DLifeCycleManager.register(context, this)
        }
    }

    override fun onCreate() {

    }

    override fun onDestroy() {
    }

    /**
     * Final, so the framework's attach work always runs before onAttach. Subclasses override
     * onAttach instead.
     */
    final override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onAttach()
    }

    override fun onAttach() {
    }

    final override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onDetach()
    }

    override fun onDetach() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun setAppContext(context: Context) {
    }
}
