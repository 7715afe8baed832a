/*
 * Provides a generic fragment that inflates a layout given by id and hands the resulting view to a
 * render callback. It also listens for local "GetData" broadcasts and forwards each one with the
 * current view to an event callback. The newInstance helper packs the layout id into the arguments
 * and copies both callbacks from a navigation entry.
 */
package `in`.belriren.d

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class DFragment : androidx.fragment.app.Fragment() {

  var render: ((View) -> Unit)? = null

  var event: ((View, Intent) -> Unit)? = null

  private var layoutId: Int = 0

  //--------------------------------------------------------------| LifeCycle |---------------------------------------------------------------//

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The receiver is registered for the fragment's whole lifetime and is unregistered in
    // onDestroy.
    context?.let { LocalBroadcastManager.getInstance(it).registerReceiver(mReceiver, IntentFilter("GetData")) }
    // This throws if no arguments were set, and it yields 0 if the key is missing.
    layoutId = arguments?.getInt("LAYOUT_ID")!!
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    DLog.trace()
    val view = inflater.inflate(layoutId, container, false)
    // The callback runs on every view creation, so it must be safe to repeat.
    render?.invoke(view)
    return view
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    DLog.trace()
    super.onActivityCreated(savedInstanceState)
  }

  override fun onDestroy() {
    DLog.trace()
    context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(mReceiver) }
    super.onDestroy()
  }

  //-------------------------------------------------------| Event Broadcast Receiver |-------------------------------------------------------//

  private val mReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      DLog.d("Got Event")
      // Broadcasts that arrive while no view exists, before onCreateView or after the view is
      // destroyed, are dropped.
      view?.let {
        event?.invoke(it, intent)
      }
    }
  }

  object STATIC {
    fun newInstance(entry: DNavigation.Entry): Fragment {
      val fragment = DFragment()
      val arg = Bundle()
      arg.putInt("LAYOUT_ID", entry.layoutId)
      fragment.arguments = arg
      // The callbacks are not stored in the Bundle, so an instance that the system recreates from
      // its arguments alone has both set to null.
      fragment.render = entry.render
      fragment.event = entry.event
      return fragment
    }
  }

}
