package `in`.belriren.d

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes

/**
 * Starts the Android intents that leave the app: the store page, the publisher's apps, sharing,
 * mail and the web browser.
 */
object DExternalIntent {

    fun navigatePlayStore(context: Context) {
        DLog.trace()
        // The store app is tried first; without it the same page opens in the browser.
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
        } catch (e: ActivityNotFoundException) {
            navigateWebBrowser(context, DUtils.getPlayStoreUrl(context))
        }
    }

    fun GoToMarket(activity: Activity) {
        DLog.trace()
        val publisher = activity.resources.getString(R.string.market_publisher_id)
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:$publisher")))
        } catch (e: ActivityNotFoundException) {
            navigateWebBrowser(activity, "https://play.google.com/store/apps/developer?id=$publisher")
        }
    }

    fun shareApp(activity: Activity, msg: String = activity.resources.getString(R.string.share_app_msg, DUtils.getPlayStoreUrl(activity))) {
        DLog.trace()
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.applicationInfo.loadLabel(activity.packageManager).toString())
        intent.putExtra(Intent.EXTRA_TEXT, msg)
        start(activity, Intent.createChooser(intent, activity.resources.getString(R.string.share_via)))
    }

    fun sendMail(activity: Activity, @StringRes mailTo: Int) {
        DLog.trace()
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.resources.getString(mailTo)))
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.applicationInfo.loadLabel(activity.packageManager).toString() + " " + DUtils.version(activity))
        start(activity, intent)
    }

    fun navigateWebBrowser(context: Context, url: String) {
        DLog.trace(url)
        start(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun start(context: Context, intent: Intent) {
        // No app to handle the intent is reported to telemetry instead of crashing.
        try {
            context.startActivity(intent)
        } catch (ex: Exception) {
            DTelemetry.exception(ex)
        }
    }
}
