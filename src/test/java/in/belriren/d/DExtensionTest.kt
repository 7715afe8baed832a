/*
 * Checks that getStringSafe returns the stored string for a present key and the given default for
 * a missing key, as with msg here.
 */
package `in`.belriren.d

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DExtensionTest {
    @Test
    fun getStringSafe_missingKeyGivesTheDefault() {
        val reply = JSONObject("""{"status":"error"}""")
        assertEquals("error", reply.getStringSafe("status", "Some Error"))
        assertEquals("Some Error", reply.getStringSafe("msg", "Some Error"))
    }
}
