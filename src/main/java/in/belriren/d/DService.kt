/*
 * A base service that traces its lifecycle and times each instance from onCreate to onDestroy
 * under the concrete class name; it refuses binding by returning null.
 */
package `in`.belriren.d

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class DService : Service() {

    override fun onCreate() {
        super.onCreate()
        DLog.trace()
        DTelemetry.timeitStart(javaClass.name)
    }

    override fun onDestroy() {
        DLog.trace()
        DTelemetry.timeitEnd(javaClass.name)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
