/*
 * Checks that DGenericList renders each item with the config's layout and binder, in the order
 * given to setItems.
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
class DGenericListTest {
    @Test
    fun itemsAreRenderedIntoRows() {
        val activity = newActivity()
        val list = DGenericList(activity)
        list.setup(DGenericList.Config(R.layout.rv_item) { _, view, item ->
            view.findViewById<TextView>(R.id.text1).text = (item as IdEntry)._id
        })
        activity.host(list)
        list.setItems(arrayListOf(IdEntry("jazz"), IdEntry("rock")))
        // The rows are read only after idling the main looper, which lets the list create them.
        shadowOf(Looper.getMainLooper()).idle()

        // Each row is a direct child, read in index order.
        assertEquals(listOf("jazz", "rock"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.text1).text.toString() })
    }
}
