/*
 * Shows a full-screen splash with the app version, then boots. When the per-version language check
 * passes, it first runs language selection, and that flow's second callback restarts the boot.
 * Otherwise the network manager's clean boot either opens the main screen with this activity's
 * intent or shows an error dialog.
 */
package `in`.peerreview.fmradio.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import `in`.belriren.d.DApplicationStorage
import `in`.belriren.d.DLog
import `in`.belriren.d.DPreferences
import `in`.belriren.d.DTextView
import `in`.belriren.d.DThread
import `in`.belriren.d.DUtils
import `in`.belriren.d.component.DApplication
import `in`.belriren.d.component.DIntent
import `in`.belriren.d.component.DSimpleActivity
import `in`.belriren.d.views.DDialog
import `in`.peerreview.fmradio.FMRadioApplication
import `in`.peerreview.fmradio.R
import `in`.peerreview.fmradio.subview.Utils
import java.lang.ref.WeakReference

class AppPaneSplashActivity : DSimpleActivity() {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, AppPaneSplashActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        DLog.trace()

        super.onCreate(savedInstanceState)

        DUtils.makeActivityFullScreen(this)

        setContentView(R.layout.activity_splash)

        findViewById<DTextView>(R.id.activity_splash_version).text = DUtils.version(this)

        performBootSequence()

    }

    private fun performBootSequence() {
        DApplication.mDAppConfig.refresh()

        val shouldPass = DPreferences.shouldPassOnlyOneTimePerVersion(this, "PREF_LANGUAGE_96")
        DLog.d("Showing Lang: $shouldPass")
        if (shouldPass) {
            // The first callback does nothing; the second reruns this method, so the one-time
            // check above is evaluated again before any network boot.
            Utils.performLanguageSelection(this@AppPaneSplashActivity, true,
                    {}, {
                        performBootSequence()
                    })
        } else {
            FMRadioApplication.mNetworkManager.performCleanBoot({
                // The splash's own intent is handed on, so the main screen receives whatever
                // launched the app.
                DIntent.startActivityWithFinishOld(this, MainActivity::class.java, intent)
            }, {
                showBootError()
            })
        }
    }

    private fun showBootError() {
        DLog.printStackInRelease("Boot Error")
        // The dialog's callback finishes the splash, so a failed boot ends here.
        DDialog.showDialog(WeakReference<Activity>(this), R.string.something_went_wrong, R.string.not_able_to_load_any_channel)
        { finish() }
    }

    override fun handleIntent(pane: String, target: String) {
        super.handleIntent(pane, target)
    }

    override fun onPause() {
        super.onPause()
        // DApplicationStorage.flash runs on a background thread, so onPause returns without
        // waiting for it.
        DThread.runOnBackground {
            DApplicationStorage.flash()
        }
    }


}
