/*
 * Runs a countdown view on the paused main looper. The first test checks that the image is hidden
 * while counting and that the text shows the time left in mm:ss. At zero the text reads Done,
 * onTimerFinish has run and the timer has been dropped. The second test checks that removing the
 * view from its parent stops the countdown before it can finish.
 */
package `in`.belriren.d.views

import `in`.belriren.d.R
import `in`.belriren.d.WidgetsTestApplication
import `in`.belriren.d.host
import `in`.belriren.d.newActivity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DCountDownViewTest {
    @Test
    fun countdownShowsTheTimeLeftAndReachesZero() {
        val countdown = DCountDownView(newActivity(), null)
        var finished = false
        countdown.onTimerFinish = { finished = true }
        val text = countdown.findViewById<TextView>(R.id.app_snippet_countdown_text)

        // 90,500 ms is 90.5 s, expected as 01:30 with the half second cut off; 91 s of looper time
        // then runs past zero.
        countdown.startTimer(90_500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, countdown.findViewById<ImageView>(R.id.app_snippet_countdown_img).visibility)
        assertEquals("01:30", text.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91))

        assertEquals("Done", text.text.toString())
        assertTrue(finished)
        // The view drops its timer at the finish, so a null countDownTimer shows nothing is left
        // running.
        assertNull(countdown.countDownTimer)
    }

    @Test
    fun countdownStopsWhenTheViewIsDetached() {
        val activity = newActivity()
        val countdown = activity.host(DCountDownView(activity, null))
        var finished = false
        countdown.onTimerFinish = { finished = true }
        countdown.startTimer(5_000)
        (countdown.parent as ViewGroup).removeView(countdown)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertFalse(finished)
    }
}
