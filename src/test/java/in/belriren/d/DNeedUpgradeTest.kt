/*
 * Shows the upgrade dialog from DNeedUpgrade and presses its positive button. The test checks that
 * the Play Store details page of this package opens and that the callback runs exactly once.
 */
package `in`.belriren.d

import androidx.appcompat.app.AlertDialog
import `in`.belriren.d.component.ScreensTestApplication
import `in`.belriren.d.component.TestNavActivity
import `in`.belriren.d.component.idleMain
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = ScreensTestApplication::class)
class DNeedUpgradeTest {
    @Test
    fun dialog_okOpensTheStore() {
        val activity = Robolectric.buildActivity(TestNavActivity::class.java).setup().get()
        var called = 0
        DNeedUpgrade.showVersionUpdateAsDialog(activity) { called++ }

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // idleMain lets the work posted by the click run before the started activity and the call
        // count are read.
        idleMain()
        assertEquals("market://details?id=" + activity.packageName, shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(1, called)
    }
}
