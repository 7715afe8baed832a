/*
 * Checks that DErrorView shows the message passed to setup and that its button calls the retry
 * callback once per click.
 */
package `in`.belriren.d

import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DErrorViewTest {
    @Test
    fun showsTheMessageAndTheButtonCallsBack() {
        // attrs() with no pairs gives an empty attribute set.
        val error = DErrorView(newActivity(), attrs())
        var retried = 0
        error.setup("Not able to load") { retried++ }

        error.findViewById<Button>(R.id.btn).performClick()

        assertEquals("Not able to load", error.findViewById<TextView>(R.id.text).text.toString())
        assertEquals(1, retried)
    }
}
