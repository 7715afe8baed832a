/*
 * Checks that a DHasInternetView banner follows the connection state that DNetworkReceiver learns
 * from the system's default-network callbacks. Order matters: the banner is hosted and the
 * receiver registered through init before the test plays a lost and then an available network into
 * every callback the shadowed ConnectivityManager holds.
 */
package `in`.belriren.d

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import java.time.Duration

/** DHasInternetView driven by DNetworkReceiver's default-network callback. */
@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DHasInternetViewTest {
    @Test
    fun bannerFollowsTheConnection() {
        val activity = newActivity()
        val banner = activity.host(DHasInternetView(activity, attrs()))
        DNetworkReceiver.init(activity)
        val system = shadowOf(activity.getSystemService(ConnectivityManager::class.java)).networkCallbacks
        val wifi = ShadowNetwork.newInstance(1)

        system.forEach { it.onLost(wifi) }
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals(activity.getString(R.string.no_internet), banner.text.toString())

        system.forEach { it.onAvailable(wifi) }
        assertEquals(activity.getString(R.string.has_internet), banner.text.toString())
        // The back-online text is read before the clock moves, because the banner hides itself
        // only once time passes; two seconds of main-looper time run that delayed hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.GONE, banner.visibility)
    }
}
