/*
 * Checks a toolbar built with a title attribute: the title starts from that resource, setTitle
 * replaces it, and clicking the back button runs the onBack lambda.
 */
package `in`.belriren.d

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DToolBarTest {
    @Test
    fun showsItsTitleAndReportsBack() {
        // The attribute is a string resource reference, so the view must resolve it to the text
        // checked below.
        val toolbar = DToolBar(newActivity(), attrs(R.attr.toolbar_text to "@string/no_item_found"))
        var back = false
        toolbar.onBack = { back = true }
        val title = toolbar.findViewById<TextView>(R.id.app_pane_snippet_toolbar_text)
        assertEquals("No item found", title.text.toString())

        toolbar.setTitle("Settings")
        toolbar.findViewById<DImageButton>(R.id.app_pane_snippet_toolbar_back).performClick()

        assertEquals("Settings", title.text.toString())
        assertTrue(back)
    }
}
