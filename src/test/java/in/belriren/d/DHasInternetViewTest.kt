package `in`.belriren.d

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import `in`.belriren.d.component.DSimpleActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

/** DHasInternetView driven by DNetworkReceiver's connectivity broadcasts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DHasInternetViewTest {
    @Test
    fun bannerFollowsTheConnection() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val controller = Robolectric.buildActivity(DSimpleActivity::class.java).setup()
        val activity = controller.get()
        val banner = activity.host(DHasInternetView(activity, attrs()))
        controller.pause().resume()
        val connectivity = shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

        connectivity.setActiveNetworkInfo(null)
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals(activity.getString(R.string.no_internet), banner.text.toString())

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.has_internet), banner.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.GONE, banner.visibility)
    }
}
