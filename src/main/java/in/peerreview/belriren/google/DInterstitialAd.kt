/*
 * Wraps a Google Mobile Ads interstitial for one ad unit. Construction sets the unit id and
 * listener, then starts a first load. showAds shows the ad if one is loaded, or calls mOnClose at
 * once, and then requests the next ad. When an ad was shown, mOnClose runs from onAdClosed
 * instead. A load is only attempted when DActivityGoogleHelper.getAdResust returns a request.
 * Telemetry records each request, successful load, impression and load error.
 */
package `in`.peerreview.belriren.google

import android.content.Context

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import `in`.belriren.d.DLog
import `in`.belriren.d.DTelemetry
import `in`.belriren.d.DThread
import `in`.belriren.d.utilities.DAssert

class DInterstitialAd(
        private val mContext: Context,
        adsUnitId: String,
        var mOnClose: () -> Unit
) {
    private val adView =
            InterstitialAd(mContext)

    fun showAds() {
        // showAds must run on the UI thread, which DAssert checks.
        DAssert.verifyElseCrash(DThread.isUIThread(), "Calling in wraing thread")
        if (adView.isLoaded) {
            adView.show()
        } else {
            mOnClose()
        }
        // A new load follows every call, whether or not an ad was shown, so a later showAds can
        // find one ready.
        tryLoad()
    }

    private fun tryLoad() {
        DLog.trace("AdsID: ${adView.adUnitId}")
        // A null request means no load and no request telemetry.
        DActivityGoogleHelper.getAdResust(mContext)?.let {
            DTelemetry.action(
                    "TELEMETRY_ISTL_ADS_REQUEST",
                    hashMapOf("adUnitId" to adView.adUnitId)
            )
            adView.loadAd(it)
        }
    }

    init {

        // The unit id is set before the tryLoad at the end of init, which sends it in both
        // telemetry and the request.
        adView.adUnitId = adsUnitId

        adView.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                DLog.trace()
                mOnClose()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                DLog.trace()
                DTelemetry.hitTracker("TELEMETRY_ISTL_ADS_LOAD_SUCCESS")
            }

            override fun onAdImpression() {
                DLog.trace()
                DTelemetry.hitTracker("TELEMETRY_ISTL_ADS_IMPRESSION")
            }

            // A failed load only reports; showAds has already closed when no ad was loaded.
            override fun onAdFailedToLoad(errorCode: Int) {
                DLog.trace()
                DTelemetry.action(
                        "TELEMETRY_ISTL_ADS_LOAD_ERROR",
                        hashMapOf("errorCode" to errorCode)
                )
                super.onAdFailedToLoad(errorCode)
            }
        }

        tryLoad()
    }
}
