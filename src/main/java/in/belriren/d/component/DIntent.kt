/*
 * Starts another activity and carries over the "pane", "target" and "source" string extras from a
 * previous intent. The second function also passes the calling activity to
 * DUtils.clearFinishActivity after the launch.
 */
package `in`.belriren.d.component

import android.app.Activity
import android.content.Intent

import `in`.belriren.d.DUtils

object DIntent {
    fun startActivity(context: Activity, cls: Class<out Activity>, oldIntent: Intent?) {
        val i = Intent(context, cls)
        // Each extra is copied only when present, so a null oldIntent or a missing key just gives
        // a bare launch.
        oldIntent?.getStringExtra("pane")?.let { i.putExtra("pane", it) }
        oldIntent?.getStringExtra("target")?.let { i.putExtra("target", it) }
        oldIntent?.getStringExtra("source")?.let { i.putExtra("source", it) }
        context.startActivity(i)
    }

    fun startActivityWithFinishOld(context: Activity, cls: Class<out Activity>, oldIntent: Intent?) {
        val i = Intent(context, cls)
        oldIntent?.getStringExtra("pane")?.let { i.putExtra("pane", it) }
        oldIntent?.getStringExtra("target")?.let { i.putExtra("target", it) }
        oldIntent?.getStringExtra("source")?.let { i.putExtra("source", it) }
        context.startActivity(i)
        DUtils.clearFinishActivity(context)
    }
}
