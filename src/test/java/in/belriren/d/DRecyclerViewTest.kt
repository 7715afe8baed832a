/*
 * Fills a DRecyclerView with setData and then appendData, lets it lay out through the main looper,
 * and checks the bound rows and the click callback. Each DCommon.Item's text1 and text2 fill the
 * row's text views. A click reports the item's id together with its adapter index.
 */
package `in`.belriren.d

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DRecyclerViewTest {
    @Test
    fun rowsAreBoundAndARowClickReportsItsItem() {
        val activity = newActivity()
        val list = activity.host(DRecyclerView(activity, Robolectric.buildAttributeSet().build()))
        var clicked: Pair<String, Int>? = null
        list.setCallback(object : DCommon.ItemCallback {
            override fun onClick(id: Int?, item: DCommon.Item, index: Int) { clicked = item.id to index }
            override fun onSwitch(pos: Int) {}
        })
        list.setData(arrayListOf(DCommon.Item("1", text1 = "Radio One", text2 = "Pop")))
        list.appendData(arrayListOf(DCommon.Item("2", text1 = "Radio Two")))
        // Idling the main looper lets the adapter updates and the layout run, so both rows exist
        // as children.
        shadowOf(Looper.getMainLooper()).idle()

        val rows = list.findViewById<RecyclerView>(R.id.rv)
        assertEquals(2, rows.childCount)
        val second = rows.getChildAt(1)
        assertEquals("Radio Two", second.findViewById<TextView>(R.id.text1).text.toString())
        // Radio Two has no text2, so its second line is hidden rather than left blank.
        assertEquals(View.GONE, second.findViewById<TextView>(R.id.text2).visibility)
        assertEquals("Pop", rows.getChildAt(0).findViewById<TextView>(R.id.text2).text.toString())

        second.performClick()
        // The index is 1 because the appended item follows the item set first.
        assertEquals("2" to 1, clicked)
    }
}
