/*
 * Builds a drawer by hand and hands it to DLeftNavigationMenu.setup: a DrawerLayout holding a
 * NavigationView with a header text view and two menu items. The test then checks that setup wrote
 * the app version into the header. It also checks that selecting each item both starts an activity
 * and reaches the selection callback, in the order the items were selected.
 */
package `in`.belriren.d

import android.content.Intent
import android.view.Gravity
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import `in`.belriren.d.component.ScreensTestApplication
import `in`.belriren.d.component.TestNavActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ScreensTestApplication::class)
class DLeftNavigationMenuTest {
    @Test
    fun drawer_showsTheVersion_andItemsStartTheirJobs() {
        val activity = Robolectric.buildActivity(TestNavActivity::class.java).setup().get()
        // The app's drawer: a NavigationView with the version header and the library's items.
        val drawer = DrawerLayout(activity)
        val nav = NavigationView(activity).apply { id = R.id.app_pane_navigation }
        drawer.addView(nav, DrawerLayout.LayoutParams(600, -1, Gravity.LEFT))
        nav.addHeaderView(TextView(activity).apply { id = R.id.navigation_header_version })
        nav.menu.add(0, R.id.nav_share, 0, "Share")
        nav.menu.add(0, R.id.nav_otherapp, 0, "Other apps")
        activity.setContentView(drawer)
        val selected = arrayListOf<String>()
        // The callback records each selected item's title; the last assertion compares these
        // titles, in order, with the items run below.
        DLeftNavigationMenu.setup(activity, drawer, drawer, { selected.add(it.title.toString()) }, DLeftNavigationMenu.Config(arrayListOf("UI bugs")))

        assertEquals(DUtils.version(activity), nav.getHeaderView(0).findViewById<TextView>(R.id.navigation_header_version).text.toString())
        // performIdentifierAction runs an item as a tap would. Share is expected to start a
        // chooser, and the other-apps item a market search for the publisher.
        nav.menu.performIdentifierAction(R.id.nav_share, 0)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
        nav.menu.performIdentifierAction(R.id.nav_otherapp, 0)
        assertEquals("market://search?q=pub:Belriren", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(listOf("Share", "Other apps"), selected)
    }
}
