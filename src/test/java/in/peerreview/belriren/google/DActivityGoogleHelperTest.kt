package `in`.peerreview.belriren.google

import android.app.Activity
import android.os.Looper
import com.google.android.gms.ads.AdView
import com.squareup.picasso.PicassoProvider
import `in`.belriren.d.DGK
import `in`.belriren.d.DNetwork
import `in`.belriren.d.component.DApplication
import `in`.peerreview.belriren.youtube.DYouTubeFixedPlayer
import `in`.peerreview.belriren.youtube.DYouTubeSimplePlayerActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
@Config(application = GoogleTestApplication::class)
class DActivityGoogleHelperTest {
    companion object {
        lateinit var backend: BackendServer

        // Before the application starts, so DTelemetry's launch call reaches the stand-in.
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = BackendServer.start()
            System.setProperty(DNetwork.BASE_URL_PROPERTY, backend.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            backend.stop()
            System.clearProperty(DNetwork.BASE_URL_PROPERTY)
        }
    }

    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    @Test
    fun aScreensBannersAreSetUpAndTheirLoadRequestsReported() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        val item = DYouTubeFixedPlayer.YoutubeItem("entry1", "https://www.youtube.com/watch?v=dQw4w9WgXcQ", "First video", "http://127.0.0.1:9/none.png")
        DYouTubeSimplePlayerActivity.startYoutubePlay(caller, arrayListOf(item))
        val screen = Robolectric.buildActivity(DYouTubeSimplePlayerActivity::class.java, shadowOf(caller).nextStartedActivity).setup()
        settle()
        val banners = listOf(R.id.ads_top, R.id.ads_bottom).map { screen.get().findViewById<AdView>(it) }
        banners.forEach { assertEquals(true, it.adListener != null) }
        // Pausing flushes the telemetry queue to the backend.
        screen.pause()
        val end = System.currentTimeMillis() + 5000
        fun requests() = synchronized(backend) { backend.analytics.filter { it["tag"]?.asString == TELEMETRY_ADS_REQUEST } }
        while (requests().size < 2 && System.currentTimeMillis() < end) settle()
        assertEquals(banners.map { it.adUnitId }, requests().map { it["adUnitId"].asString })
        screen.stop().destroy()
    }

    @Test
    fun theInterstitialShowsEveryNthTimeAndCallsBackOnClose() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        DApplication.mDAppConfig.setGkInt(activity, DGK.GK_INTERSTITIAL_AD_FRQ, 3)
        val helper = DActivityGoogleHelper(activity)
        var closed = 0
        repeat(4) { helper.showCommonInterstitialAds(activity) { closed++ } }
        // Shown on the 1st and 4th call; with no ad loaded here each show closes at once.
        assertEquals(2, closed)
    }
}
