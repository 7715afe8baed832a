/*
 * Opens the language picker from DLanguageSelection in a test activity and clicks rows of its
 * RecyclerView to check which language code each pick reports. The dialog is a fragment found by
 * the tag LANG_SELECTION. After each show or click, idleMain runs pending main-thread work, so the
 * fragment transaction completes before the fragment is looked up or checked as gone.
 */
package `in`.belriren.d

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import `in`.belriren.d.component.ScreensTestApplication
import `in`.belriren.d.component.TestNavActivity
import `in`.belriren.d.component.idleMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ScreensTestApplication::class)
class DLanguageSelectionTest {
    @Test
    fun grid_showsTheLanguages_andAPickReportsIt() {
        val activity = Robolectric.buildActivity(TestNavActivity::class.java).setup().get()
        val picked = arrayListOf<String>()
        DLanguageSelection.showLanguageSelectionDialog(activity, { picked.add(it.code) }, onClose = { picked.add("closed") })
        idleMain()

        val rv = activity.supportFragmentManager.findFragmentByTag("LANG_SELECTION")!!.view!!.findViewById<RecyclerView>(R.id.app_snippet_rv_rv)
        // The list is measured and laid out by hand at 1000 by 2000 so that view holders exist for
        // the clicked positions; without a layout, findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        val hindi = rv.findViewHolderForAdapterPosition(1)!!.itemView as TextView
        assertEquals("HINDI", hindi.text.toString())
        hindi.performClick()
        idleMain()

        // The pick callback runs before onClose, and after the click the fragment is removed.
        assertEquals(listOf("hi", "closed"), picked)
        assertNull(activity.supportFragmentManager.findFragmentByTag("LANG_SELECTION"))
    }

    @Test
    fun punjabiAndKannada_reportTheirStandardCodes() {
        val activity = Robolectric.buildActivity(TestNavActivity::class.java).setup().get()
        val picked = arrayListOf<String>()
        // Positions 3 and 7 are expected to give pa and kn. The dialog is reopened for each pick,
        // because a click closes it.
        for (pos in listOf(3, 7)) {
            DLanguageSelection.showLanguageSelectionDialog(activity, { picked.add(it.code) })
            idleMain()
            val rv = activity.supportFragmentManager.findFragmentByTag("LANG_SELECTION")!!.view!!.findViewById<RecyclerView>(R.id.app_snippet_rv_rv)
            rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
            rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
            idleMain()
        }
        assertEquals(listOf("pa", "kn"), picked)
    }
}
