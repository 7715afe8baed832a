/*
 * Collects stateless helpers used across the app: launching intents, reading package version data,
 * converting between dp and pixels, showing and hiding the keyboard, finishing activities or
 * killing the process, and turning UTC timestamp strings into hour counts or short "time ago"
 * labels. Every member lives on one object and keeps no state between calls. The two timestamp
 * helpers use the same parse pattern, and the close helpers share one path: telemetry is flushed
 * before the process is killed. Several helpers cast the given Context to Activity or a system
 * service, so callers must pass a matching object.
 */
package `in`.belriren.d

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity

import `in`.belriren.d.component.DNavActivity
import `in`.belriren.d.utilities.DAnimation
import `in`.belriren.d.views.DDialog

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Utilities are different kind of helper function for almost any common task.
 * This includes app semantics
 */
object DUtils {

    /**
     * Groups the drawable resource ids for one colour theme so that callers can apply the gradient
     * and rounded-rect variants together.
     */
    data class RandColor(
        val gradient_light: Int,
        val round_rect_stroke: Int,
        val round_rect_fill: Int,
        val round_rect_state: Int,
    )

    fun getSystemTime(): String {
        /**
         * Uses a 12-hour pattern with no AM/PM marker, in the default locale and time zone, so
         * 14:05 and 02:05 both read "02:05".
         */
        return SimpleDateFormat("hh:mm").format(Date())
    }


    /**
     * Returns null when the package manager has no launch intent for this package; otherwise the
     * extras "pane" and "target" ride on the launcher intent, so whichever activity it starts must
     * read them.
     */
    fun buildNavigationIntent(context: Context, section: String, targetID: String): Intent? {
        return context.packageManager.getLaunchIntentForPackage(context.packageName)?.putExtra(
            "pane",
            section
        )?.putExtra("target", targetID)
    }

    fun openFacebookPage(context: Context, url: String) {
        var intent: Intent
        try {
            var url = url // url is https://www.facebook.com/yourPage
            // Throws NameNotFoundException when the Facebook app is not installed, which sends
            // control to the catch and keeps the https url; an installed but disabled app also
            // keeps the https url.
            if (context.packageManager.getApplicationInfo("com.facebook.katana", 0).enabled) {
                url = "fb://facewebmodal/f?href=$url"
            }
            intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        } catch (e: PackageManager.NameNotFoundException) {
            intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        }
        // Failures here, such as no activity able to handle the uri, go to telemetry instead of
        // crashing the caller.
        try {
            context.startActivity(intent)
        } catch (ex: Exception) {
            DTelemetry.exception(ex)
        }
    }

    fun version(context: Context): String {
        try {
            val manager = context.packageManager
            val info = manager.getPackageInfo(context.packageName, 0)
            // Produces "name (code)", for example "1.4 (27)"; any failure yields the fixed
            // fallback string.
            return info.versionName + " (" + info.versionCode + ")"
        } catch (e: java.lang.Exception) {
            DTelemetry.exception(e)
            e.printStackTrace()
            return "Unknown Version"
        }
    }

    fun versionCode(context: Context): String {
        try {
            val manager = context.packageManager
            val info = manager.getPackageInfo(context.packageName, 0)
            // With versionCode 27 this returns "V.27"; on failure it returns "V.0".
            return "V." + info.versionCode
        } catch (e: java.lang.Exception) {
            DTelemetry.exception(e)
            e.printStackTrace()
            return "V.0"
        }
    }

    fun getPlayStoreUrl(context: Context): String {
        return "https://play.google.com/store/apps/details?id=" + context.packageName
    }

    fun dpToPixel(c: Context, dp: Float): Float {
        // Multiplies by the screen density, so 16 dp at density 2.0 gives 32 pixels; pixelToDp
        // divides by the same factor.
        val scale = c.resources.displayMetrics.density
        return dp * scale
    }

    fun pixelToDp(c: Context, pixel: Float): Float {
        val scale = c.resources.displayMetrics.density
        return pixel / scale
    }

    /**
     * Restarts the activity without transition animations.
     */
    fun smoothRestart(context: DNavActivity) {
        // Finishing first and restarting with the same intent recreates the activity with its
        // original extras; passing zero to both overridePendingTransition calls removes the exit
        // and enter animations.
        context.finish()
        context.overridePendingTransition(0, 0);
        context.startActivity(
            context.getIntent()
        )
        context.overridePendingTransition(0, 0);
    }

    /**
     * Flushes telemetry before closing; with isForce the activity stack is finished
     * and the process is killed.
     */
    fun closeApp(activity: Activity, isForce: Boolean = false) {
        // Telemetry is flushed on every call, but only with isForce are the task's activities
        // finished and the process killed.
        DTelemetry.flashAll()
        if (isForce) {
            activity.finishAffinity() // For Activity
            try {
                android.os.Process.killProcess(android.os.Process.myPid())
            } catch (e: Exception) {
                DLog.trace()
            }
        }
    }

    fun hideKeyboard(view: View) {
        DLog.trace()
        // A null manager ends the call early so that the hide request never runs on null.
        val imm = view.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager?
            ?: return

        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun openKeyboard(view: View) {
        // Focus is requested first so that the view can take the keyboard's input.
        view.requestFocus()
        (view.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
            view,
            InputMethodManager.SHOW_IMPLICIT
        )
    }

    fun safeFinishActivity(activity: Activity) {
        activity.finish()
        // Finishes this activity and then every activity below it in the same task that shares its
        // affinity.
        activity.finishAffinity()
    }

    fun killProcess() {
        DLog.trace()
        // Flushes telemetry before the kill, because nothing after killProcess runs in this
        // process.
        DTelemetry.flashAll()
        try {
            android.os.Process.killProcess(android.os.Process.myPid())
        } catch (e: Exception) {
            DLog.trace()
        }
    }

    /**
     * Calculate hours between now and a specified dateaStr in timestamp format
     */
    fun getHoursSpent(strDate: String?): Int {
        // Int.MAX_VALUE is the single answer for a null, unparsable or future timestamp, so
        // callers can't tell these cases from a very old one.
        if (strDate == null) {
            return Int.MAX_VALUE
        }
        try {
            val dateFormat =
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            // The pattern expects input such as "2020-01-02T03:04:05.678" and reads it as UTC.
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            val past = dateFormat.parse(strDate).time
            val now = System.currentTimeMillis()
            if (past <= now && past > 0) {
                // Truncates the result, so a gap of 3.5 HOUR_MILLIS gives 3.
                return ((now - past) / HOUR_MILLIS).toInt()
            }
        } catch (e: Exception) {
            DTelemetry.exception(e)
            e.printStackTrace()
        }
        return Int.MAX_VALUE
    }

    /**
     * Convert a specified dateaStr in timestamp format to nice readable string, 29m, 3h etc.
     */
    fun convertTsToTimeAgo(strDate: String?): String? {
        // A null or unparsable string yields "0s", whereas a future or non-positive time reaches
        // the final null return.
        if (strDate == null) {
            return "0s"
        }
        val past: Long
        try {
            val dateFormat =
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            past = dateFormat.parse(strDate).time
        } catch (e: Exception) {
            DTelemetry.exception(e)
            e.printStackTrace()
            return "0s"
        }
        val now = System.currentTimeMillis()
        if (past <= now && past > 0) {
            val diff = now - past
            // The branches are checked in order; for example, a gap of 75 MINUTE_MILLIS gives
            // "1h", 49.9 gives "49m" and 30 HOUR_MILLIS gives "yesterday".
            if (diff < MINUTE_MILLIS) {
                return "now"
            } else if (diff < 2 * MINUTE_MILLIS) {
                return "1m"
            } else if (diff < 50 * MINUTE_MILLIS) {
                return (diff / MINUTE_MILLIS).toString() + "m"
            } else if (diff < 90 * MINUTE_MILLIS) {
                return "1h"
            } else if (diff < 24 * HOUR_MILLIS) {
                return (diff / HOUR_MILLIS).toString() + "h"
            } else if (diff < 48 * HOUR_MILLIS) {
                return "yesterday"
            } else {
                return (diff / DAY_MILLIS).toString() + "d"
            }
        }
        return null
    }

    fun getDisplayWidthHeight(context: Context): DisplayMetrics {
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics
    }

    /**
     * Simple XOR encryption/decryption with a repeating key
     */
    fun XORencryptDecrypt(input: String, key: String): String {
        val output = StringBuilder()
        for (i in input.indices) {
            // XORs each character with the key character at index i mod key length, so running the
            // output again with the same key restores the input; an empty key throws
            // ArithmeticException.
            output.append((input[i].code xor key[i % key.length].code).toChar())
        }
        return output.toString()
    }

    fun isDebug(): Boolean {
        return BuildConfig.DEBUG
    }

    fun getSerial(): String {
        return "NOT NEEDED"
    }

    fun getAndroidVersion(): String {
        val release = Build.VERSION.RELEASE
        val sdkVersion = Build.VERSION.SDK_INT
        return "Android SDK: $sdkVersion ($release)"
    }

    fun getDeviceInfo(context: Context): Map<String, String> {
        // A LinkedHashMap keeps the keys in insertion order, so the map iterates in the order
        // written below.
        val deciceData = LinkedHashMap<String, String>()
        deciceData["type"] = "launch"
        deciceData["app_id"] = context.packageName
        deciceData["app_version"] = version(context)
        deciceData["device_os"] = "Android"
        deciceData["device_id"] = getSerial()
        deciceData["device_api"] = getAndroidVersion()
        deciceData["device"] = Build.DEVICE
        deciceData["model"] = Build.MODEL
        deciceData["product"] = Build.PRODUCT
        return deciceData
    }

    fun doSafeFinishWithDialog(activity: Activity) {

        // Both buttons call closeApp(activity); Kotlin prefers the overload that needs no default
        // argument, so this is the one-parameter closeApp below, which finishes the activities and
        // kills the process.
        DDialog.showRatingDialog(
            WeakReference(activity),
            cbOk = {
                closeApp(activity)
            },
            cbCancel = {
                closeApp(activity)
            }
        )
    }

    fun getRandomLightGradient(): Int {
        val gradients = listOf(
            R.drawable.gradient_light_blue,
            R.drawable.gradient_light_red,
            R.drawable.gradient_light_green,
            R.drawable.gradient_light_yellow
        )
        return gradients.random()
    }

    fun getRandomColor(): RandColor {
        val colors = listOf(
            RandColor(
                gradient_light = R.drawable.gradient_light_red,
                round_rect_stroke = R.drawable.round_rect_stroke_red,
                round_rect_fill = R.drawable.round_rect_fill_red,
                round_rect_state = R.drawable.round_rect_state_red
            )
        )
        // The list holds one entry, so this always returns the red set.
        return colors.random()
    }

    fun getRandomRingBackground(): Int {
        val colors = listOf(
            R.drawable.rect_ring_tint,
            R.drawable.rect_ring_green,
            R.drawable.rect_ring_blue,
            R.drawable.rect_ring_pink,
            R.drawable.rect_ring_yellow,
            R.drawable.rect_ring_red
        )
        return colors.random()
    }

    fun getRandomDarkGradient(): Int {
        val gradients = listOf(
            R.drawable.gradient_dark_blue,
            R.drawable.gradient_dark_red,
            R.drawable.gradient_dark_green,
            R.drawable.gradient_dark_yellow
        )
        return gradients.random()
    }

    fun makeActivityFullScreen(activity: AppCompatActivity) {
        DTheme.applyThemeOnActivity(activity)
        // requestWindowFeature must run before the activity's content view is set, so this helper
        // belongs before setContentView.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE)
        activity.supportActionBar?.hide()
    }

    fun clearFinishActivity(activity: Activity) {
        activity.finishAffinity()
        activity.finish()
    }

    /**
     * Unlike closeApp with isForce true, this calls finish before finishAffinity and goes through
     * killProcess, which logs a trace before flushing.
     */
    fun closeApp(activity: Activity) {
        safeFinishActivity(activity)
        killProcess()
    }

    fun setVisisbiltyWithAutoDismiss(view: View, visibility: Int) {
        // Only GONE hides at once; any other value, INVISIBLE included, shows the view and then
        // schedules it to fade out after a delay of 5000.
        if (visibility == View.GONE) {
            DAnimation.setVisibilityWithFading(view, View.GONE)
            return
        }
        DAnimation.setVisibilityWithFading(view, View.VISIBLE)
        DThread.runOnUiThreadWithDelay(
            cb = {
                DAnimation.setVisibilityWithFading(view, View.GONE)
            },
            5000
        )
    }
}
