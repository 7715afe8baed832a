/*
 * Drives each DDialog helper against a real test activity under Robolectric and checks what the
 * user would see and which callbacks fire. Built-in alerts are read back through the latest dialog
 * Robolectric recorded. Fragment-based dialogs are found by their tag in the activity's fragment
 * manager, after the main looper is idled. Every callback appends a label to one shared list, so
 * each test checks both which callbacks ran and their order. The bug report test also goes through
 * the backend that BackendTest provides and waits for its reply toast.
 */
package `in`.belriren.d.views

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import `in`.belriren.d.DGK
import `in`.belriren.d.DNetwork
import `in`.belriren.d.DWebView
import `in`.belriren.d.R
import `in`.belriren.d.component.DApplication
import `in`.belriren.d.component.ScreensTestApplication
import `in`.belriren.d.component.TestNavActivity
import `in`.belriren.d.component.idleMain
import java.lang.ref.WeakReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import `in`.belriren.d.BackendTest

/**
 * Walks the tree depth first and lists a matching child before its own descendants. For an alert
 * with two inputs, index 0 is therefore the first input in layout order. A group that matches is
 * searched as well.
 */
fun <T : View> ViewGroup.allOf(cls: Class<T>): List<T> = (0 until childCount).flatMap {
    val v = getChildAt(it)
    (if (cls.isInstance(v)) listOf(cls.cast(v)) else emptyList()) + ((v as? ViewGroup)?.allOf(cls) ?: emptyList())
}

@RunWith(RobolectricTestRunner::class)
@Config(application = ScreensTestApplication::class)
class DDialogTest : BackendTest() {

    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh activity and an
     * empty callback list.
     */
    private val activity = Robolectric.buildActivity(TestNavActivity::class.java).setup().get()
    /**
     * The helpers take a weak reference. The activity field above keeps the activity strongly
     * reachable for the whole test, so this reference never clears mid-test.
     */
    private val ref = WeakReference<android.app.Activity>(activity)
    private val done = arrayListOf<String>()

    private fun alert() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Idles the main looper after the click, so that work posted by the button has run before the
     * test asserts.
     */
    private fun click(which: Int) { alert().getButton(which).performClick(); idleMain() }
    /**
     * Always reads the latest alert and searches its whole decor view, so it finds inputs wherever
     * they sit in the tree.
     */
    private fun inputs() = (alert().window!!.decorView as ViewGroup).allOf(EditText::class.java)
    private fun custom(tag: String): MyCustomDialogFragment {
        // Fragment transactions commit asynchronously. Without this idle the tag lookup returns
        // null and the cast fails.
        idleMain()
        return activity.supportFragmentManager.findFragmentByTag(tag) as MyCustomDialogFragment
    }

    @Test
    fun toast_showsTheText() {
        DDialog.showToast(ref, R.string.need_upgrade_title)
        assertEquals("Update needed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun dialog_showsTitleAndMessage_okCallsBack() {
        DDialog.showDialog(ref, "Title", "Message") { done.add("ok") }
        assertEquals("Message", alert().findViewById<TextView>(android.R.id.message)!!.text.toString())
        // This dialog has a single button, and it is the neutral one.
        click(AlertDialog.BUTTON_NEUTRAL)
        assertEquals(listOf("ok"), done)
        assertTrue(!alert().isShowing)
    }

    @Test
    fun okCancel_eachButtonCallsItsCallback() {
        DDialog.showDialogOkCancel(ref, "Sure?", null, { done.add("cancel") }, { done.add("ok") })
        click(AlertDialog.BUTTON_NEGATIVE)
        // The first dialog closed when its button was pressed, so a second one is opened to test
        // the other button.
        DDialog.showDialogOkCancel(ref, "Sure?", null, { done.add("cancel") }, { done.add("ok") })
        click(AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf("cancel", "ok"), done)
    }

    @Test
    fun prompt_and_twoInputs_handOnWhatWasTyped() {
        DDialog.showPromptDialogOkCancel(ref, R.string.gk_name_change, cbOk = { done.add(it) })
        // The positive button reads the input when it is pressed, so setting the text directly is
        // enough.
        inputs()[0].setText("GK_SHOW_ADS")
        assertEquals("OK", alert().getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        click(AlertDialog.BUTTON_POSITIVE)

        // The prompt has closed by now, so inputs() returns this new dialog's two fields, key
        // first.
        DDialog.showTwoInputDialogOkCancel(ref, "Set") { k, v -> done.add("$k=$v") }
        inputs()[0].setText("key")
        inputs()[1].setText("value")
        click(AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf("GK_SHOW_ADS", "key=value"), done)
    }

    @Test
    fun radioList_reportsTheChosenItem() {
        DDialog.showRadioItemList(ref, listOf("5 min", "10 min", "30 min"), cbChange = { done.add("change $it") }, cbDone = { done.add("done $it") })
        // Position 2 picks the third item. The change callback gets the index at once, and the
        // done callback gets it again on confirm.
        alert().listView.performItemClick(null, 2, 2)
        click(AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf("change 2", "done 2"), done)
    }

    @Test
    fun checkBoxList_updatesTheCheckedItems() {
        val checked = booleanArrayOf(false, false)
        // The test later reads this same array, so the helper is expected to write the tick into
        // the caller's array.
        DDialog.showCheckBoxList(ref, listOf("Hindi", "Tamil"), checked, { which, b -> done.add("$which $b") }, { done.add("done") })
        alert().listView.performItemClick(null, 1, 1)
        click(AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf("1 true", "done"), done)
        assertTrue(checked[1])
    }

    @Test
    fun threeButtons_thirdCallsTheThirdCallback() {
        // Three text ids come before three callbacks. The third callback belongs to the neutral
        // button, which carries the fifth string.
        DDialog.showDialogThreeButton(ref, R.string.rate_us, R.string.rate_five_star, R.string.ok, R.string.cancel, R.string.rate_later,
            { done.add("1") }, { done.add("2") }, { done.add("3") })
        assertEquals("Later", alert().getButton(AlertDialog.BUTTON_NEUTRAL).text.toString())
        click(AlertDialog.BUTTON_NEUTRAL)
        assertEquals(listOf("3"), done)
    }

    @Test
    fun bottomSheetDialog_showsTheRenderedLayout() {
        // The lambda gets the inflated view before the sheet is checked, which is how the title is
        // filled in.
        DDialog.openBottomSheetDialog(activity.layoutInflater, ref, R.layout.bottom_sheet_sample) { v, _ ->
            v.findViewById<TextView>(R.id.title).text = "Sheet"
        }
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertTrue(sheet.isShowing)
        assertEquals("Sheet", sheet.findViewById<TextView>(R.id.title)!!.text.toString())
    }

    @Test
    fun customDialog_rendersOnePerTag_andCallsOnClose() {
        // Showing a second dialog under the same tag replaces the first one. The first dialog's
        // onClose runs, and the fragment found afterwards holds the second rendering.
        DDialog.showCustomDialog(activity, "T", R.layout.bottom_sheet_sample, { v, _ -> v.findViewById<TextView>(R.id.title).text = "first" }, onClose = { done.add("closed first") })
        custom("T")
        DDialog.showCustomDialog(activity, "T", R.layout.bottom_sheet_sample, { v, _ -> v.findViewById<TextView>(R.id.title).text = "second" })
        val fragment = custom("T")
        assertEquals("second", fragment.view!!.findViewById<TextView>(R.id.title).text.toString())
        assertTrue(fragment.dialog!!.isShowing)
        assertEquals(listOf("closed first"), done)
    }

    @Test
    fun webViewAndTextViewDialogs_showTheirContent() {
        DDialog.showWebViewInDialog(activity, "https://docs.example/faq.html", "FAQ")
        // The web dialog's fragment view is itself a DWebView. It holds a title and an inner
        // WebView whose last loaded URL Robolectric records.
        val web = custom("WEBVIEW").view as DWebView
        assertEquals("FAQ", web.findViewById<TextView>(R.id.app_snippet_webview_title).text.toString())
        assertEquals("https://docs.example/faq.html", shadowOf(web.findViewById<android.webkit.WebView>(R.id.app_snippet_webview_webview)).lastLoadedUrl)

        DDialog.showDialogTextView(WeakReference(activity), "Logs", "line 1")
        val text = custom("DIALOG_TEXT_VIEW").view!!
        assertEquals("Logs", text.findViewById<TextView>(R.id.dialog_title).text.toString())
        assertEquals("line 1", text.findViewById<EditText>(R.id.dialog_details).text.toString())
        // Pressing close and then idling removes the fragment, so nothing is left under its tag.
        text.findViewById<View>(R.id.dialog_close).performClick()
        idleMain()
        assertNull(activity.supportFragmentManager.findFragmentByTag("DIALOG_TEXT_VIEW"))
    }

    @Test
    fun reportBug_checksTheFormThenPostsATicket() {
        DDialog.showReportBugDialog(ref, arrayListOf("FM Channel is not working", "UI bugs in the app"))
        val v = custom("BUG_REPORT").view!!
        // Selection 2 yields the second listed title (see the check below), so the spinner holds
        // one entry ahead of the given list. This first body is rejected, which produces the
        // validation toast.
        v.findViewById<Spinner>(R.id.dialog_report_bug_title).setSelection(2)
        v.findViewById<EditText>(R.id.dialog_report_bug_body).setText("too short")
        v.findViewById<Button>(R.id.dialog_report_bug_submit).performClick()
        assertEquals("Please must enter title and description in details", ShadowToast.getTextOfLatestToast())

        v.findViewById<EditText>(R.id.dialog_report_bug_body).setText("The buttons overlap on small screens")
        v.findViewById<Button>(R.id.dialog_report_bug_submit).performClick()
        var n = 0
        // The reply arrives asynchronously. The loop polls up to 200 times, sleeping 20 ms and
        // idling the main looper each time, which is about four seconds in all.
        while (!ShadowToast.getTextOfLatestToast().startsWith("Thanks") && n++ < 200) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals("Thanks! Ticket T1 is filed.", ShadowToast.getTextOfLatestToast())
        // The backend's lists are read under its lock, as everywhere in these tests.
        val ticket = synchronized(backend) { backend.tickets.last() }
        assertEquals("UI bugs in the app", ticket.get("title").asString)
        // Checked with startsWith, because the stored description may carry more after the typed
        // text.
        assertTrue(ticket.get("desc").asString.startsWith("The buttons overlap on small screens"))
    }

    @Test
    fun rating_okOpensTheStore_customLowRatingAsksForFeedback() {
        DDialog.showRatingDialog(ref, cbOk = { done.add("ok") })
        click(AlertDialog.BUTTON_POSITIVE)
        // The positive button opens this package's store page through a market URI and then calls
        // back.
        assertEquals("market://details?id=" + activity.packageName, shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(listOf("ok"), done)

        // With this config value set to 2, the rating prompt becomes a tagged fragment dialog
        // whose feedback box starts hidden.
        DApplication.mDAppConfig.setGkInt(activity, DGK.GK_RATE_DIALOG_STATEGY, 2)
        DDialog.showRatingDialog(ref, cbOk = { done.add("ok") })
        val v = custom("DIALOG_RATING").view!!
        assertEquals(View.GONE, v.findViewById<View>(R.id.dialog_rating_feedback).visibility)
        val bar = v.findViewById<RatingBar>(R.id.dialog_rating_bar)
        bar.rating = 2f
        // The listener is called directly with fromUser true, as a touch would call it. A 2-star
        // rating must reveal the feedback box.
        bar.onRatingBarChangeListener.onRatingChanged(bar, 2f, true)
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.dialog_rating_feedback).visibility)
    }

    @Test
    fun connectInternet_okFinishesTheActivity() {
        DDialog.showConnectInternet(activity)
        assertEquals("Please connect to the internet and try again.", alert().findViewById<TextView>(android.R.id.message)!!.text.toString())
        click(AlertDialog.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun preBuildDeveloperConnect_okStartsAMail() {
        // OK must start a mail through ACTION_SENDTO with a mailto URI.
        DDialog.showPreBuildDialog(DDialog.PreBuildDialogType.DEVLOPER_CONNECT, ref)
        click(AlertDialog.BUTTON_POSITIVE)
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:developer@belriren.example", mail.dataString)
    }
}
