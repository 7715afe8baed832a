/*
 * Lets subclasses publish values of T to two listener sets, one on the UI thread and one on a
 * background thread. notify stores the value and posts it to each set, and reNotify replays the
 * stored value later. Resume and pause gate UI delivery, and onDestroy drops every listener.
 */
package `in`.belriren.d

import `in`.belriren.d.lifecyle.DApplicationLifeCycleObserver
import `in`.belriren.d.utilities.DAssert
import java.util.HashSet
import java.util.concurrent.CopyOnWriteArraySet

/**
 * UI callbacks run only while the UI is resumed; app callbacks always run on a background thread,
 * so their set may change while a notify iterates it.
 */
abstract class DCallback<T> : DApplicationLifeCycleObserver() {
    /**
     * add, remove and notify touch this set inside runOnUiThread blocks.
     */
    private val uiThreadCallbackList = HashSet<((T) -> Unit)>()
    private val appThreadCallbackList = CopyOnWriteArraySet<((T) -> Unit)>()
    private var isUiExist = false


    fun addUiCallback(cb: (T) -> Unit) {
        DThread.runOnUiThread {
            // If verifyElseCrash does not crash, the following check still keeps a duplicate out.
            DAssert.verifyElseCrash(!uiThreadCallbackList.contains(cb), "Trying to add duplicate callback")
            if (!uiThreadCallbackList.contains(cb))
                uiThreadCallbackList.add(cb)
        }
    }

    fun addAppCallback(cb: (T) -> Unit) {
        DAssert.verifyElseCrash(!appThreadCallbackList.contains(cb), "Trying to add duplicate callback")
        if (!appThreadCallbackList.contains(cb))
            appThreadCallbackList.add(cb)
    }

    fun removeUiCallback(cb: (T) -> Unit) {
        DThread.runOnUiThread {
            DAssert.verifyElseCrash(uiThreadCallbackList.contains(cb), "Trying to remove duplicate callback")
            if (uiThreadCallbackList.contains(cb))
                uiThreadCallbackList.remove(cb)
        }
    }
    fun removeAppCallback(cb: (T) -> Unit) {
        DAssert.verifyElseCrash(appThreadCallbackList.contains(cb), "Trying to remove duplicate callback")
        if (appThreadCallbackList.contains(cb))
            appThreadCallbackList.remove(cb)
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        // Only the listeners are dropped; mCache survives, so reNotify can still replay the last
        // value.
        uiThreadCallbackList.clear()
        appThreadCallbackList.clear()
        super.onDestroy()
    }

    override fun onResume() {
        isUiExist = true
        super.onResume()
    }

    override fun onPause() {
        isUiExist = false
        super.onPause()
    }

    /**
     * The last value passed to notify; null until the first call, and reNotify does nothing until
     * then.
     */
    private var mCache: T? = null
    fun reNotify() {
        mCache?.let { notify(it) }
    }

    fun notify(data: T) {
        mCache = data
        // While paused, UI listeners skip this value; calling reNotify after resume delivers it.
        if (isUiExist)
            DThread.runOnUiThread {
                // Uses the captured data, not mCache, so each posted block delivers its own value
                // even if notify runs again.
                uiThreadCallbackList.forEach { it.invoke(data) }
            }
        DThread.runOnBackground {
            appThreadCallbackList.forEach { it.invoke(data) }
        }
    }
}
