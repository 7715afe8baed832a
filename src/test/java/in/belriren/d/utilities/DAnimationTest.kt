/*
 * Checks the visibility animation helpers on a view attached to an activity. Hiding takes effect
 * only once the animation has run, after a second of looper time; showing takes effect at once.
 * Sliding out to the bottom can end in INVISIBLE as well as GONE.
 */
package `in`.belriren.d.utilities

import `in`.belriren.d.WidgetsTestApplication
import `in`.belriren.d.host
import `in`.belriren.d.newActivity
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DAnimationTest {
    @Test
    fun viewsFadeAndSlideInAndOut() {
        val activity = newActivity()
        val view = activity.host(TextView(activity).apply { text = "Banner" }, 100)

        DAnimation.setVisibilityWithFading(view, View.GONE)
        // While the fade runs the view stays visible; GONE is applied only when the animation
        // ends.
        assertEquals(View.VISIBLE, view.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, view.visibility)

        DAnimation.setVisibilityWithSlideFromTop(view, View.VISIBLE)
        assertEquals(View.VISIBLE, view.visibility)
        // Hiding straight after a show must still end in GONE once the looper has run.
        DAnimation.setVisibilityWithSlideFromTop(view, View.GONE)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, view.visibility)

        // Visibility is reset first because the previous step left the view GONE, and the
        // slide-out starts from a shown view.
        view.visibility = View.VISIBLE
        DAnimation.setVisibilityWithSlideFromBottom(view, View.INVISIBLE)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.INVISIBLE, view.visibility)
    }
}
