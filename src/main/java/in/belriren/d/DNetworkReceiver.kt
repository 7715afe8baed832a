/*
 * Tracks whether the device has a network and tells observers when that changes, using two paths
 * that both set hasInternet and then call broadcast. On API 24 and up, init registers a
 * default-network callback. Separately, onResume registers a connectivity broadcast receiver and
 * onPause removes it, with mIsRegisterReceiver keeping either step from running twice in a row.
 * onDestroy expects onPause to have already run.
 */
package `in`.belriren.d

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build

import `in`.belriren.d.lifecyle.DApplicationLifeCycleCallback
import `in`.belriren.d.utilities.DAssert

object DNetworkReceiver : DApplicationLifeCycleCallback() {
    /**
     * Starts false, so observers see no connection until the first callback or broadcast arrives.
     */
    var hasInternet = false
    var mIsRegisterReceiver = false

  fun init(context: Context) {
      DLog.trace()
      val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          val networkCallback = object : ConnectivityManager.NetworkCallback() {
              override fun onAvailable(network: Network) {
                  DLog.trace()
                  hasInternet = true
                  broadcast()
              }

              override fun onLost(network: Network) {
                  DLog.trace()
                  hasInternet = false
                  broadcast()
              }
          }
          // Below API 24 nothing is registered here, so only the receiver registered in onResume
          // updates the state.
          cm.registerDefaultNetworkCallback(networkCallback)
      }
  }

    private var networkChangeReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        DLog.trace()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Any non-null active network counts as connected, and a null one counts as disconnected.
        // Both branches notify, even when the value did not change.
        if(cm.activeNetworkInfo!=null){
            hasInternet = true
            broadcast()
        }else {
            hasInternet = false
            broadcast()
        }
    }}

    internal fun broadcast() {
        DLog.trace()
        if(hasInternet) DLog.d("Connected") else DLog.d("Disconneted")
        notifyObserver()
    }

    override fun onResume() {
        DLog.trace()
        super.onResume()
        if (mIsRegisterReceiver)
            return
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        context?.registerReceiver(networkChangeReceiver, filter)
        mIsRegisterReceiver = true
    }

    override fun onPause() {
        DLog.trace()
        if (!mIsRegisterReceiver)
            return
        try {
            context?.unregisterReceiver(networkChangeReceiver)
            mIsRegisterReceiver = false
        } catch (e: Exception) {
           DTelemetry.exception(e)
        }
    }

    override fun onDestroy() {
        // Crashes if the receiver is still registered, so onPause must run before onDestroy.
        DAssert.verifyElseCrash(!mIsRegisterReceiver, "Why unregisterReceiver not called?")
        super.onDestroy()
        networkChangeReceiver = null
    }

}
