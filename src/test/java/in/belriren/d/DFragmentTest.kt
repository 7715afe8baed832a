/*
 * Checks that a DFragment built from a DNavigation.Entry inflates the entry's layout and runs its
 * render step on the new view. It also checks that a local GetData broadcast, with its extras, is
 * passed to the entry's event handler.
 */
package `in`.belriren.d

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DFragmentTest {
    @Test
    fun rendersItsLayoutAndHandsEventsToIt() {
        val activity = newActivity()
        val entry = DNavigation.Entry(
            R.layout.rv_item,
            render = { it.findViewById<TextView>(R.id.text1).text = "Loading" },
            event = { view, intent -> view.findViewById<TextView>(R.id.text1).text = intent.getStringExtra("name") }
        )
        val fragment = DFragment.STATIC.newInstance(entry)
        // commitNow adds the fragment synchronously, so its view exists on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val text = fragment.requireView().findViewById<TextView>(R.id.text1)
        assertEquals("Loading", text.text.toString())

        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("GetData").putExtra("name", "Radio One"))
        // The broadcast reaches the fragment only after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Radio One", text.text.toString())
    }
}
