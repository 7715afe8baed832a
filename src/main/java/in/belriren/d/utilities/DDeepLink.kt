/*
 * Turns a URL string into a local broadcast command. The URI host goes into the "pane" extra and
 * its "id" query parameter into "target", which is null when that parameter is absent. Parse or
 * send exceptions go to telemetry. The object registers with DLifeCycleManager the first time it
 * is initialised.
 */
package `in`.belriren.d.utilities

import android.content.Intent
import android.net.Uri

import `in`.belriren.d.DLocalBroadcast
import `in`.belriren.d.DLog
import `in`.belriren.d.DTelemetry
import `in`.belriren.d.lifecyle.DApplicationLifeCycleObserver
import `in`.belriren.d.lifecyle.DLifeCycleManager

object DDeepLink : DApplicationLifeCycleObserver() {

    init {
        DLifeCycleManager.registerNoContext(this)
    }
    fun openDeepLink(url: String) {
        DLog.trace(url)
        try {
            val uri = Uri.parse(url)
            val intent = Intent(DLocalBroadcast.ACTION_CMD)
            intent.putExtra("pane", uri.host)
            intent.putExtra("target", uri.getQueryParameter("id"))
            DLocalBroadcast.sendLocalBroadcast(intent)
        } catch (e: Exception) {
            DTelemetry.exception(e)
        }
    }

}
