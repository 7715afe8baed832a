/*
 * Main screen of the FM radio app, built on DNavActivity's lifecycle hooks. onBeforeRenderingUI
 * creates the Google, cast and interstitial-ad helpers and picks the locale. onAfterRenderingUI
 * registers the panes and the drawer menu. onBootStart sets up the media notification and player
 * client, then startBoot either hands off to the splash activity or opens the home pane. onResume
 * and onPause attach and detach the shared player's UI callback and reload listener, so player
 * errors only reach this screen while it is in the foreground.
 */
package `in`.peerreview.fmradio.activity

import android.app.Activity
import android.content.Intent
import android.view.Menu

import com.google.android.gms.cast.framework.CastButtonFactory

import `in`.belriren.android.utils.new_.MediaPlaybackService
import `in`.belriren.android.utils.new_.MediaPlayerClient
import `in`.belriren.android.utils.new_.MediaStyleNotification
import `in`.belriren.d.DFTUXView
import `in`.belriren.d.DGK
import `in`.belriren.d.DLeftNavigationMenu
import `in`.belriren.d.DLog
import `in`.belriren.d.DPreferences
import `in`.belriren.d.DSameViewNavigation
import `in`.belriren.d.DTelemetry
import `in`.belriren.d.DThread
import `in`.belriren.d.DUtils
import `in`.belriren.d.component.DApplication
import `in`.belriren.d.component.DIntent
import `in`.belriren.d.component.DNavActivity
import `in`.belriren.d.player.DPlayItem
import `in`.belriren.d.player.DPlayerState
import `in`.belriren.d.player.DplayerCommand
import `in`.belriren.d.views.DDialog
import `in`.peerreview.belriren.google.DActivityGoogleHelper
import `in`.peerreview.belriren.google.DInterstitialAd
import `in`.peerreview.fmradio.BuildVariation
import `in`.peerreview.fmradio.FMRadioApplication.Companion.mNetworkManager
import `in`.peerreview.fmradio.NetworkManager
import `in`.peerreview.fmradio.R
import `in`.peerreview.fmradio.cast.GoogleCastHelper
import `in`.peerreview.fmradio.subview.DSleepTimer
import `in`.peerreview.fmradio.subview.Utils

import java.lang.ref.WeakReference

import kotlinx.serialization.ImplicitReflectionSerializer

class MainActivity : DNavActivity() {

    /**
     * Counts back presses that did not close the screen; mayShowAds increments it and compares it
     * with the configured ad frequency.
     */
    var backCount = 0
    lateinit var mGoogleCastHelper: GoogleCastHelper

    override fun handleIntent(intent: Intent) {
    }

    /**
     * Runs the base handling first, then finishes if the activity's own intent (not the arguments)
     * carries the QUIT command. It then plays target as a radio id when pane is "music"; an empty
     * target plays nothing.
     */
    override fun handleIntent(pane:String, target:String) {
        super.handleIntent(pane, target)
        DLog.trace()
        when {
            // The -1 default cannot equal an enum ordinal, so an intent without CMD never quits.
            this.intent.getIntExtra("CMD", -1) == DplayerCommand.QUIT.ordinal -> {
                finish()
            }
        }
        when(pane) {
            "music" -> {
                if(target.isNotEmpty()) {
                    Utils.playRadioById(target, true)
                }
            }
        }
    }

    override fun getResorceLayout(): Int {
        return R.layout.activity_main
    }

    lateinit var dInterstitialAd:DInterstitialAd

    override fun onCreateOptionsMenu(menu:Menu):Boolean {
        menuInflater.inflate(R.menu.action_bar, menu)
        // The menu must be inflated first, or the media_route_menu_item that the cast button binds
        // to would not exist yet.
        CastButtonFactory.setUpMediaRouteButton(applicationContext, menu, R.id.media_route_menu_item)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onBeforeRenderingUI() {
        DLog.trace()
        DTelemetry.timeitStart("BOOT_TIME")
        mDGoogleHelper = DActivityGoogleHelper(this)
        mGoogleCastHelper = GoogleCastHelper(this)
        BuildVariation.chooseRightLocale(this)
        // The ad's callback is empty, so nothing runs when it fires.
        dInterstitialAd = DInterstitialAd(this, getString(R.string.ads_back_interstitial_id), {

        })
    }

    @ImplicitReflectionSerializer
    override fun onAfterRenderingUI() {
        DLog.trace()
        setupUI()
    }

    @ImplicitReflectionSerializer
    override fun onBootStart() {
        DLog.trace()
        MediaStyleNotification.init(this, MainActivity::class.java)
        MediaPlayerClient.onCreate(this)
        startBoot()
    }

    override fun onDestroy() {
        // The playback service is stopped only when nothing is playing, so a playing station keeps
        // going after the activity is destroyed.
        if(!MediaPlayerClient.mUnifiedPlayer.isPlaying) {
            MediaPlaybackService.stopService(this)
        }
        super.onDestroy()
    }

    override fun onPause() {
        // Mirrors onResume, so the player never calls back into a paused activity; local network
        // changes are saved on every pause.
        MediaPlayerClient.mUnifiedPlayer.removeUiCallback(playerCallback)
        MediaPlayerClient.mUnifiedPlayer.cbReloadListNeeded = null
        MediaPlayerClient.onPause(this)
        mNetworkManager.saveLocalChanges()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        MediaPlayerClient.mUnifiedPlayer.addUiCallback(playerCallback)
        MediaPlayerClient.mUnifiedPlayer.cbReloadListNeeded = mcbReloadListNeeded
        MediaPlayerClient.onResume(this)
    }

    /**
     * Only ERROR is handled. If the current item's id has a cached entry whose is_live is false,
     * an offline dialog is shown. In every other case (no item, no id, no cache entry, or a live
     * entry) a generic toast is shown.
     */
    private val playerCallback:(Pair<DPlayerState, DPlayItem?>)->Unit = { it ->
        when(it.first) {
            DPlayerState.ERROR -> {
                val item = MediaPlayerClient.mUnifiedPlayer.mCurrentPlayItem
                var cache: NetworkManager.RadioEntry? = null
                item?.id?.let { id ->
                    cache = mNetworkManager.mRadioEntryCache.getCache(id)
                }
                if(cache != null && cache?.is_live == false) {
                    DDialog.showDialog(WeakReference<Activity>(this), msg = R.string.radio_is_offline)
                } else {
                    DDialog.showToast(WeakReference<Activity>(this), R.string.not_able_play_music)
                }
            }
            else -> {

            }
        }
    }

    /**
     * On the last back press, the activity finishes at once while music plays, otherwise it asks
     * through a dialog; earlier presses only count toward an interstitial ad.
     */
    override fun onCommonBackPressed(isLast:Boolean) {
        if(isLast) {
            if(MediaPlayerClient.mUnifiedPlayer.isPlaying) {
                finish()
            } else {
                DUtils.doSafeFinishWithDialog(this)
            }
        } else {
            mayShowAds()
        }
    }

    private fun setupUI() {
        // HOME is the default pane; SEARCH and SECTION slide down, and the MUSIC pane maps to the
        // app_pane_video view. Pane keys are the enum names, which navigate() uses later.
        navigation?.register(Pane.HOME.name, findViewById(R.id.app_pane_home), isDefault = true)
        navigation?.register(Pane.SEARCH.name,
                findViewById(R.id.app_pane_search),
                DSameViewNavigation.ANIMATION_TYPE.SLIDE_DOWN)
        navigation?.register(Pane.SECTION.name,
                findViewById(R.id.app_pane_section),
                DSameViewNavigation.ANIMATION_TYPE.SLIDE_DOWN)
        navigation?.register(Pane.WEBVIEW.name, findViewById(R.id.app_pane_webview))
        navigation?.register(Pane.MUSIC.name, findViewById(R.id.app_pane_video))


        DLeftNavigationMenu.setup(this, findViewById(R.id.app_pane_drawer), findViewById(R.id.app_pane_drawer), { item ->
            when (item.itemId) {
                R.id.nav_search -> {
                    navigation?.navigate(Pane.SEARCH.name)
                }
                R.id.nav_timer -> {
                    Utils.showTimerDialog(this)
                }
                R.id.nav_favorite -> {
                    // Favorites reuse the SECTION pane with the "saved" argument rather than a
                    // pane of their own.
                    navigation?.navigate(Pane.SECTION.name, anyArg = "saved")
                }
                R.id.nav_refresh -> {
                    DDialog.showToast(WeakReference<Activity>(this), R.string.trying_to_update)
                    // Refresh shows a toast before it starts and another toast on success or on
                    // failure.
                    mNetworkManager.tryLoadFromNetwork(onSuccess = {
                        DDialog.showToast(WeakReference<Activity>(this), R.string.list_updated)
                    }, onError = {
                        DDialog.showToast(WeakReference<Activity>(this), R.string.failed_to_update)
                    })
                }
                R.id.lang -> {
                    Utils.performLanguageSelection(this, true)
                }
            }
        }, DLeftNavigationMenu.Config(arrayListOf("FM Channel is not working",
                "Missing FM Channel",
                "UI bugs in the app",
                "Music is not playing in background",
                "App functionality is broken.",
                "I would like to add new FM",
                "I found other issues."
        )))

        // show the FTUX once per app version
        val showFtux = DPreferences.shouldPassOnlyOneTimePerVersion(this, "SHOW_FTUX_96")
        DLog.d("Showing FTUX: $showFtux")
        if(showFtux) {
            DFTUXView.showFtuxDialog(this, Utils.getftuxItems(this), {})
        }

        initOtherComponent()
    }

    lateinit var mDGoogleHelper:DActivityGoogleHelper
    /**
     * Set by the player's reload callback and read in startBoot to retry that station; it is
     * cleared only when that retry fails.
     */
    private var mPendlingLoadId:String? = null



    fun toggleDrawer() {
        DLeftNavigationMenu.toggleDrawer(findViewById(R.id.app_pane_drawer))
    }

    /**
     * While resumed, the player can hand over an id that needs a list reload; it is only stored
     * here, and startBoot is what acts on it.
     */
    private val mcbReloadListNeeded:(String)->Unit = { it->
        DLog.trace(it)
        mPendlingLoadId = it
    }


    private fun initOtherComponent() {
        // When the sleep timer ends, the whole process is killed, not just this activity.
        DSleepTimer.onFinished = {
            DLog.trace()
            DUtils.killProcess()
        }
    }

    private fun startBoot() {
        // With no cached group entries (null or empty), this activity is replaced by the splash
        // activity, which receives the current intent.
        val list = mNetworkManager.mRadioGroupEntryCache.getCache("")
        if(list?.entry.isNullOrEmpty()) {
            DIntent.startActivityWithFinishOld(this, AppPaneSplashActivity::class.java, intent)
        } else {
            navigation?.navigate(Pane.HOME.name, shouldClearStack = true)
            // A pending station is retried only when the player is neither playing nor trying to
            // play, so current playback is never interrupted.
            if(!MediaPlayerClient.mUnifiedPlayer.isTryPlaying && !MediaPlayerClient.mUnifiedPlayer.isPlaying) {
                mPendlingLoadId?.let { Utils.playRadioById(it, false) {
                    DDialog.showToast(WeakReference<Activity>(this), "Not able to play music")
                    mPendlingLoadId = null
                } }
            }
            // The background refresh starts 5 * 1000 = 5000 ms after boot, and both of its
            // callbacks are empty, so it finishes silently.
            DThread.runOnUiThreadWithDelay({
                mNetworkManager.tryLoadFromNetwork({
                }, {})
            }, 5 * 1000)
        }
    }

    /**
     * This method check whether ads need to show or not
     */
    private fun mayShowAds() {
        try {
            // The frequency defaults to 20, so ads appear on the 20th, 40th, and so on non-final
            // back press. A null app config throws through !!, and the catch below reports it.
            val freq = DApplication.mDAppConfig!!.getGKInt(DGK.GK_INTERSTITIAL_AD_FRQ, 20)
            backCount++
            if(freq == 0) return
            // The freq == 0 check above returns first, which avoids a modulo by zero and turns ads
            // off while still counting presses.
            if(backCount % freq == 0) {
                dInterstitialAd.showAds()
            }
        } catch (ex:Exception) {
            DTelemetry.exception(ex)
        }
    }

    /**
     * Each constant's name is used as the navigation key, so renaming one changes what register
     * and navigate match on.
     */
    enum class Pane {
        HOME,
        SEARCH,
        SECTION,
        WEBVIEW,
            MUSIC
    }

}
