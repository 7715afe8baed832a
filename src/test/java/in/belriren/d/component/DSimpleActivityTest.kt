/*
 * Checks that a simple activity passes the launch intent's pane and target to handleIntent, keeps
 * receiving ACTION_VIEW local broadcasts while alive, and stops receiving them once destroyed.
 */
package `in`.belriren.d.component

import android.content.Intent
import `in`.belriren.d.DLocalBroadcast
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Records each handled intent as "pane target", in the order they arrive.
 */
class TestSimpleActivity : DSimpleActivity() {
    val intents = arrayListOf<String>()
    override fun handleIntent(pane: String, target: String) { intents.add("$pane $target") }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = ScreensTestApplication::class)
class DSimpleActivityTest {
    @Test
    fun launchIntentAndLocalBroadcasts_reachHandleIntentUntilDestroy() {
        val controller = Robolectric.buildActivity(TestSimpleActivity::class.java, Intent().putExtra("pane", "search").putExtra("target", "rock")).setup()
        val activity = controller.get()
        assertEquals(listOf("search rock"), activity.intents)

        DLocalBroadcast.sendLocalBroadcast(Intent(Intent.ACTION_VIEW).putExtra("pane", "home"))
        idleMain()
        // This broadcast has no target extra, so the target is expected as an empty string, which
        // leaves "home " with a trailing space.
        assertEquals(listOf("search rock", "home "), activity.intents)

        // After destroy, the third broadcast is expected to add nothing, so the count stays at 2.
        controller.pause().stop().destroy()
        DLocalBroadcast.sendLocalBroadcast(Intent(Intent.ACTION_VIEW).putExtra("pane", "home"))
        idleMain()
        assertEquals(2, activity.intents.size)
    }
}
