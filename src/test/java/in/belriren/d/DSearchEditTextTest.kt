/*
 * Sets text on a DSearchEditText and checks that non-empty text reaches onType, while emptying the
 * field reaches onClear with the empty text.
 */
package `in`.belriren.d

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DSearchEditTextTest {
    @Test
    fun typingAndClearingCallTheirHandlers() {
        val search = DSearchEditText(newActivity(), null)
        val calls = ArrayList<String>()
        search.onType = { calls.add("type:$it") }
        search.onClear = { calls.add("clear:$it") }

        search.setText("ja")
        // Emptying the field calls only onClear, not onType as well.
        search.setText("")

        assertEquals(listOf("type:ja", "clear:"), calls)
    }
}
