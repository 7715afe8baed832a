/*
 * Lighter activity base that passes its lifecycle calls to DActivityHelper and sends intents with
 * a non-empty "pane" to handleIntent(pane, target). The launch intent is handled once in
 * onPostCreate, and each later intent is handled in onNewIntent; nothing is reprocessed on resume.
 */
package `in`.belriren.d.component

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import `in`.belriren.d.DLog

open class DSimpleActivity : AppCompatActivity() {
    lateinit var mDActivityHelper: DActivityHelper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Unlike DNavActivity, the helper is created after super.onCreate. onIntentFromLB sends
        // its intents through onNewIntent.
        mDActivityHelper = DActivityHelper(this)
        mDActivityHelper.onCreate()
        mDActivityHelper.onIntentFromLB = {
            onNewIntent(it)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // onPostCreate runs after onCreate and onStart, so subclass setup is finished before the
        // launch intent is handled.
        processIntent(intent)
    }

    override fun onResume() {
        mDActivityHelper.onResume()
        super.onResume()
    }

    override fun onPause() {
        mDActivityHelper.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        mDActivityHelper.onDestroy()
        mDActivityHelper.onIntentFromLB = null
        super.onDestroy()
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent is not called, so the intent property keeps returning the launch intent.
        processIntent(intent)
    }

    private fun processIntent(intent: Intent?) {
        DLog.trace(">>>>>>>>>>>  Intent : $intent, extra: ${intent?.extras}  <<<<<<<<<<<<<<<<<<<<<<<<")
        // A missing or empty pane is ignored without logging, and a missing target becomes "".
        if (!(intent?.getStringExtra("pane")?.isEmpty() ?: true)) {
            handleIntent(intent?.getStringExtra("pane")!!, intent.getStringExtra("target") ?: "")
        }
    }

    open fun handleIntent(pane: String, target: String) {
        DLog.trace("Got data from external: $pane -> $target")
    }

}
