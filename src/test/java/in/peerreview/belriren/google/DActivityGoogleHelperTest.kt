/*
 * Exercises the ad helper through real screens under the app's shared test setup. The first test
 * opens the simple YouTube player and checks that both banners have listeners. It then closes the
 * screen so the queued telemetry reaches the backend, which must hold one load request for each
 * banner's ad unit. The second test sets an interstitial frequency of 3, counts the close
 * callbacks over four calls, and then fires a failed load to check that no extra close follows.
 */
package `in`.peerreview.belriren.google

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import `in`.belriren.d.DGK
import `in`.belriren.d.component.DApplication
import `in`.peerreview.belriren.youtube.DYouTubeFixedPlayer
import `in`.peerreview.belriren.youtube.DYouTubeSimplePlayerActivity
import `in`.peerreview.fmradio.AppHost
import `in`.peerreview.fmradio.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DActivityGoogleHelperTest : AppTest() {

    @Test
    fun aScreensBannersAreSetUpAndTheirLoadRequestsReported() {
        val caller = launch(Activity::class.java)
        val item = DYouTubeFixedPlayer.YoutubeItem("entry1", "https://www.youtube.com/watch?v=dQw4w9WgXcQ", "First video", "")
        DYouTubeSimplePlayerActivity.startYoutubePlay(caller, arrayListOf(item))
        val screen = AppHost.launchNext(caller, DYouTubeSimplePlayerActivity::class.java).also { idle() }
        val banners = listOf(R.id.ads_top, R.id.ads_bottom).map { screen.get().findViewById<AdView>(it) }
        banners.forEach { assertNotNull(it.adListener) }
        // Pausing flushes the telemetry queue to the backend.
        screen.pause().stop().destroy()
        // Read under the backend's lock, as everywhere these tests read it, and filtered to ad
        // load request records.
        fun requests() = synchronized(backend) { backend.analytics.filter { it["tag"]?.asString == TELEMETRY_ADS_REQUEST } }
        assertTrue(waitFor { requests().size >= banners.size })
        // Compared as sets, so the order of the sends and any repeated request for one unit don't
        // matter.
        assertEquals(banners.map { it.adUnitId }.toSet(), requests().map { it["adUnitId"].asString }.toSet())
    }

    @Test
    fun theInterstitialShowsEveryNthTimeAndCallsBackOnClose() {
        val activity = launch(Activity::class.java)
        // Set before the helper exists, so every call below runs with a frequency of 3.
        DApplication.mDAppConfig.setGkInt(activity, DGK.GK_INTERSTITIAL_AD_FRQ, 3)
        val helper = DActivityGoogleHelper(activity)
        var closed = 0
        repeat(4) { helper.showCommonInterstitialAds(activity) { closed++ } }
        // Shown on the 1st and 4th call; with no ad loaded here each show closes at once.
        assertEquals(2, closed)
        // the follow-up load failing is no second close
        val ad = DInterstitialAd::class.java.getDeclaredField("adView").apply { isAccessible = true }.get(helper.mDInterstitialAd)
        (ad as InterstitialAd).adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR)
        assertEquals(2, closed)
    }
}
