/*
 * Holds the shared widget-test fixtures: a test application, host and newActivity. It also tests
 * DGenericRecyclerView: binding with an ad slot, the loading, error and empty states, text
 * filtering, and the move-to-top button with scroll direction reports. Each test builds a fresh
 * activity and list, sets the config and hosts the list so it is laid out. It then feeds items and
 * idles the main looper before reading rows.
 */
package `in`.belriren.d

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import `in`.belriren.d.component.DApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The library's application with a plain config, for the widget tests. */
class WidgetsTestApplication : DApplication() {
    override fun getAppConfig() = AppConfig("in.peerreview.fmradio", 1, "1.0", false)
}

/** Hosts a view in an activity of the given height and lays it out. */
fun <T : View> Activity.host(view: T, height: Int = ViewGroup.LayoutParams.MATCH_PARENT): T {
    // Width always fills the parent. Only the height is chosen, and a fixed height lets tests make
    // the content overflow.
    setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
    shadowOf(Looper.getMainLooper()).idle()
    return view
}

/**
 * setup drives the activity through create, start and resume.
 */
fun newActivity(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DGenericRecyclerViewTest {
    // JUnit makes a new instance per test, so each test gets its own activity and list.
    private val activity = newActivity()
    private val list = DGenericRecyclerView(activity)
    private val rv get() = list.findViewById<RecyclerView>(R.id.app_snippet_rv_rv)

    // Item rows carry text1, but the ad row is a bare TextView, so its own text is used.
    private fun rows() = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.text1)?.text?.toString() ?: (rv.getChildAt(it) as TextView).text.toString() }

    private fun config(adsInside: Int = 0, onScroll: ((Boolean) -> Unit)? = null, moveToTop: Boolean = false) =
        DGenericRecyclerView.Config(
            layoutId = R.layout.rv_item,
            render = { view, _, item -> view.findViewById<TextView>(R.id.text1).text = item._id },
            ads_inside = adsInside,
            getAdsView = { TextView(activity).apply { text = "AD" } },
            onScrollDirectionChanged = onScroll,
            showMoveTotopBtn = moveToTop
        )

    private fun entries(vararg ids: String) = ids.map { IdEntry(it) }

    @Test
    fun itemsAreBoundAndShownWithTheAdsSlot() {
        list.setup(config(adsInside = 2))
        activity.host(list)
        list.setItems(entries("a", "b", "c"))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.VISIBLE, rv.visibility)
        // With ads_inside 2, the ad row comes after the second item: a, b, then AD, then c.
        assertEquals(listOf("a", "b", "AD", "c"), rows())
    }

    @Test
    fun loadingErrorAndNoItemStatesAreDrawn() {
        list.setup(config())
        activity.host(list)
        val holder = list.findViewById<LinearLayout>(R.id.holder)
        val title = list.findViewById<TextView>(R.id.title)

        list.showLoading()
        assertEquals(View.VISIBLE, list.findViewById<LinearLayout>(R.id.grv_progress_bar).visibility)

        list.showError()
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(holder.visibility, rv.visibility, list.findViewById<LinearLayout>(R.id.grv_progress_bar).visibility))
        assertEquals("Not able to load", title.text.toString())
        assertEquals(activity.getString(R.string.check_internet), list.findViewById<TextView>(R.id.subtitle).text.toString())

        // An empty list reuses the holder with a different title.
        list.setItems(emptyList())
        assertEquals("No item found", title.text.toString())

        list.setItems(entries("a"))
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(holder.visibility, rv.visibility))
    }

    @Test
    fun filterShowsOnlyMatchingItems() {
        list.setup(config())
        activity.host(list)
        list.setItems(entries("rock", "jazz", "pop"))
        val search = EditText(activity)
        list.setFilter(search) { text, item -> (item as IdEntry)._id.contains(text) }

        search.setText("o")
        shadowOf(Looper.getMainLooper()).idle()
        // The predicate runs per item: "o" matches rock and pop but not jazz.
        assertEquals(listOf("rock", "pop"), rows())
    }

    @Test
    fun goToTopButtonAndScrollDirection() {
        val directions = ArrayList<Boolean>()
        list.setup(config(onScroll = { directions.add(it) }, moveToTop = true))
        // A 200-pixel height makes the 30 rows overflow so the list can scroll.
        activity.host(list, 200)
        list.setItems(entries(*Array(30) { "item$it" }))
        shadowOf(Looper.getMainLooper()).idle()
        val top = list.findViewById<ImageButton>(R.id.move_to_top)
        assertEquals(View.GONE, top.visibility)

        // Jumping to row 20 scrolls down far enough to show the button.
        list.markHighlight(20, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, top.visibility)

        top.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("item0", rows().first())
        assertEquals(View.GONE, top.visibility)

        list.markHighlight(20, false)
        shadowOf(Looper.getMainLooper()).idle()
        // Over the two jumps down and the one back to the top, the direction callback fired
        // exactly twice, true then false.
        assertEquals(listOf(true, false), directions)
    }
}
