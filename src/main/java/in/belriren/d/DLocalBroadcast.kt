/*
 * Wraps LocalBroadcastManager on the application context and tracks registered receivers, so a
 * receiver cannot be registered twice or unregistered when absent. Every registered receiver also
 * hears command intents from makeCmdIntent and ACTION_VIEW intents. The set is emptied on
 * application create and destroy.
 */
package `in`.belriren.d

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import `in`.belriren.d.component.DApplication
import `in`.belriren.d.lifecyle.DApplicationLifeCycleObserver
import `in`.belriren.d.utilities.DAssert

object DLocalBroadcast : DApplicationLifeCycleObserver() {
    /**
     * This action string is shared by command intents and every registration filter, and is built
     * from this object's class name.
     */
    val ACTION_CMD = "ACTION" + "_" + (this.javaClass.name).capitalize()

    val receiverSet = hashSetOf<BroadcastReceiver>()

    override fun onCreate() {
        super.onCreate()
        receiverSet.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        receiverSet.clear()
    }

    fun registerLocalReceiver(receiver: BroadcastReceiver, filter: IntentFilter? = null) {
        DLog.trace()
        // Registering the same receiver a second time crashes instead of adding another filter.
        DAssert.verifyElseCrash(!receiverSet.contains(receiver), "Duplicate insert")
        receiverSet.add(receiver)

        // A supplied filter is modified in place, so the caller's object gains both actions.
        val intentFilter = filter ?: IntentFilter()
        intentFilter.addAction(ACTION_CMD)
        intentFilter.addAction(Intent.ACTION_VIEW)

        LocalBroadcastManager.getInstance(DApplication.appContext).registerReceiver(receiver, intentFilter)
    }

    fun unregisterLocalReceiver(receiver: BroadcastReceiver) {
        DLog.trace()
        DAssert.verifyElseCrash(receiverSet.contains(receiver), "Uplicate insert")
        LocalBroadcastManager.getInstance(DApplication.appContext).unregisterReceiver(receiver)
        receiverSet.remove(receiver)
    }

    fun sendLocalBroadcast(intent: Intent) {
        DLog.trace()
        LocalBroadcastManager.getInstance(DApplication.appContext).sendBroadcast(intent)
    }

    /**
     * The command travels as the Int extra "CMD", and receivers read it back under that key.
     */
    fun makeCmdIntent(cmd: Int): Intent = Intent(ACTION_CMD).putExtra("CMD", cmd)

    fun sendCMDLocalBroadcast(cmd: Int) {
        DLog.trace(cmd.toString())
        LocalBroadcastManager.getInstance(DApplication.appContext).sendBroadcast(makeCmdIntent(cmd))
    }
}
