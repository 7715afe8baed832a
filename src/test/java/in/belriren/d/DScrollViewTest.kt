package `in`.belriren.d

import android.view.View
import android.widget.ProgressBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DScrollViewTest {
    @Test
    fun scrollingReportsThePercentageAndMovesTheProgressBar() {
        val activity = newActivity()
        val scroll = DScrollView(activity)
        scroll.addView(View(activity).apply { minimumHeight = 2000 })
        scroll.progressBar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
        var percent = 0.0
        scroll.cbPercentage = { percent = it }
        activity.host(scroll, 500)

        scroll.scrollTo(0, 750)

        assertEquals(50.0, percent, 0.01)
        assertEquals(50, scroll.progressBar!!.progress)
    }
}
