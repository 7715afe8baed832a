/*
 * Central registry that fans lifecycle events out to observers. Context-bound observers are
 * grouped by their context's hashCode and receive onCreate, onResume, onPause and onDestroy for
 * that hash. No-context observers get the application context and onCreate from
 * onApplicationCreate. They also receive every onResume and onPause for any hash, and get
 * onDestroy from onApplicationDestroy.
 */
package `in`.belriren.d.lifecyle

import android.content.Context

import `in`.belriren.d.DLog
import `in`.belriren.d.DThread
import `in`.belriren.d.component.DApplication

import java.util.HashMap
import java.util.HashSet

object DLifeCycleManager {
    private var mAppContext: Context? = null

    /**
     * Keys are context hashCode values, so two contexts with equal hashes share one observer set.
     */
    private val mLifeCycleObserverList = HashMap<Int, HashSet<DLifeCycleObserver>>()
    /**
     * Observers that receive application-wide events instead of ones tied to a context.
     */
    private val mNoContextLifeCycleOverrideList = HashSet<DLifeCycleObserver>()

    fun register(context: Context, dLifeCycleObserver: DLifeCycleObserver) {
        DThread.assertUIThread()
        // Creates the set lazily on first registration for a hash. Repeat registration of the same
        // observer is absorbed by the set.
        if (!mLifeCycleObserverList.containsKey(context.hashCode())) {
            mLifeCycleObserverList[context.hashCode()] = HashSet()
        }

        mLifeCycleObserverList[context.hashCode()]?.add(dLifeCycleObserver)
    }

    fun registerNoContext(obs: DLifeCycleObserver){
        mNoContextLifeCycleOverrideList.add(obs)
        // Observers added after onApplicationCreate get the context right away but no onCreate.
        // DApplicationLifeCycleObserver.startObservationLifeCyler covers that case.
        mAppContext?.let {
            obs.setAppContext(it)
        }
    }

    fun onCreate(hashCode: Int) {
        DThread.assertUIThread()
        DLog.printStackInDebug("onCreate")
        mLifeCycleObserverList[hashCode]?.let {
            for (instance in it) {
                instance.onCreate()
            }
        }
    }

    fun onResume(hashCode: Int) {
        DThread.assertUIThread()
        mLifeCycleObserverList[hashCode]?.let {
            for (instance in it) {
                instance.onResume()
            }
        }

        // Application observers follow every resume. With two activities resuming in turn, each
        // application observer gets onResume twice.
        for (instance in mNoContextLifeCycleOverrideList) {
            instance.onResume()
        }
    }

    fun onPuase(hashCode: Int) {
        DThread.assertUIThread()
        mLifeCycleObserverList[hashCode]?.let {
            for (instance in it) {
                instance.onPause()
            }
        }

        for (instance in mNoContextLifeCycleOverrideList) {
            instance.onPause()
        }
    }

    fun onDestroy(hashCode: Int) {
        DThread.assertUIThread()
        DLog.printStackInDebug("onDestroy")
        mLifeCycleObserverList[hashCode]?.let {
            for (instance in it) {
                instance.onDestroy()
            }
            // The set is emptied but its key stays in the map. A later register for the same hash
            // reuses it.
            it.clear()
        }
    }


    /**
     * Stores the context first, so any registerNoContext call made later also receives it.
     */
    fun onApplicationCreate(context: DApplication) {
        DThread.assertUIThread()
        mAppContext = context
        mNoContextLifeCycleOverrideList.forEach {
            it.setAppContext(context)
            it.onCreate()
        }
    }

    /**
     * The set is not cleared. The observers stay registered and still receive onResume and onPause
     * after this.
     */
    fun onApplicationDestroy() {
        DThread.assertUIThread()
        mNoContextLifeCycleOverrideList.forEach {
            it.onDestroy()
        }
        mAppContext = null
    }
}
