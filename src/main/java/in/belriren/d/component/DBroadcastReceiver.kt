/*
 * Registers a single receiver on the application context for user-present and boot-completed
 * broadcasts. It turns each known action it receives into an Event and passes it to the shared
 * onOsEvent callback. The companion holds the receiver and a registered flag, which init sets and
 * destroy clears. The app's Application class calls init on create and destroy on terminate.
 */
package `in`.belriren.d.component

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import `in`.belriren.d.DLog

class DBroadcastReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Shared by all instances, and the callback is optional: events are dropped while it is
         * null.
         */
        var onOsEvent: ((DBroadcastReceiver.Event) -> Unit)? = null
        var receiver: BroadcastReceiver? = null

        /**
         * Volatile, so a change made on one thread is seen by init calls on other threads.
         */
        @Volatile
        private var receiversRegistered = false

        fun init(contextIn: Context) {
            // The flag makes repeated init calls a no-op, so only one receiver is ever registered.
            if (receiversRegistered) {
                return
            }
            // The application context is used so the registration does not depend on the lifetime
            // of the context passed in.
            val context = contextIn.applicationContext
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_USER_PRESENT)
            filter.addAction(Intent.ACTION_BOOT_COMPLETED)
            receiver = DBroadcastReceiver()
            context.registerReceiver(receiver, filter)
            receiversRegistered = true
        }

        fun destroy(contextIn: Context) {
            contextIn.unregisterReceiver(receiver)
            // Clearing the flag lets a later init register a new receiver.
            receiversRegistered = false
        }
    }

    enum class Event {
        ACTION_SCREEN_ON, ACTION_USER_UNLOCKED, ACTION_USER_PRESENT, ACTION_BOOT_COMPLETED
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or a null action is ignored.
        if (intent != null && intent.action != null) {
            intent.action?.let {
                DLog.trace(it)
                // The filter in init adds only USER_PRESENT and BOOT_COMPLETED. Any other action
                // matches no branch and invokes no callback.
                when (it) {
                    Intent.ACTION_USER_PRESENT -> {
                        onOsEvent?.invoke(Event.ACTION_USER_PRESENT)
                    }
                    Intent.ACTION_BOOT_COMPLETED -> {
                        onOsEvent?.invoke(Event.ACTION_BOOT_COMPLETED)
                    }
                    Intent.ACTION_SCREEN_ON -> {
                        onOsEvent?.invoke(Event.ACTION_SCREEN_ON)
                    }
                    Intent.ACTION_USER_UNLOCKED -> {
                        onOsEvent?.invoke(Event.ACTION_USER_UNLOCKED)
                    }
                }
            }
        }
    }
}
