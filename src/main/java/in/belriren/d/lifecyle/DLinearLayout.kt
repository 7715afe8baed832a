/*
 * Linear layout that registers itself with DLifeCycleManager under its context. It turns window
 * attach and detach into onAttach and onDetach calls. All lifecycle hooks are empty defaults.
 */
package `in`.belriren.d.lifecyle

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

open class DLinearLayout : LinearLayout, DLifeCycleObserver {
    override fun setAppContext(context: Context) {

    }

    override fun onAttach() {
    }

    override fun onDetach() {

    }

    override fun onCreate() {

    }

    override fun onDestroy() {

    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // getContext() is used because the constructor parameter is nullable, while register needs
        // a non-null context.
        DLifeCycleManager.register(getContext(), this)
    }


    /**
     * Final, so subclasses cannot bypass super. They react through onAttach instead.
     */
    final override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onAttach()
    }

    final override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onDetach()
    }
}
