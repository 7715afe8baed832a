/*
 * Boots the app and checks the cast entry in the main screen's toolbar menu. It also checks that
 * MainActivity keeps running when the cast framework cannot start.
 */
package `in`.peerreview.fmradio.cast

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.mediarouter.app.MediaRouteActionProvider
import `in`.peerreview.fmradio.AppTest
import `in`.peerreview.fmradio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class GoogleCastHelperTest : AppTest() {

    /**
     * Searches the view tree depth first and returns the first Toolbar it finds, or null if there
     * is none. The !! at the call site fails the test when no toolbar exists.
     */
    private fun toolbar(view: View): Toolbar? = when (view) {
        is Toolbar -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { toolbar(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun theMainScreensMenuHoldsTheCastButtonAndTheAppGoesOnWithoutPlayServices() {
        val main = boot()
        val item = toolbar(main.window.decorView)!!.menu.findItem(R.id.media_route_menu_item)
        assertEquals(main.getString(R.string.media_route_menu_title), item.title.toString())
        // The item's action provider must be a MediaRouteActionProvider, not just any provider.
        assertTrue(MenuItemCompat.getActionProvider(item) is MediaRouteActionProvider)
        // No Google Play services here: the framework can't start, the app goes on without casting.
        assertNull(main.mGoogleCastHelper.mCastContext)
    }
}
