/*
 * A broadcast receiver that also schedules itself. scheduleAlarms registers an inexact repeating
 * alarm that broadcasts back to this receiver, carrying a schedule id. When the alarm action
 * arrives, the id is handed to ScheduledService.enqueueWork. Any other non-null action that
 * carries an id re-arms the alarm at the default interval.
 */
package `in`.belriren.d.utilities

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock

import `in`.belriren.d.DLog
import `in`.belriren.d.HOUR_MILLIS

class DAlarmManager : BroadcastReceiver() {

    companion object {
        var mCallback : ((String) -> Unit)? = null
        fun scheduleAlarms(context: Context, scheduleId : String, intervalMs : Long? = null) {
            val alarmManager : AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent : Intent = Intent(context, DAlarmManager::class.java)
                intent.action = "ACTION.SET.ONEWEEK"
                intent.putExtra("id", scheduleId)
            // The request code is fixed at 0 and the action is fixed, so each call yields a
            // matching PendingIntent. The new alarm replaces the earlier one, and with flags 0 the
            // existing PendingIntent keeps the extras it was first created with.
            val pendingIntent : PendingIntent =  PendingIntent.getBroadcast(context,0, intent,0)
            // The start time is now on the elapsed-realtime clock, and the interval defaults to one
            // hour (60 * 60 * 1000 ms).
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime(),
                    intervalMs ?: HOUR_MILLIS.toLong(),
                    pendingIntent
            )
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        DLog.d("onReceive: action = ${intent.action}")
        if (intent.action == "ACTION.SET.ONEWEEK") {
            var id  = intent.getStringExtra("id")
            ScheduledService.enqueueWork(context, id)
        }
        else if (intent.action != null) {
            val id = intent.getStringExtra("id")
            if (id != null) {
                scheduleAlarms(context, id)
            }
        }

    }


}
