/*
 * Manages banner and interstitial ads for one activity lifecycle observer. A banner reaches the
 * screen through onViewAboutToShow or buildAdsViewProgrammatically, both of which run
 * registerAdView and then loadBannerAd. Two sets of views, kept until onDestroy, make registration
 * happen once per view and let a repeat showing resume the view instead of always issuing a fresh
 * request. The companion's getAdResust decides from config flags whether any request is built at
 * all; when it returns null, loading is silently skipped.
 */
package `in`.peerreview.belriren.google

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

import `in`.belriren.d.DGK
import `in`.belriren.d.DLog
import `in`.belriren.d.DTelemetry
import `in`.belriren.d.DThread
import `in`.belriren.d.component.DApplication
import `in`.belriren.d.lifecyle.DActivityLifeCycleObserver
import `in`.belriren.d.utilities.DAssert
import `in`.belriren.d.views.DCounter

class DActivityGoogleHelper(context: Context) : DActivityLifeCycleObserver(context) {

    /**
     * Views that already carry this helper's AdListener; it keeps the listener and checks from
     * being applied twice to the same view.
     */
    private val mAdsRegisteredSet = HashSet<AdView>()
    /**
     * Views that have had at least one load attempt; membership switches loadBannerAd to the
     * resume path.
     */
    private val mAdsLoadedReuqestSet = HashSet<AdView>()

    private var insCount: Int = 0
    private var mCounter: DCounter? = null
    var mDInterstitialAd: DInterstitialAd? = null

    /**
     * MobileAds starts once per helper; only after its completion is the advertising ID read, on a
     * background thread because that lookup may block, and any failure there is printed rather
     * than thrown.
     */
    init {
        DLog.trace()

        MobileAds.initialize(context, object : OnInitializationCompleteListener {
            override fun onInitializationComplete(p0: InitializationStatus?) {
                DLog.d("MobileAds init complete")
                @Suppress("DEPRECATION")
                DThread.runOnBackground{
                    try {
                        val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                        DLog.d("adId:${info.id}, isLimitAdTrackingEnabled: ${info.isLimitAdTrackingEnabled}")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * Dropping both sets releases the views, so a view shown after this is treated as new and
     * registered and loaded again.
     */
    override fun onDestroy() {
        super.onDestroy()
        mAdsLoadedReuqestSet.clear()
        mAdsRegisteredSet.clear()
    }


    /**
     * Attaches telemetry callbacks to a view once; a repeat call returns before any check or
     * telemetry hit.
     */
    private fun registerAdView(mAdView: AdView) {
        if (mAdsRegisteredSet.contains(mAdView)) {
            return
        }
        mAdsRegisteredSet.add(mAdView)
        DTelemetry.hitTracker(TELEMETRY_ADS_INITIALIZED)
        DLog.r("AdsID: ${mAdView.adUnitId}")

        // The unit ID must be set before registration, which is why buildAdsViewProgrammatically
        // assigns it first.
        DAssert.verifyElseCrash(mAdView.adUnitId != null, "No adsUnit was found")

        // isDebug is the constant false, so in practice any view whose unit ID equals
        // TEST_BANNER_ID fails this check.
        if (isDebug) {
            DAssert.verifyElseCrash(mAdView.adUnitId == TEST_BANNER_ID, "Are you using non-test Ads?")
        } else {
            DAssert.verifyElseCrash(mAdView.adUnitId != TEST_BANNER_ID, "Are you using test ads?")
        }

        // Set an AdListener on the AdView to respond to lifecycle events.
        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                DTelemetry.hitTracker(TELEMETRY_ADS_LOAD)
                DLog.d("onAdLoaded")
            }

            override fun onAdImpression() {
                DTelemetry.hitTracker(TELEMETRY_ADS_IMPRESSION)
                DLog.trace()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Code to be executed when an ad request fails.
                DTelemetry.action(TELEMETRY_ADS_LOAD_ERROR, hashMapOf("errorCode" to errorCode, "adUnitId" to mAdView.adUnitId))
                DLog.trace()
            }

            override fun onAdOpened() {
                DLog.trace()
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            override fun onAdClicked() {
                DTelemetry.hitTracker(TELEMETRY_ADS_CLICKED)
                DLog.trace()
            }

            override fun onAdLeftApplication() {
                DLog.trace()
                // Code to be executed when the user has left the app.
            }

            override fun onAdClosed() {
                DLog.trace()
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        }
    }

    /**
     * First call for a view records it and loads; later calls resume it and reload only when
     * GK_LOAD_ADS_ON_RESUME is true, with "1" passed as its default. Example: a view shown twice
     * with the flag off gets one loadAd and one resume.
     */
    private fun loadBannerAd(mAdView: AdView) {
        if (mAdsLoadedReuqestSet.contains(mAdView)) {
            mAdView.resume()
            if (!DApplication.mDAppConfig.getGkBoolean(DGK.GK_LOAD_ADS_ON_RESUME, "1")) {
                DLog.trace("skipped extra loading the view - just resumed.")
                return
            }
        } else {
            mAdsLoadedReuqestSet.add(mAdView)
        }

        DLog.trace("Loading.. AdsID: ${mAdView.adUnitId}")

        // A null request means config disabled ads; neither the request telemetry nor loadAd runs
        // then, though the view stays in the loaded set.
        val adRequest = getAdResust(mAdView.context)
        adRequest?.let { rs ->
            DTelemetry.action(TELEMETRY_ADS_REQUEST, hashMapOf("adUnitId" to mAdView.adUnitId))
            mAdView.loadAd(rs)
        }
    }

    /**
     * Registration precedes loading so the listener is in place before loadAd can fire its
     * callbacks.
     */
    public fun onViewAboutToShow(adViews: ArrayList<AdView>) {
        for (v in adViews) {
            registerAdView(v)
            loadBannerAd(v)
        }
    }

    /**
     * Only pauses; the views stay in both sets, so the next onViewAboutToShow takes the resume
     * path.
     */
    public fun onViewAboutToHide(adViews: ArrayList<AdView>) {
        for (v in adViews) {
            v.pause()
        }
    }

    // Builds, registers and loads a banner view in code.
    public fun buildAdsViewProgrammatically(
        context: Context,
        adSize: AdSize = AdSize.SMART_BANNER,
        unitId: String = TEST_BANNER_ID
    ): AdView {
        // Size and unit ID are assigned inside apply before registration, because registerAdView
        // verifies the unit ID.
        return AdView(context)
            .apply {
                this.adSize = adSize
                this.adUnitId = unitId
                this@DActivityGoogleHelper.registerAdView(this)
                this@DActivityGoogleHelper.loadBannerAd(this)
                this@DActivityGoogleHelper.fixAdsView(this)
            }
    }

    /**
     * Sets a black background and full-width, content-height FrameLayout parameters.
     */
    public fun fixAdsView(adsView: AdView) {
        adsView.setBackgroundColor(Color.BLACK)
        adsView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        );
    }

    /**
     * The interstitial and the counter are created on the first call and then reused, so the
     * context and frequency from that call persist. afterShowingAd runs only through the ad's
     * close callback; when the counter's shouldPass is not true, the callback is not invoked at
     * all.
     */
    public fun showCommonInterstitialAds(context: Context, afterShowingAd: () -> Unit) {
        DLog.trace()
        if (mDInterstitialAd == null) {
            mDInterstitialAd = DInterstitialAd(
                context,
                context.getString(R.string.ads_common_interstitial)
            ) { }
        }
        if (mCounter == null) {
            val mFreq = DApplication.mDAppConfig.getGKInt(DGK.GK_INTERSTITIAL_AD_FRQ, 2)
            mCounter = DCounter(mFreq)
        }
        if (mCounter?.shouldPass() == true) {
            DLog.d("Showing INTERSTITIAL_AD:")
            // Reassigned on every showing, so only the most recent caller's callback is attached.
            mDInterstitialAd?.mOnClose = {
                afterShowingAd()
            }
            mDInterstitialAd?.showAds()
        } else {
            DLog.d("Skipped as per GK: GK_INTERSTITIAL_AD_FRQ ")
        }
    }

    /**
     * Null-safe; pausing before hiding stops the view's work while it is gone.
     */
    fun hideAds(adsView: AdView?) {
        adsView?.pause()
        adsView?.visibility = View.GONE
    }

    /**
     * Made visible before resume, the reverse of hideAds.
     */
    fun showAds(adsView: AdView?) {
        adsView?.visibility = View.VISIBLE
        adsView?.resume()
    }

    companion object {
        /**
         * A constant false, so every debug-only branch in this class is unreachable as written.
         */
        private val isDebug = false
        /*
         * Return null if not eligible or build the ads request based on the flags
         * */
        public fun getAdResust(context: Context): AdRequest? {
            if (isDebug) {

                if (!showTestAdsInDebugMode(context)) {
                    DLog.d("!!!!!!!!! NOT Showing ads in debug mode.!!!!!!!!!")
                    return null
                } else {
                    DLog.d("!!!!!!!!! SHOWING ads in debug mode.!!!!!!!!!")
                }
            }

            if (isDiableAds(context)) {
                DLog.d("!!!!!!!!! NOT Showing ads in release Test.!!!!!!!!!")
                return null
            }

            return AdRequest.Builder()
                .apply {
                    if (isDebug) {
                        // This device ID sees test ads.
                        addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    }
                }.build()
        }

        fun showTestAdsInDebugMode(context: Context): Boolean {
            return DApplication.mDAppConfig.getGkBoolean(DGK.GK_SHOW_ADS_IN_DEBUG, "0")
        }

        fun isDiableAds(context: Context): Boolean {
            return DApplication.mDAppConfig.getGkBoolean(DGK.GK_ENABLE_RELEASE_TEST, "0")
        }

    }
}
