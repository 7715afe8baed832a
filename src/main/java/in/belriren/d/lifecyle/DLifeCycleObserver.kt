package `in`.belriren.d.lifecyle

import android.content.Context

/**
 * An object that follows the life cycle of an activity (or of the application), as DLifeCycleManager
 * hands it on.
 */
interface DLifeCycleObserver {
    fun onCreate()
    fun onDestroy()
    fun onAttach()
    fun onDetach()
    fun onResume()
    fun onPause()
    fun setAppContext(context: Context)
}
