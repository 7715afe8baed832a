/*
 * Inflates the row layout, adds a btn1 button, and passes texts and a click handler to
 * DRenderUtils.genericRender. The test checks that text1 is filled, that a null text2 leaves its
 * view empty, and that btn1 calls the handler.
 */
package `in`.belriren.d

import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DRenderUtilsTest {
    @Test
    fun genericRenderFillsTheRowSlotsAndSkipsNullValues() {
        val activity = newActivity()
        val row = LayoutInflater.from(activity).inflate(R.layout.rv_item, null) as LinearLayout
        // The btn1 button is added to rv_item by hand, so the click handler has a view to bind to.
        row.addView(Button(activity).apply { id = R.id.btn1 })
        var tapped = false

        DRenderUtils.genericRender(row, text1 = "Radio One", text2 = null, onClickBtn1 = { tapped = true })
        row.findViewById<Button>(R.id.btn1).performClick()

        assertEquals("Radio One", row.findViewById<TextView>(R.id.text1).text.toString())
        // A null value leaves its slot as inflated, so text2 keeps the layout's empty text.
        assertEquals("", row.findViewById<TextView>(R.id.text2).text.toString())
        assertTrue(tapped)
    }
}
