package `in`.belriren.d

import android.graphics.drawable.Drawable
import android.util.AttributeSet
import `in`.belriren.d.component.DSimpleActivity
import `in`.belriren.d.views.DButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

fun attrs(vararg values: Pair<Int, String>): AttributeSet =
    Robolectric.buildAttributeSet().apply { values.forEach { addAttribute(it.first, it.second) } }.build()

/** DTextView, DImageButton, DButton, DStateButton: the DCommonView attributes at work. */
@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DCommonViewTest : BackendTest() {

    private val controller = Robolectric.buildActivity(DSimpleActivity::class.java).setup()
    private val activity = controller.get()
    // Drawables inflated from one resource share a constant state, so this compares by resource. A
    // null drawable never matches.
    private fun Drawable?.isRes(res: Int) = this?.constantState == activity.getDrawable(res)!!.constantState

    @Test
    fun clickSwitchesBetweenPassiveAndActiveDrawables() {
        val drawables = attrs(R.attr.activeDrawable to "@drawable/ic_wink_72", R.attr.passiveDrawable to "@drawable/ic_danger_72")
        val button = DImageButton(activity, drawables)
        assertTrue(button.drawable.isRes(R.drawable.ic_danger_72))
        button.performClick()
        assertTrue(button.drawable.isRes(R.drawable.ic_wink_72))

        val text = DTextView(activity, drawables)
        text.setOnClickListener(null)
        text.performClick()
        // Index 1 of compoundDrawables is the top slot.
        assertTrue(text.compoundDrawables[1].isRes(R.drawable.ic_wink_72))
    }

    @Test
    fun clicksFlipTheStateAndSendTheirTelemetryTags() {
        val state = DStateButton(activity, attrs(R.attr.telemetry to "play_click"))
        var changed: Boolean? = null
        state.setOnActiveChange = { changed = it }
        state.setOnClickListener(null)
        val share = DButton(activity, attrs(R.attr.telemetry to "share_click"))
        share.setOnClickListener(null)

        state.performClick()
        share.performClick()
        // One click selects the state button and reports true through setOnActiveChange.
        assertEquals(true to true, state.isSelected to changed)

        // Waits for the telemetry session before pausing. It then polls the backend's recorded
        // analytics, under the backend's lock, until both click tags appear.
        waitFor("a telemetry session") { DTelemetry.session != null }
        controller.pause()
        waitFor("the telemetry tags") {
            synchronized(backend) { backend.analytics.map { it.get("tag")?.asString } }.containsAll(listOf("play_click", "share_click"))
        }
    }
}
