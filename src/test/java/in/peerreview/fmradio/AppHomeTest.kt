/*
 * Checks the home screen after a full boot against the test backend. It covers how the cached
 * channels are grouped, and how a changed station reaches the cache through the timed refresh and
 * through the drawer's refresh item. It also covers the group rows of each bottom tab, the dialog
 * that picks the groups home shows, and the search, drawer and power buttons. Rows are read from
 * the recycler views' current children, so only rows laid out at that moment count.
 */
package `in`.peerreview.fmradio

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import `in`.belriren.d.DGenericRecyclerView
import `in`.belriren.d.DStateButton
import `in`.peerreview.fmradio.activity.MainActivity
import `in`.peerreview.fmradio.group.GroupRadioHeadView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AppHomeTest : AppTest() {

    private fun children(list: View): List<View> {
        // Finds the inner recycler view of a list and returns only the rows currently laid out.
        val rv = list.findViewById<RecyclerView>(R.id.app_snippet_rv_rv)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun rows(main: MainActivity) = children(main.findViewById(R.id.app_pane_home_item_list))
        .map { it.findViewById<TextView>(R.id.group_radio_title).text.toString() }

    @Test
    fun groupsTheChannelsAndRefreshesThemAfterBootAndFromTheDrawer() {
        val main = boot()
        val groups = manager.mRadioGroupEntryCache.getAllCacheEntries()
        // The empty key holds all channels, and the first nine group keys must come in this order.
        assertEquals(listOf("", "promoted", "saved", "new", "recent", "tv", "radio", "hindi", "news"), groups.keys.take(9))
        assertEquals(setOf("t01", "t02"), groups["tv"]!!.entry.map { it._id }.toSet())
        assertEquals(listOf("r01"), groups["promoted"]!!.entry.map { it._id })
        assertEquals(listOf("r06"), groups["new"]!!.entry.map { it._id })

        // The backend record changes, then the clock moves 5 s, so the app's own timed refresh
        // must fetch the new name.
        backend.station("r02")!!.addProperty("name", "Metro English HD")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(waitFor { manager.mRadioEntryCache.getCache("r02")!!.name == "Metro English HD" })

        backend.station("r02")!!.addProperty("name", "Metro English 2")
        // The drawer's refresh shows one toast at once and another once the list is updated, after
        // which the cache holds the second name.
        main.findViewById<NavigationView>(R.id.app_pane_navigation).menu.performIdentifierAction(R.id.nav_refresh, 0)
        assertEquals(main.getString(R.string.trying_to_update), ShadowToast.getTextOfLatestToast())
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == main.getString(R.string.list_updated) })
        assertEquals("Metro English 2", manager.mRadioEntryCache.getCache("r02")!!.name)
    }

    @Test
    fun showsTheGroupRowsOfEachTab() {
        val main = boot()
        // The default tab starts with these two groups.
        assertEquals(listOf("Editors choice", "Saved Channels"), rows(main).take(2))
        main.findViewById<DStateButton>(R.id.floating_nav_radio).performClick()
        idle()
        assertEquals("All Radios", rows(main).first())
        // The radio tab's list starts with a head view before its group rows.
        assertTrue(children(main.findViewById(R.id.app_pane_home_item_list)).first() is GroupRadioHeadView)
        main.findViewById<DStateButton>(R.id.floating_nav_tv).performClick()
        idle()
        assertEquals("All TVs", rows(main).first())
        // Only the tapped tab button is selected.
        assertTrue(main.findViewById<DStateButton>(R.id.floating_nav_tv).isSelected)
        assertFalse(main.findViewById<DStateButton>(R.id.floating_nav_radio).isSelected)
    }

    @Test
    fun theGroupPreferenceDialogPicksTheHomeGroups() {
        val main = boot()
        fun openPrefs(): Map<String, DStateButton> {
            // Opens the group dialog from the home button and maps its buttons by their labels.
            main.findViewById<FloatingActionButton>(R.id.app_pane_home_fab).performClick()
            idle()
            val grid = ShadowDialog.getLatestDialog().findViewById<DGenericRecyclerView>(R.id.grid)
            return children(grid).map { it as DStateButton }.associateBy { it.text.toString() }
        }
        val buttons = openPrefs()
        buttons["Recent Played"]!!.performClick()
        buttons["Saved Channels"]!!.performClick()
        idle()
        // Picking two groups updates the stored preference and the home list at once. The list
        // follows its own order, not the click order.
        assertEquals(setOf("recent", "saved"), manager.mUserGroupPrefObserver.toSet())
        assertEquals(listOf("Saved Channels", "Recent Played"), rows(main))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.close).performClick()

        val again = openPrefs()
        // Reopened, the dialog reflects the stored choice.
        assertTrue(again["Saved Channels"]!!.isSelected)
        assertFalse(again["All Channels"]!!.isSelected)
    }

    @Test
    fun theSearchDrawerAndPowerButtons() {
        val main = boot()
        main.findViewById<TextView>(R.id.app_pane_home_search_btn).performClick()
        idle()
        assertEquals("search", main.navigation!!.getCurrentPane())
        // Back from search returns to home.
        main.onBackPressed()
        idle()
        assertEquals("home", main.navigation!!.getCurrentPane())

        main.findViewById<View>(R.id.app_pane_home_nav_btn).performClick()
        val drawer = main.findViewById<DrawerLayout>(R.id.app_pane_drawer)
        // the frames Android would draw while the drawer slides in
        repeat(20) { drawer.computeScroll(); idle(1) }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))

        // The power button asks before leaving, with the five-star text as its message.
        main.findViewById<View>(R.id.app_pane_home_power).performClick()
        idle()
        val exit = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(exit.isShowing)
        assertEquals(main.getString(R.string.rate_five_star_sub), exit.findViewById<TextView>(android.R.id.message)!!.text)
    }
}
