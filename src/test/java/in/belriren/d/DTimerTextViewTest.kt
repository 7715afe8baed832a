/*
 * Drives a countdown text view on the paused main looper. It checks the mm:ss text at the start
 * and after 65 seconds, then that the finish text is shown and the callback has run.
 */
package `in`.belriren.d

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DTimerTextViewTest {
    @Test
    fun countdownTicksDownToZeroAndFinishes() {
        val timer = DTimerTextView(newActivity())
        var finished = false

        // 125,000 ms is 2 min 5 s, shown as 02:05. After 65 s, 60 s remain, shown as 01:00.
        // Another 61 s runs past zero.
        timer.startTimer(125_000, { finished = true }, "Time up")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("02:05", timer.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65))
        assertEquals("01:00", timer.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))

        assertEquals("Time up", timer.text.toString())
        assertTrue(finished)
    }
}
