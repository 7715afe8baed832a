/*
 * Exercises the DSettings screen both as a bottom sheet opened from a test activity and as a view
 * built directly. sheet() opens the sheet with two policy urls, waits for the fragment, and
 * returns the root of the dialog's views. The tests search that root for DSettingsItemView rows by
 * id and act through each row's own button, switch or title. They check the app id and titles, the
 * share intent, a long press revealing the internal section, the storage switch, the reset
 * callback and the GK prompt.
 */
package `in`.belriren.d

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import `in`.belriren.d.component.ScreensTestApplication
import `in`.belriren.d.component.TestNavActivity
import `in`.belriren.d.component.idleMain
import `in`.belriren.d.views.DBottomSheet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = ScreensTestApplication::class)
class DSettingsTest {
    private val activity = Robolectric.buildActivity(TestNavActivity::class.java).setup().get()

    private fun sheet(): View {
        DSettings.showSettingsAsBottomSheet(activity, DSettings.Config("https://docs.example/data-policy.html", "https://docs.example/terms.html"))
        idleMain()
        val sheet = activity.supportFragmentManager.findFragmentByTag("BTN_SHEET") as DBottomSheet
        // The root view is reached through a known row, so later lookups cover the whole sheet.
        return sheet.dialog!!.findViewById<View>(R.id.app_snippet_settings_app_id)!!.rootView
    }

    /**
     * Every row uses the same child ids for its title, button and switch, so a lookup must go
     * through the row first.
     */
    private fun item(v: View, id: Int) = v.findViewById<DSettingsItemView>(id)

    @Test
    fun settingsSheet_showsTheAppAndItsActions() {
        val v = sheet()
        assertEquals(activity.packageName, item(v, R.id.app_snippet_settings_app_id).findViewById<TextView>(R.id.app_snippet_settings_item_title).text.toString())
        assertEquals("Rate this app", item(v, R.id.app_snippet_settings_rate_this_app).findViewById<TextView>(R.id.app_snippet_settings_item_title).text.toString())

        item(v, R.id.app_snippet_settings_share).findViewById<ImageButton>(R.id.app_snippet_settings_item_btn).performClick()
        // The share button starts a chooser, and the wrapped intent is read from EXTRA_INTENT to
        // check its text.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("I am listening to radio"))

        assertEquals(View.GONE, v.findViewById<View>(R.id.app_snippet_settings_internal).visibility)
        // A long press on the version row is what reveals the internal section.
        item(v, R.id.app_snippet_settings_app_version).performLongClick()
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.app_snippet_settings_internal).visibility)
    }

    @Test
    fun storageSwitch_storesTheChoiceAndAppliesIt() {
        val switch = item(sheet(), R.id.app_snippet_settings_storage).findViewById<Switch>(R.id.app_snippet_settings_item_switch)
        assertEquals(View.VISIBLE, switch.visibility)
        // The switch is marked pressed first, as a finger would leave it, then clicked to flip it.
        switch.isPressed = true
        switch.performClick()
        assertEquals("1", DPreferences.getString(activity, DCONST.PREF_DISABLE_STORAGE.name, "0"))
        // The choice is stored as "1" and also mirrored in the static DApplicationStorage flag.
        // The test resets that flag so later tests start with storage enabled.
        assertTrue(DApplicationStorage.disableStorage)
        DApplicationStorage.disableStorage = false
    }

    @Test
    fun inflatedSettings_clearCacheRunsTheResetAssignedLater() {
        // This settings view is built straight from attributes instead of being shown in a sheet.
        // reset is assigned after construction, and the clear-cache button still calls the new
        // value.
        val settings = DSettings(activity, Robolectric.buildAttributeSet().build())
        var reset = 0
        settings.reset = { reset++ }
        item(settings, R.id.app_snippet_settings_clear_cache).findViewById<ImageButton>(R.id.app_snippet_settings_item_btn).performClick()
        assertEquals(1, reset)
    }

    @Test
    fun gkCheck_anUnknownNameIsNoCrash() {
        item(sheet(), R.id.app_snippet_settings_gk_check).findViewById<ImageButton>(R.id.app_snippet_settings_item_btn).performClick()
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        (prompt.findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText("NO_SUCH_GK")
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleMain()
        // The dialog closing without an exception is the whole check.
        assertFalse(prompt.isShowing)
    }
}
