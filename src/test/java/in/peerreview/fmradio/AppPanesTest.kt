package `in`.peerreview.fmradio

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import `in`.belriren.d.DTabLayout
import `in`.belriren.d.player.DplayerCommand
import `in`.belriren.d.utilities.DDeepLink
import `in`.peerreview.fmradio.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AppPanesTest : AppTest() {

    @Test
    fun searchFiltersByNameClearsAndGoesBack() {
        val main = boot()
        main.findViewById<View>(R.id.app_pane_home_search_btn).performClick()
        idle()
        val search = main.findViewById<View>(R.id.app_pane_search)
        // The query is in upper case but the expected row is "Metro English", so the search must
        // ignore case.
        search.findViewById<EditText>(R.id.app_pane_search_edittext).setText("METRO")
        idle()
        assertEquals(listOf("Metro English"), names(search.findViewById(R.id.app_pane_search_rv)))
        val clear = search.findViewById<View>(R.id.app_pane_search_clear)
        // The clear button shows only while there is text. After it is tapped it must be
        // INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, clear.visibility)
        clear.performClick()
        idle()
        assertEquals("", search.findViewById<EditText>(R.id.app_pane_search_edittext).text.toString())
        assertEquals(View.INVISIBLE, clear.visibility)
        // With an empty query the title goes back to the type_to_serach_sub prompt.
        assertEquals(main.getString(R.string.type_to_serach_sub), search.findViewById<TextView>(R.id.title).text)
        search.findViewById<View>(R.id.app_pane_search_back).performClick()
        idle()
        assertEquals("home", main.navigation!!.getCurrentPane())
    }

    @Test
    fun sectionShowsFavoritesFromTheDrawerAndAGroupPerTab() {
        val main = boot()
        // r02 is saved through the network manager before the drawer opens, so it must be the only
        // entry in the favourites list.
        manager.addRemoveToSavedList("r02")
        // performIdentifierAction runs the drawer menu's handler as a tap would, without opening
        // the drawer.
        main.findViewById<NavigationView>(R.id.app_pane_navigation).menu.performIdentifierAction(R.id.nav_favorite, 0)
        idle()
        val section = main.findViewById<View>(R.id.app_pane_section)
        assertEquals("section", main.navigation!!.getCurrentPane())
        assertEquals("Saved Channels", section.findViewById<TextView>(R.id.title).text)
        assertEquals(listOf("Metro English"), names(section.findViewById(R.id.app_pane_section_rv)))

        val tabs = section.findViewById<DTabLayout>(R.id.app_pane_section_tag_list)
        // The tab is found by its key in mItems, not by position. This relies on mItems and the
        // tabs having the same order.
        tabs.getTabAt(tabs.mItems.indexOfFirst { it.key == "tv" })!!.select()
        idle()
        assertEquals("All TVs", section.findViewById<TextView>(R.id.title).text)
        // The names are compared as a set, so the order within the group does not matter.
        assertEquals(setOf("News 24 Live", "Sports Now TV"), names(section.findViewById(R.id.app_pane_section_rv)).toSet())
    }

    @Test
    fun deepLinksOpenTheirPaneWithTheTargetAndQuitCloses() {
        val page = backend.baseUrl + "/files/radio_blue.png"
        // The intent carries only the extras, with no launcher action or category. The splash must
        // pass "pane" and "target" on to MainActivity.
        val main = boot(Intent().putExtra("pane", "webview").putExtra("target", page))
        assertEquals("webview", main.navigation!!.getCurrentPane())
        // The shadow WebView records the last URL it was asked to load, so no page has to render.
        assertEquals(page, shadowOf(main.findViewById<View>(R.id.app_pane_webview).findViewById<WebView>(R.id.app_snippet_webview_webview)).lastLoadedUrl)

        DDeepLink.openDeepLink("radiohunt://music?id=r02")
        // waitFor gives the pane switch up to about 10 s of looper steps, where a plain idle gives
        // 10 rounds.
        waitFor { main.navigation!!.getCurrentPane() == "music" }
        assertEquals("Metro English", main.findViewById<View>(R.id.app_pane_video).findViewById<TextView>(R.id.radio_name).text)

        // This second MainActivity is built directly, not through launch, so stopHost does not
        // pause or destroy it. A QUIT command must make it finish at once.
        val quit = Robolectric.buildActivity(MainActivity::class.java,
            Intent().putExtra("pane", "home").putExtra("CMD", DplayerCommand.QUIT.ordinal)).setup().get()
        assertTrue(quit.isFinishing)
    }

    @Test
    fun backGoesToThePreviousPaneShowsTheInterstitialEveryNthTimeAndLastAsksToExit() {
        val main = boot()
        // analytics is a plain list that the server thread fills while holding the backend's lock,
        // so it is read under that same lock.
        fun adRequests() = synchronized(backend) { backend.analytics.count { it.get("tag")?.asString == "TELEMETRY_ISTL_ADS_REQUEST" } }
        // Each round is one back press and must land on home again.
        fun searchAndBack(times: Int) = repeat(times) {
            main.navigation!!.navigate(MainActivity.Pane.SEARCH.name)
            idle()
            main.onBackPressed()
            idle()
            assertEquals("home", main.navigation!!.getCurrentPane())
        }
        searchAndBack(4)
        // The pause, the resume and 20 idle rounds give any requests from the four presses time to
        // arrive before counting.
        controllerOf(main).pause().resume()
        idle(20)
        // the first ad is requested when MainActivity starts
        assertEquals(1, adRequests())
        // the server's remote config asks for the interstitial every 5th back press
        searchAndBack(1)
        controllerOf(main).pause().resume()
        assertTrue(waitFor { adRequests() == 2 })

        // On home with nothing to go back to, back must show the exit dialog with the
        // rate_five_star_sub message.
        main.onBackPressed()
        idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(main.getString(R.string.rate_five_star_sub),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text)
    }
}
