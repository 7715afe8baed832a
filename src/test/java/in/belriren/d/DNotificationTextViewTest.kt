/*
 * Shows an ERROR message on a DNotificationTextView and checks that the view becomes visible with
 * the text on a #ff4444 background. It then checks that the view hides itself once 300 ms of
 * main-looper time have passed.
 */
package `in`.belriren.d

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DNotificationTextViewTest {
    @Test
    fun messageShowsInItsColourAndDismissesItself() {
        val note = DNotificationTextView(newActivity())
        assertEquals(View.GONE, note.visibility)

        note.setText(DNotificationTextView.Type.ERROR, "Not able to play")
        assertEquals(View.VISIBLE, note.visibility)
        assertEquals("Not able to play", note.text.toString())
        assertEquals(Color.parseColor("#ff4444"), (note.background as ColorDrawable).color)

        // Moving the simulated clock is what runs the view's delayed hide; real time plays no
        // part.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(View.GONE, note.visibility)
    }
}
