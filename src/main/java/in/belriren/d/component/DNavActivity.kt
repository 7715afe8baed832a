/*
 * Base activity that arranges app config, locale, navigation and intent handling in a fixed
 * lifecycle, while subclasses supply the layout and the hook methods. onCreate runs the hooks in
 * this order: onBeforeRenderingUI, the layout, config init, onAfterRenderingUI, locale init, then
 * onBootStart. Each processed intent goes to the intent-level handleIntent and to navigation, then
 * to handleIntent(pane, target) if it has a non-empty "pane". The upgrade dialog can be shown from
 * each resume and from the config refresh callback registered here.
 */
package `in`.belriren.d.component

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.view.KeyEvent

import androidx.appcompat.app.AppCompatActivity

import `in`.belriren.d.DLocaleHelper
import `in`.belriren.d.DLog
import `in`.belriren.d.DNeedUpgrade
import `in`.belriren.d.DSameViewNavigation
import `in`.belriren.d.DTelemetry
import `in`.belriren.d.DUtils

abstract class DNavActivity : AppCompatActivity() {
    abstract fun getResorceLayout(): Int
    var mIntent: Intent? = null
    var navigation: DSameViewNavigation? = null
    private var startTime: Long = 0
    /**
     * onKeyDown calls these listeners in insertion order for each key-down event. They cannot
     * consume the event, because the return value always comes from super.
     */
    val onKeyEvent = arrayListOf<(KeyEvent) -> Unit>()
    lateinit var mDActivityHelper: DActivityHelper

    /**
     * Added to mDAppConfig.onRefreshCb in onCreate and removed in onDestroy; if it is null before
     * onCreate, it is never registered.
     */
    var mRefreshCb: (() -> Unit)? = {
        if (DApplication.mDAppConfig.needUpgrade()) {
            showUpgradeDialog()
        }
    }

    abstract fun onCommonBackPressed(isLast: Boolean)
    abstract fun handleIntent(intent: Intent)

    /**
     * Back handling is left wholly to navigation, which reports to onCommonBackPressed through the
     * callback given in onCreate; super is never called.
     */
    final override fun onBackPressed() {
        navigation?.onBackPressed()
    }

    abstract fun onBeforeRenderingUI()
    abstract fun onAfterRenderingUI()
    abstract fun onBootStart()

    final override fun onCreate(savedInstanceState: Bundle?) {
        DLog.trace()
        // The helper and its onIntentFromLB hook are set up before super.onCreate runs, so intents
        // it delivers take the same onNewIntent path.
        mDActivityHelper = DActivityHelper(this)
        mDActivityHelper.onCreate()
        mDActivityHelper.onIntentFromLB = {
            onNewIntent(it)
        }
        super.onCreate(savedInstanceState)
        navigation = DSameViewNavigation(this) { onCommonBackPressed(it) }
        onBeforeRenderingUI()
        DUtils.makeActivityFullScreen(this)
        setContentView(getResorceLayout())
        // The callback is added before init() is called, so a refresh raised during init would
        // already reach it.
        mRefreshCb?.let { DApplication.mDAppConfig.onRefreshCb.add(it) }
        DApplication.mDAppConfig.init()
        onAfterRenderingUI()
        DLocaleHelper.init(this)
        onBootStart()
        DLog.markEnd()
    }

    override fun onDestroy() {
        mDActivityHelper.onDestroy()
        mDActivityHelper.onIntentFromLB = null
        DLocaleHelper.onDestroy()
        // Removal has to come before mRefreshCb is nulled. Otherwise remove would get null and the
        // callback would stay registered, still holding this activity.
        DApplication.mDAppConfig.onRefreshCb.remove(mRefreshCb)
        mRefreshCb = null
        super.onDestroy()
    }


    override fun onPostCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        DLog.trace()
        super.onPostCreate(savedInstanceState, persistentState)

    }

    private fun showUpgradeDialog() {
        DNeedUpgrade.showVersionUpdateAsDialog(this) {}
    }


    // wrap the base context with the app's locale
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(DLocaleHelper.onAttach(newBase, DApplication.sAppConfig.defaultLang))
    }

    override fun onResume() {
        DLog.trace()
        mDActivityHelper.onResume()
        super.onResume()
        startTime = System.currentTimeMillis()
        // The latest intent (the launch one or the last from onNewIntent) is processed on every
        // resume, not just once, so its "pane" and "target" are handled again each time the
        // activity returns.
        processIntent(intent)
        // Checked here as well as in mRefreshCb, so the dialog can come back on each resume while
        // an upgrade is still needed.
        if (DApplication.mDAppConfig.needUpgrade()) {
            showUpgradeDialog()
        }
    }

    override fun onPause() {
        mDActivityHelper.onPause()
        super.onPause()
    }

    private fun printIntent(intent: Intent) {
        DLog.d("============================================================================")
        DLog.d("EXTRA: ${intent.extras}")
        DLog.d("ACTION: ${intent.action}")
    }

    final override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes this the intent that later onResume calls reprocess, in place of the
        // launch intent.
        setIntent(intent)
        processIntent(intent)
    }

    private fun processIntent(intent: Intent?) {
        DLog.trace(">>>>>>>>>>>  Intent : $intent, extra: ${intent?.extras}  <<<<<<<<<<<<<<<<<<<<<<<<")
        notifyHandleIntent(intent)
        // True only for a non-null, non-empty pane. For example, pane="home" with no target calls
        // handleIntent("home", ""), while a missing or empty pane is only logged.
        if (!(intent?.getStringExtra("pane")?.isEmpty() ?: true)) {
            handleIntent(intent?.getStringExtra("pane")!!, intent.getStringExtra("target") ?: "")
        } else {
            DLog.d("Missing pane in intent")
        }
    }

    private fun notifyHandleIntent(intent: Intent?) {
        if (intent != null) {
            printIntent(intent)
            handleIntent(intent)
            navigation?.handleIntent(intent)
            // A "type" extra, when present, is sent as the telemetry action name.
            intent.getStringExtra("type")?.let { DTelemetry.action(it, hashMapOf("msg" to "app has opened by this intent")) }
        }
        // mIntent is cleared on every call, even when intent is null.
        mIntent = null
    }

    open fun handleIntent(pane: String, target: String) {
        DLog.trace("Got data from external: $pane -> $target")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        DLog.trace()
        for (e in onKeyEvent) {
            e(event)
        }
        return (super.onKeyDown(keyCode, event))
    }
}
