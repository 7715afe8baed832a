/*
 * Passes an activity's lifecycle callbacks to the app's lifecycle manager, keyed by the activity's
 * hash code. It also times each resumed span in telemetry under the activity's class name. From
 * onCreate until onDestroy it keeps a local broadcast receiver registered, which hands each intent
 * to onIntentFromLB if that is set. Each method is meant to be called from the activity callback
 * of the same name.
 */
package `in`.belriren.d.component

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import `in`.belriren.d.DLocalBroadcast
import `in`.belriren.d.DLog
import `in`.belriren.d.DTelemetry
import `in`.belriren.d.lifecyle.DLifeCycleManager

class DActivityHelper(activity: Activity) {
    val AtivityName = activity.javaClass.name
    /**
     * Captured once, so every lifecycle call for this activity uses the same key.
     */
    val hashCode = activity.hashCode()
    var onIntentFromLB: ((Intent) -> Unit)? = null
    private val dLocalrecv = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            DLog.trace()
            onIntentFromLB?.invoke(intent)
        }
    }

    fun onCreate() {
        DLifeCycleManager.onCreate(hashCode)
        DLocalBroadcast.registerLocalReceiver(dLocalrecv)
    }

    fun onPause() {
        // Ends the timer that onResume started under the same name.
        DTelemetry.timeitEnd(AtivityName)
        DLifeCycleManager.onPuase(hashCode)
    }
    fun onResume() {
        DTelemetry.timeitStart(AtivityName)
        DLifeCycleManager.onResume(hashCode)
    }
    fun onDestroy() {
        // Unregistered before the manager hears of the destroy, so no intent reaches the callback
        // after it.
        DLocalBroadcast.unregisterLocalReceiver(dLocalrecv)
        DLifeCycleManager.onDestroy(hashCode)
    }
}
