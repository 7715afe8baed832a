/*
 * Ties shake detection to a host lifecycle. onCreate registers a listener that opens a bug report
 * dialog with fixed choices and then notifies observers with null. Detection runs only between
 * onResume and onPause, and onDestroy releases the detector.
 */
package `in`.belriren.d

import android.app.Activity
import android.content.Context
import com.github.tbouron.shakedetector.library.ShakeDetector
import `in`.belriren.d.views.DDialog
import java.lang.ref.WeakReference

class DShakeDetector(
    private val mContext: Context
): DCallback<Any?>() {
    override fun onCreate() {
        ShakeDetector.create(mContext, object: ShakeDetector.OnShakeListener {
            override fun OnShake() {
                DDialog.showReportBugDialog(WeakReference(mContext as Activity), arrayListOf(
                    "FM Channel is not working",
                    "Missing FM Channel",
                    "UI bugs in the app",
                    "Music is not playing in background",
                    "App functionality is broken.",
                    "I would like to add new FM",
                    "I found other issues."
                ))
                // Observers are notified with null after the dialog is requested.
                notify(null)
            }
        })
        super.onCreate()
    }

    override fun onResume() {
        ShakeDetector.start()
        super.onResume()
    }

    override fun onPause() {
        ShakeDetector.stop()
        super.onPause()
    }

    override fun onDestroy() {
        object : ShakeDetector.OnShakeListener {
            override fun OnShake() {}
        }
        ShakeDetector.destroy()
        super.onDestroy()
    }
}
