/*
 * enqueueWork queues an intent that carries an id string. onHandleWork later receives that intent
 * on the JobIntentService worker thread and passes the id to DAlarmManager.mCallback. If no
 * callback is set, the work does nothing. Every enqueue uses the same job id for this service
 * class.
 */
package `in`.belriren.d.utilities

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

import `in`.belriren.d.DLog

class ScheduledService : JobIntentService() {
    companion object {
        private var UNIQUE_JOB_ID = 1337

        internal fun enqueueWork(context: Context, id:String) {
            JobIntentService.enqueueWork(context,ScheduledService::class.java, UNIQUE_JOB_ID, Intent(context, ScheduledService::class.java).putExtra("id",id))
        }
    }

    override fun onCreate() {
        super.onCreate()
        DLog.trace()
    }

    override fun onDestroy() {
        DLog.trace()
        super.onDestroy()
    }

    override fun onHandleWork(intent: Intent) {
        DLog.trace()
        DLog.d("I ran!")
        DAlarmManager.mCallback?.let {
            val id = intent.getStringExtra("id")
            it(id) } //invoke the callback
    }
}
