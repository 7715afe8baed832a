/*
 * Scrolls a DScrollView over content taller than its viewport and checks the percentage callback
 * and the attached progress bar. It then shrinks the content to check that the percentage falls
 * back to zero.
 */
package `in`.belriren.d

import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DScrollViewTest {
    @Test
    fun scrollingReportsThePercentageAndMovesTheProgressBar() {
        val activity = newActivity()
        val scroll = DScrollView(activity)
        val content = View(activity).apply { minimumHeight = 2000 }
        scroll.addView(content)
        scroll.progressBar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
        var percent = 0.0
        scroll.cbPercentage = { percent = it }
        activity.host(scroll, 500)

        scroll.scrollTo(0, 750)

        // With 2000 px of content in a 500 px view, 1500 px can scroll, so a scroll to 750 is 50
        // percent, and the bar shows 50.
        assertEquals(50.0, percent, 0.01)
        assertEquals(50, scroll.progressBar!!.progress)

        content.minimumHeight = 500
        shadowOf(Looper.getMainLooper()).idle()
        // At 500 px the content fits the view and leaves no scroll range; idling lets the relayout
        // and its callback run, bringing the percentage to 0.
        assertEquals(0.0, percent, 0.01)
    }
}
