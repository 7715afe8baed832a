/*
 * Follows a scheduled alarm from AlarmManager through the job service into the static callback.
 * The test fires the recorded alarm and finds the job the receiver queued. It then plays the
 * system's part: it binds ScheduledService and starts the job with a proxy callback that hands out
 * the recorded work. Last, it waits for the callback to receive the alarm's name.
 */
package `in`.belriren.d.utilities

import android.app.AlarmManager
import android.app.job.IJobCallback
import android.app.job.IJobService
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobWorkItem
import android.content.Intent
import android.os.Binder
import android.os.Looper
import android.os.PersistableBundle
import `in`.belriren.d.WidgetsTestApplication
import `in`.belriren.d.waitFor
import java.lang.reflect.Proxy
import java.util.concurrent.LinkedBlockingQueue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler

/** Robolectric's JobScheduler, keeping the work enqueued with a job as the system does. */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class WorkKeepingJobScheduler : ShadowJobScheduler.ShadowJobSchedulerImpl() {
    /**
     * Records the work before delegating, so the default shadow still schedules the job. The queue
     * is static because the proxy below reads it without a reference to this instance.
     */
    @Implementation
    override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
        enqueued.add(work)
        return super.enqueue(job, work)
    }

    companion object {
        /**
         * A thread-safe queue; poll returns null once it is empty, which dequeueWork passes on as
         * "no more work".
         */
        val enqueued = LinkedBlockingQueue<JobWorkItem>()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class, shadows = [WorkKeepingJobScheduler::class])
class DAlarmManagerTest {
    @Test
    fun alarmIsScheduledAndItsWorkReachesTheCallback() {
        val app = RuntimeEnvironment.getApplication()
        var ran: String? = null
        DAlarmManager.mCallback = { ran = it }
        // One day in milliseconds: 24*60*60*1000 = 86,400,000, which is checked as the alarm's
        // repeat interval below.
        DAlarmManager.scheduleAlarms(app, "weekly-refresh", 24 * 60 * 60 * 1000L)

        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // single() also fails unless exactly one alarm was set.
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(24 * 60 * 60 * 1000L, alarm.interval)
        alarms.fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()

        // The receiver enqueued the job; run it as the system does: bind the service and hand it the work.
        val job = app.getSystemService(JobScheduler::class.java).allPendingJobs.single()
        assertEquals(ScheduledService::class.java.name, job.service.className)
        // A dynamic proxy implements IJobCallback: dequeueWork hands out the recorded work,
        // completeWork reports success, and every other call returns null.
        val system = Proxy.newProxyInstance(IJobCallback::class.java.classLoader, arrayOf(IJobCallback::class.java)) { _, method, _ ->
            when (method.name) {
                "dequeueWork" -> WorkKeepingJobScheduler.enqueued.poll()
                "completeWork" -> true
                else -> null
            }
        } as IJobCallback
        // attachInterface makes queryLocalInterface return the proxy, so the service calls it
        // directly in-process instead of through a binder transaction.
        val callback = Binder().apply { attachInterface(system, IJobCallback.Stub.DESCRIPTOR) }
        val service = Robolectric.buildService(ScheduledService::class.java).create().get()
        // onBind returns the job service's binder, and startJob on it is the call the system makes
        // to run a job.
        IJobService.Stub.asInterface(service.onBind(Intent()))
            .startJob(JobParameters(callback, null, job.id, PersistableBundle(), null, null, 0, false, false, false, null, null, null))

        // The work may finish after startJob returns, so the test waits for the callback before
        // asserting.
        waitFor("the scheduled work") { ran != null }
        assertEquals("weekly-refresh", ran)
    }
}
