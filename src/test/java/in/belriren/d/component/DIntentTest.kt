/*
 * Checks that starting an activity with finish-old targets the given class, copies only the pane,
 * target and source extras into the new intent, and finishes the calling activity.
 */
package `in`.belriren.d.component

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ScreensTestApplication::class)
class DIntentTest {
    @Test
    fun startActivityWithFinishOld_handsOnTheExtrasAndFinishes() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The other extra is a control: it is expected to be dropped, which shows the helper
        // copies the named keys and not the whole extras bundle.
        val old = Intent().putExtra("pane", "music").putExtra("target", "r01").putExtra("source", "push").putExtra("other", "x")

        DIntent.startActivityWithFinishOld(activity, TestSimpleActivity::class.java, old)

        // Robolectric records the started intent instead of launching it, so it is read back here.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TestSimpleActivity::class.java.name, started.component!!.className)
        assertEquals(listOf("music", "r01", "push"), listOf("pane", "target", "source").map { started.getStringExtra(it) })
        assertNull(started.getStringExtra("other"))
        assertTrue(activity.isFinishing)
    }
}
