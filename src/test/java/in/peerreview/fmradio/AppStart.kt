package `in`.peerreview.fmradio

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import `in`.peerreview.fmradio.activity.AppPaneSplashActivity
import `in`.peerreview.fmradio.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import `in`.belriren.android.utils.new_.MediaSessionHost
import org.robolectric.shadows.ShadowDialog

/**
 * The "Start" runner (not a test: `mvn -q test -Dtest=AppStart`): the host's part only. It starts
 * the backend stand-in and points the app at it before the app is created (AppHost), launches
 * AppPaneSplashActivity as the launcher would, lets it boot into MainActivity and prints what the
 * screen shows: each visible view's type, id and text. The language choice of the first start is
 * left with its close button.
 */
@RunWith(RobolectricTestRunner::class)
// a phone-sized screen
@Config(shadows = [MediaSessionHost.SessionMetadata::class], qualifiers = "w411dp-h891dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
class AppStart {

    @Test
    fun start() {
        val backend = AppHost.start()
        println("Backend stand-in at ${backend.baseUrl}")
        try {
            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            val splash = Robolectric.buildActivity(AppPaneSplashActivity::class.java, launch).setup().get()
            AppHost.idleUntil(rounds = 20)
            print(splash)
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.close)?.performClick()
            val main = AppHost.launchNext(splash, MainActivity::class.java).get()
            AppHost.idleUntil(rounds = 20)
            print(main)
        } finally {
            AppHost.stop(backend)
        }
    }

    private fun print(activity: Activity) {
        println("=== ${activity.javaClass.simpleName}")
        print(activity.window.decorView, 0)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach {
            println("=== dialog")
            print(it.window!!.decorView, 0)
        }
    }

    private fun print(view: View, depth: Int) {
        if (!view.isShown) return
        val id = if (view.id > 0) try { view.resources.getResourceEntryName(view.id) } catch (e: Exception) { "" } else ""
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() } ?: view.contentDescription ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + (if (id.isEmpty()) "" else " #$id") + (if (text.isEmpty()) "" else " \"$text\""))
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it), depth + 1) }
    }
}
