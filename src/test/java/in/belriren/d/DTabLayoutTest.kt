/*
 * Exercises two tab widgets hosted in a throwaway activity. DTabLayout shows item titles
 * capitalised and reports each selection with the item's key and position. DDotTabLayout reports
 * only a tab that is selected again while already selected.
 */
package `in`.belriren.d

import `in`.belriren.d.views.DDotTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DTabLayoutTest {
    /**
     * JUnit creates a new test-class instance for each test, so each test gets its own activity
     * and tabs.
     */
    private val activity = newActivity()

    @Test
    fun tabsShowTheItemsAndASelectionReportsItsItem() {
        val tabs = activity.host(DTabLayout(activity, null))
        var picked: Pair<String?, Int>? = null
        tabs.onTapItemClicked { item, position -> picked = item.key to position }
        tabs.setItems(listOf(DTabLayout.Item("hindi", key = "hi"), DTabLayout.Item("tamil", key = "ta")))

        // The labels are expected capitalised: the item titled hindi shows as Hindi.
        assertEquals(listOf("Hindi", "Tamil"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        tabs.getTabAt(1)!!.select()
        assertEquals("ta" to 1, picked)
    }

    @Test
    fun dotTabsReportOnlyAReselectedTab() {
        val tabs = activity.host(DDotTabLayout(activity, null))
        var picked: Pair<String?, Int>? = null
        tabs.onTapItemClicked { item, position -> picked = item?.string to position }
        tabs.addItems(arrayListOf(DDotTabLayout.Item("news"), DDotTabLayout.Item("music")))

        // The first select moves the selection away from tab 0 and is not reported. The second
        // select of the same tab is a reselect, and only that fires the callback.
        tabs.getTabAt(1)!!.select()
        assertNull(picked)
        tabs.getTabAt(1)!!.select()
        assertEquals("music" to 1, picked)
    }
}
