/*
 * Checks the storage write permission and asks for it when it is missing. The answer comes
 * asynchronously: callers get false at once, and the activity's result callback can forward it to
 * onRequestPermissionsResult here.
 */
package `in`.belriren.d.component

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat

import `in`.belriren.d.DLog
import `in`.belriren.d.R
import `in`.belriren.d.views.DDialog

import java.lang.ref.WeakReference

class DRuntimePermission {
    fun isStoragePermissionGranted(activity: Activity): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                DLog.d("Permission is granted")
                true
            } else {
                DDialog.showToast(WeakReference(activity), R.string.need_permission)
                // Uses request code 1. The grant arrives later, so false is returned even if the
                // user then accepts.
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),1)
                false
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            DLog.d("Permission is granted")
            true
        }
    }

  fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        DLog.trace()
        // Only the first entry is checked, and it is only logged when granted; a denial or an
        // empty result does nothing.
        if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            DLog.d("Permission: ${(permissions[0])}was ${(grantResults[0])}")
        }
    }
}
