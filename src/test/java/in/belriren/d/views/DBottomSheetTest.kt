/*
 * Shows the sample bottom sheet from a navigation activity and finds it by its BTN_SHEET tag. One
 * test checks that the dialog is showing with the given title and subtitle, and that dismissing it
 * runs onClose exactly once. The other checks that recreating the activity leaves no sheet behind.
 */
package `in`.belriren.d.views

import android.widget.TextView
import `in`.belriren.d.R
import `in`.belriren.d.component.ScreensTestApplication
import `in`.belriren.d.component.TestNavActivity
import `in`.belriren.d.component.idleMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ScreensTestApplication::class)
class DBottomSheetTest {
    @Test
    fun sampleSheet_showsItsTexts_andDismissCallsOnClose() {
        val activity = Robolectric.buildActivity(TestNavActivity::class.java).setup().get()
        // A counter rather than a flag, so a second onClose call would show up as 2.
        var closed = 0
        DBottomSheet.showSampleBottomSheet(activity, "Sleep timer", "Stops the radio", R.drawable.ic_global_24) { closed++ }
        // The sheet is added by a fragment transaction, so the looper is idled before the tag
        // lookup.
        idleMain()

        val sheet = activity.supportFragmentManager.findFragmentByTag("BTN_SHEET") as DBottomSheet
        assertTrue(sheet.dialog!!.isShowing)
        assertEquals("Sleep timer", sheet.dialog!!.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("Stops the radio", sheet.dialog!!.findViewById<TextView>(R.id.subtitle).text.toString())

        sheet.dismiss()
        idleMain()
        assertEquals(1, closed)
    }

    @Test
    fun shownSheet_isClosedWhenTheActivityIsRecreated() {
        val controller = Robolectric.buildActivity(TestNavActivity::class.java).setup()
        DBottomSheet.showSampleBottomSheet(controller.get(), "Sleep timer", "Stops the radio", R.drawable.ic_global_24) {}
        idleMain()
        // recreate destroys and rebuilds the activity; the new fragment manager is expected to
        // hold no sheet, so the sheet is not restored.
        controller.recreate()
        idleMain()
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("BTN_SHEET"))
    }
}
