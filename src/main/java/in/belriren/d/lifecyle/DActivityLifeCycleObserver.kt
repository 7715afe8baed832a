/*
 * Registers itself with DLifeCycleManager under the given context as soon as it is constructed. It
 * keeps that context until the manager delivers onDestroy. All other lifecycle hooks are empty for
 * subclasses to override.
 */
package `in`.belriren.d.lifecyle

import android.content.Context

open class DActivityLifeCycleObserver(context: Context) : DLifeCycleObserver {
    private var mContext: Context? = context

    init {
        // Runs before any subclass init, so each subclass instance is already registered when its
        // own constructor body starts.
        DLifeCycleManager.register(context, this)
    }

    override fun onDestroy() {
        // After this, context returns null. Subclasses must not rely on it once destroyed.
        mContext = null
    }

    val context: Context?
        get() = mContext

    override fun onCreate() {

    }

    override fun onAttach() {}

    override fun onDetach() {}

    override fun onResume() {}

    override fun onPause() {}

    override fun setAppContext(context: Context) {}

}
