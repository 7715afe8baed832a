/*
 * Builds a DPopupMenu from a menu resource, anchored to a hosted view, shows it, and runs one item
 * to check that the item's id reaches the callback.
 */
package `in`.belriren.d

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DPopupMenuTest {
    @Test
    fun aChosenItemReachesTheCallback() {
        val activity = newActivity()
        var picked = 0
        val popup = DPopupMenu.getPopUpMenu(activity, activity.host(View(activity)), R.menu.app_pane_drawer_menu) { picked = it }
        popup.show()

        // performIdentifierAction runs the item as a tap would, without touching the popup window.
        popup.menu.performIdentifierAction(R.id.nav_settings, 0)

        assertEquals(R.id.nav_settings, picked)
    }
}
