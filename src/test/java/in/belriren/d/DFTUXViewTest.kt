/*
 * Shows the FTUX dialog with two pages on a test activity and walks through it. The first page
 * renders its title, and the back button appears only past the first page. Clicking it on the last
 * page closes the dialog and runs the end callback.
 */
package `in`.belriren.d

import android.view.View
import android.widget.TextView
import `in`.belriren.d.component.ScreensTestApplication
import `in`.belriren.d.component.TestNavActivity
import `in`.belriren.d.component.idleMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ScreensTestApplication::class)
class DFTUXViewTest {
    @Test
    fun pager_showsThePages_andTheLastOneEndsIt() {
        val activity = Robolectric.buildActivity(TestNavActivity::class.java).setup().get()
        var ended = 0
        DFTUXView.showFtuxDialog(activity, arrayListOf(
            DFTUXView.Item("Listen live", "Hundreds of stations", R.drawable.ic_global_24),
            DFTUXView.Item("Save favourites", "One tap away", R.drawable.ic_global_24))) { ended++ }
        idleMain()

        val root = activity.supportFragmentManager.findFragmentByTag("DIALOG_FTUX")!!.view!!
        val pager = root.findViewById<DGenericViewPager>(R.id.app_snippper_ftux_vp)
        // Zero measure specs and a 1000 × 2000 layout give the pager a size, so its pages are laid
        // out before child 0 is read.
        root.measure(0, 0); root.layout(0, 0, 1000, 2000)
        assertEquals("Listen live", pager.getChildAt(0).findViewById<TextView>(R.id.title).text.toString())
        assertEquals(View.INVISIBLE, root.findViewById<View>(R.id.back_btn).visibility)

        pager.currentItem = 1
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.back_btn).visibility)
        root.findViewById<View>(R.id.back_btn).performClick()
        idleMain()
        assertFalse(DFTUXView.isShown)
        // This only checks that the callback ran, not how many times.
        assertTrue(ended > 0)
    }
}
