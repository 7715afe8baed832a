/*
 * Checks that DGridView renders each cell from the config's binder, and that refresh redraws from
 * the same list passed to setup.
 */
package `in`.belriren.d

import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DGridViewTest {
    @Test
    fun cellsAreRenderedAndRefreshShowsChangedData() {
        val activity = newActivity()
        val grid = DGridView(activity, null)
        val data = arrayListOf<Any>("news", "talk")
        grid.setup(DGridView.Config(R.layout.rv_item) { _, view, item -> view.findViewById<TextView>(R.id.text1).text = item as String }, data)
        activity.host(grid)

        // The grid reads the list given to setup, so changing it in place and calling refresh is
        // enough to show music.
        data[1] = "music"
        grid.refresh()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("news", "music"), (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.text1).text.toString() })
    }
}
