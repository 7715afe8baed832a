/*
 * Walks a DLoadingView through its states with setType and checks which inner section, start or
 * error, is visible and what title the error shows. The view starts hidden. SHOW_LOADING shows it
 * with the start section, and SHOW_ERROR swaps the start section for the error section.
 */
package `in`.belriren.d

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DLoadingViewTest {
    @Test
    fun drawsLoadingThenTheErrorThatFitsTheConnection() {
        val loading = DLoadingView(newActivity(), attrs())
        val start = loading.findViewById<LinearLayout>(R.id.app_snippet_loading_start)
        val error = loading.findViewById<LinearLayout>(R.id.app_snippet_loading_error)
        val title = loading.findViewById<TextView>(R.id.app_snippet_loading_error_title)
        assertEquals(View.GONE, loading.visibility)

        loading.setType(DLoadingView.LOADING_TYPE.SHOW_LOADING)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), listOf(loading.visibility, start.visibility, error.visibility))

        // With no text ids, SHOW_ERROR takes its title from this shared flag; false here gives "No
        // internet".
        DNetworkReceiver.hasInternet = false
        loading.setType(DLoadingView.LOADING_TYPE.SHOW_ERROR)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(start.visibility, error.visibility))
        assertEquals("No internet", title.text.toString())

        // Explicit string ids replace the title the connection flag would choose.
        loading.setType(DLoadingView.LOADING_TYPE.SHOW_ERROR, R.string.no_able_to_load, R.string.check_internet)
        assertEquals("Not able to load", title.text.toString())
    }
}
