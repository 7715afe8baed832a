package `in`.belriren.d

import android.app.Activity
import `in`.belriren.d.views.DDialog
import java.lang.ref.WeakReference

/**
 * Tells the user that this version is below the remote minimum and sends them to the store.
 */
object DNeedUpgrade {
    fun showVersionUpdateAsDialog(activity: Activity, cb: () -> Unit) {
        DLog.trace()
        DDialog.showDialog(WeakReference(activity), R.string.need_upgrade_title, R.string.need_upgrade_subtitle) {
            DExternalIntent.navigatePlayStore(activity)
            cb()
        }
    }
}
