/*
 * Runs a foreground service that holds a notification for as long as it lives, and timestamps its
 * lifetime through telemetry. The companion's helpers start it, in foreground mode where the
 * platform supports that, and stop it.
 */
package `in`.belriren.d

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder

open class DForegroundService : Service() {

  //--------------------------------------------------------------| LifeCycle |---------------------------------------------------------------//

  override fun onCreate() {
    super.onCreate()
    DLog.trace()
    // This start is keyed by class name and paired with timeitEnd in onDestroy, so subclasses are
    // timed under their own name.
    DTelemetry.timeitStart(javaClass.name)
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // The service promotes itself to the foreground with notification id 10 on every start
    // command. START_STICKY asks the system to recreate the service after it is killed.
    startForeground(10, DNotification.buildNotification(this).build())
    return START_STICKY
  }

  override fun onDestroy() {
    DLog.trace()
    DTelemetry.timeitEnd(javaClass.name)
    super.onDestroy()
  }

  //-------------------------------------------------------------| Data Methods |-------------------------------------------------------------//

  override fun onBind(intent: Intent): IBinder? {
    return null
  }

  //------------------------------------------------------------| STATIC Methods |------------------------------------------------------------//

  companion object {

    fun startService(context: Context) {
      val serviceIntent = Intent(context, DForegroundService::class.java)
      serviceIntent.putExtra("inputExtra", "Foreground Service Example in Android")
      // Below Android O there is no foreground start, so the service is started plainly.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Starting this way obliges the service to call startForeground promptly, which
        // onStartCommand does.
        context.startForegroundService(serviceIntent)
      } else {
        context.startService(serviceIntent)
      }
    }

    fun stopService(context: Context) {
      val serviceIntent = Intent(context, DForegroundService::class.java)
      context.stopService(serviceIntent)
    }

  }

}
