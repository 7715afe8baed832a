/*
 * Provides the shared fixtures for the screen tests and uses them to test the navigation
 * activity's lifecycle. The fixtures are an application with a fixed config, a recording pane, a
 * recording navigation activity and a looper helper. The activity's hooks run in order: before
 * rendering, after rendering, then boot. Panes are registered after rendering and HOME is
 * navigated to at boot. Pane and target extras, from a launch intent or a local broadcast, reach
 * handleIntent; the named pane becomes visible and receives the target. Pausing the activity
 * pauses its panes.
 */
package `in`.belriren.d.component

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import `in`.belriren.d.DLocalBroadcast
import `in`.belriren.d.DSameViewNavigation
import `in`.belriren.d.R
import `in`.belriren.d.views.DAppPaneView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The library's application with a plain config. */
class ScreensTestApplication : DApplication() {
    override fun getAppConfig() = AppConfig("in.peerreview.fmradio", 100, "8.0.100", false)
}

/** A pane that records what the navigation tells it. */
class TestPane(context: Context) : DAppPaneView(context, Robolectric.buildAttributeSet().build()) {
    /**
     * Each hook appends one line, so a test can assert on the last call or on the whole order.
     */
    val calls = arrayListOf<String>()
    override fun onViewAboutToShow(firstTime: Boolean, onBackPressed: Boolean, anyArgs: Any?) { calls.add("show $firstTime $onBackPressed $anyArgs") }
    override fun onViewAboutToHide() { calls.add("hide") }
    override fun handleIntentTarget(targetId: String) { calls.add("target $targetId") }
    override fun onPause() { calls.add("pause") }
}

/** A DNavActivity with a HOME and a SECOND pane that records its hooks. */
class TestNavActivity : DNavActivity() {
    val calls = arrayListOf<String>()
    /**
     * Both panes are set in onAfterRenderingUI; as with any lateinit, reading them earlier throws.
     */
    lateinit var home: TestPane
    lateinit var second: TestPane
    override fun getResorceLayout() = R.layout.bottom_sheet_sample
    override fun onBeforeRenderingUI() { calls.add("before") }
    override fun onAfterRenderingUI() {
        calls.add("after")
        home = TestPane(this)
        second = TestPane(this)
        // Both panes sit in the content frame, and navigation decides which one is visible; the
        // tests observe that through visibility.
        findViewById<ViewGroup>(android.R.id.content).addView(home)
        findViewById<ViewGroup>(android.R.id.content).addView(second)
        // HOME is the default pane; SECOND is registered with a slide-from-the-right animation.
        navigation?.register("HOME", home, isDefault = true)
        navigation?.register("SECOND", second, DSameViewNavigation.ANIMATION_TYPE.SLIDE_RIGHT)
    }
    override fun onBootStart() {
        calls.add("boot")
        // Navigating to HOME at boot is what makes the home pane visible in the first test.
        navigation?.navigate("HOME")
    }
    override fun onCommonBackPressed(isLast: Boolean) { calls.add("back $isLast") }
    override fun handleIntent(intent: Intent) {}
    /**
     * The tests record only this two-string overload; the Intent overload is left empty.
     */
    override fun handleIntent(pane: String, target: String) { calls.add("intent $pane $target") }
}

/**
 * Advances the paused main looper by ms milliseconds and runs every task due by then. With the
 * default of 0, only tasks that are already due run.
 */
fun idleMain(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

@RunWith(RobolectricTestRunner::class)
@Config(application = ScreensTestApplication::class)
class DNavActivityTest {
    @Test
    fun create_rendersLayoutAndHooks_backOnHomeGoesToCommonHandler() {
        val activity = Robolectric.buildActivity(TestNavActivity::class.java).setup().get()

        assertEquals(listOf("before", "after", "boot"), activity.calls)
        assertNotNull(activity.findViewById<View>(R.id.subtitle))
        assertEquals(View.VISIBLE, activity.home.visibility)
        // Only HOME has been shown, so back has nowhere to go and the common handler receives
        // isLast = true.
        activity.onBackPressed()
        assertEquals("back true", activity.calls.last())
    }

    @Test
    fun intentExtrasAndLocalBroadcast_reachHandleIntentAndThePane() {
        // The extras use lower-case pane names while the panes are registered as HOME and SECOND,
        // so the test expects the match to ignore case.
        val intent = Intent().putExtra("pane", "second").putExtra("target", "t1")
        val activity = Robolectric.buildActivity(TestNavActivity::class.java, intent).setup().get()
        // Idling 500 ms lets delayed work posted during start-up run before the checks.
        idleMain(500)

        assertEquals("intent second t1", activity.calls.last())
        assertEquals("target t1", activity.second.calls.last())
        assertEquals(View.VISIBLE, activity.second.visibility)
        assertEquals(View.GONE, activity.home.visibility)

        // The same extras, sent as an ACTION_VIEW local broadcast, reach handleIntent without a
        // new launch.
        DLocalBroadcast.sendLocalBroadcast(Intent(Intent.ACTION_VIEW).putExtra("pane", "home").putExtra("target", "t2"))
        idleMain()
        assertEquals("intent home t2", activity.calls.last())
    }

    @Test
    fun newIntent_isTheOneHandledOnLaterResumes() {
        val controller = Robolectric.buildActivity(TestNavActivity::class.java, Intent().putExtra("pane", "second").putExtra("target", "t1")).setup()
        // After newIntent, a pause and resume must handle the new intent's extras rather than
        // those of the launch intent.
        controller.newIntent(Intent().putExtra("pane", "home").putExtra("target", "t2")).pause().resume()
        assertEquals("intent home t2", controller.get().calls.last())
    }

    @Test
    fun pause_reachesThePanes() {
        val activity = Robolectric.buildActivity(TestNavActivity::class.java).setup().pause().get()
        assertEquals("pause", activity.home.calls.last())
    }
}
