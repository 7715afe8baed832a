/*
 * Shows the what's-new dialog and finds it by its FTUX tag. It checks that the dialog displays the
 * app's version code and that its next button runs the given continuation.
 */
package `in`.belriren.d

import android.widget.Button
import android.widget.TextView
import `in`.belriren.d.component.ScreensTestApplication
import `in`.belriren.d.component.TestNavActivity
import `in`.belriren.d.component.idleMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ScreensTestApplication::class)
class DWhatsNewTest {
    @Test
    fun dialog_showsTheVersion_andNextGoesOn() {
        val activity = Robolectric.buildActivity(TestNavActivity::class.java).setup().get()
        val next = arrayListOf<String>()
        DWhatsNew.showWhatsNew(activity) { next.add("next") }
        // The dialog is added by a fragment transaction, so the looper is idled before the lookup,
        // and again after the click before the continuation is checked.
        idleMain()

        val v = activity.supportFragmentManager.findFragmentByTag("FTUX")!!.view!!
        // The expected text comes from the same DUtils.versionCode helper, so the view is checked
        // against that helper rather than a fixed number.
        assertEquals(DUtils.versionCode(activity), v.findViewById<TextView>(R.id.app_snippet_version_update_code).text.toString())
        v.findViewById<Button>(R.id.app_snippet_version_update_next).performClick()
        idleMain()
        assertTrue(next.isNotEmpty())
    }
}
