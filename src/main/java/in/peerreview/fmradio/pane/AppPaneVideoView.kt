/*
 * Shows one radio or live-TV entry with an audio player, a video player and a switch between them,
 * and starts its playback. A target id passed to onViewAboutToShow shows a loading state and
 * fetches the entry asynchronously; if that id is still pending when the result arrives,
 * renderForRadio fills the view and picks audio or video. Separately, a callback on the shared
 * player re-renders the pane from the cache each time playback starts buffering, and records that
 * entry so onViewAboutToHide can check it. The switch state is saved as a config flag, and
 * full-screen changes of the video player resize it and hide or restore the bars and the big ad.
 * The player callback is added in the constructor and removed in onDestroy.
 */
package `in`.peerreview.fmradio.pane

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.google.android.gms.ads.AdView
import `in`.belriren.android.utils.new_.MediaPlayerClient
import `in`.belriren.d.DExtendedImageView
import `in`.belriren.d.DGK
import `in`.belriren.d.DPendingExecutor
import `in`.belriren.d.component.DApplication
import `in`.belriren.d.observer.DObserver
import `in`.belriren.d.player.DPlayItem
import `in`.belriren.d.player.DPlayerState
import `in`.belriren.d.utilities.DAssert
import `in`.belriren.d.views.DAppPaneView
import `in`.belriren.d.views.DDialog
import `in`.peerreview.fmradio.FMRadioApplication
import `in`.peerreview.fmradio.NetworkManager
import `in`.peerreview.fmradio.R
import `in`.peerreview.fmradio.activity.MainActivity
import `in`.peerreview.fmradio.subview.PlayerAudioView
import `in`.peerreview.fmradio.subview.PlayerVideoView
import `in`.peerreview.fmradio.subview.Utils
import java.lang.ref.WeakReference

class AppPaneVideoView : DAppPaneView {

    /**
     * Records targetId as the pending id before the fetch, so a newer call or a hide can make this
     * request's result stale.
     */
    override fun handleIntentTarget(targetId: String) {
        this.renderLoadingView()
        pendingId = targetId
        FMRadioApplication.mNetworkManager.mRadioEntryCache.getAsync(
            targetId,
            object : DPendingExecutor.PendingExecution<NetworkManager.RadioEntry>() {
                override fun onSuccessUI(radioEntry: NetworkManager.RadioEntry) {
                    // A result for a target the pane has since left or replaced is dropped.
                    if (pendingId != targetId) return
                    // Entries that Utils marks for YouTube are not rendered here; the pane backs
                    // out through its navigator instead.
                    if (Utils.shouldHandleYoutube(context, radioEntry)) {
                        this@AppPaneVideoView.navigator?.onBackPressed()
                    } else {
                        renderForRadio(radioEntry)
                        Utils.playRadioByObj(radioEntry, true)
                    }
                }

                override fun onErrorUI(msg: String) {
                    DDialog.showToast(WeakReference(context as Activity), msg)
                    DAssert.crashIfControlIsHere(msg + targetId)
                }
            }
        )
    }


    override fun onViewAboutToShow(firstTime: Boolean, onBackPressed: Boolean, anyArgs: Any?) {
        (context as MainActivity).mDGoogleHelper.onViewAboutToShow(
            arrayListOf(
                findViewById<AdView>(R.id.app_pane_video_ads_big),
                findViewById<AdView>(R.id.app_pane_video_ads_small)
            )
        )
        // anyArgs must be the target id as a String; any other non-null type fails the cast.
        if (null != anyArgs) {
            handleIntentTarget(anyArgs as String)
        }
    }

    override fun onViewAboutToHide() {
        // Pane leaves full screen and clears pendingId, so a fetch still in flight renders nothing
        // once it returns.
        findViewById<PlayerVideoView>(R.id.app_pane_video_video_view).makeSmallScreen()
        pendingId = null

        (context as MainActivity).mDGoogleHelper.onViewAboutToHide(
            arrayListOf(
                findViewById<AdView>(R.id.app_pane_video_ads_big),
                findViewById<AdView>(R.id.app_pane_video_ads_small)
            )
        )

        // Only the entry last recorded by the buffering callback is checked, not the one fetched
        // by handleIntentTarget.
        if (mRadioEntryObserver.get()?.is_livetv == true) {
            (context as MainActivity).mDGoogleHelper.showCommonInterstitialAds(context, {})
        }
    }

    override fun onDestroy() {
        // Removes the same callback instance added in the constructor, then nulls it so the
        // removal runs once.
        playerCallback?.apply {
            MediaPlayerClient.mUnifiedPlayer.removeUiCallback(this)
        }
        playerCallback = null
        super.onDestroy()
    }

    /**
     * Both players stay hidden until renderForRadio makes exactly one of them visible.
     */
    private fun renderLoadingView() {
        findViewById<TextView>(R.id.radio_category).text = resources.getString(R.string.loading)
        findViewById<DExtendedImageView>(R.id.radio_entry_background).showProgress()
        findViewById<PlayerAudioView>(R.id.app_pane_video_audio_view).visibility = View.GONE
        findViewById<PlayerVideoView>(R.id.app_pane_video_video_view).visibility = View.GONE
    }


    /**
     * Latest requested target id, or null while hidden; onSuccessUI compares against it.
     */
    var pendingId: String? = null


    fun renderForRadio(radioEntry: NetworkManager.RadioEntry) {
        Utils.renderAction(this, radioEntry)
        Utils.renderRadioItemView(this, radioEntry, false)
        // Live TV shows the switch and follows its current state, while other entries always use
        // audio with the switch hidden.
        if (radioEntry.is_livetv) {
            if (findViewById<Switch>(R.id.switch_video_btn).isChecked) {
                toggleAudioVideo(true)
            } else {
                toggleAudioVideo(false)
            }
            findViewById<LinearLayout>(R.id.switch_video).visibility = VISIBLE
        } else {
            toggleAudioVideo(false)
            findViewById<LinearLayout>(R.id.switch_video).visibility = GONE
        }
    }

    fun toggleAudioVideo(isVideo: Boolean) {
        if (isVideo) {
            findViewById<PlayerAudioView>(R.id.app_pane_video_audio_view).visibility = GONE
            findViewById<PlayerVideoView>(R.id.app_pane_video_video_view).visibility = VISIBLE
        } else {
            findViewById<PlayerAudioView>(R.id.app_pane_video_audio_view).visibility = VISIBLE
            // Player is returned to small-screen size before it is hidden.
            findViewById<PlayerVideoView>(R.id.app_pane_video_video_view).makeSmallScreen()
            findViewById<PlayerVideoView>(R.id.app_pane_video_video_view).visibility = GONE
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Property initializers run before this constructor body, so playerCallback and
        // mRadioEntryObserver are already set when used below.
        View.inflate(getContext(), R.layout.app_pane_video, this)

        findViewById<ImageButton>(R.id.back).setOnClickListener {
            (context as MainActivity).navigation?.onBackPressed()
        }
        findViewById<Switch>(R.id.switch_video_btn).setOnCheckedChangeListener { _, checked ->
            if (checked) {
                toggleAudioVideo(true)
            } else {
                toggleAudioVideo(false)
            }
            // Every change of the switch, including the one caused by restoring it below, writes
            // the flag back to config.
            DApplication.mDAppConfig.setGkBoolean(getContext(), DGK.GK_ENABLE_VIDEO, checked)
        }
        playerCallback?.apply {
            MediaPlayerClient.mUnifiedPlayer.addUiCallback(this)
        }
        // Restores the saved flag after the listener is attached, so a change from the default
        // also switches the visible player.
        findViewById<Switch>(R.id.switch_video_btn).isChecked =
            DApplication.mDAppConfig.getGkBoolean(DGK.GK_ENABLE_VIDEO, "0")

        findViewById<PlayerVideoView>(R.id.app_pane_video_video_view).onFullScreenStateChange = {
            if (it) {
                // Full screen fills the parent and hides the toolbar, action bar and big ad.
                findViewById<PlayerVideoView>(R.id.app_pane_video_video_view).layoutParams = findViewById<PlayerVideoView>(R.id.app_pane_video_video_view).layoutParams.apply {
                    this.width = ViewGroup.LayoutParams.MATCH_PARENT
                    this.height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                findViewById<LinearLayout>(R.id.tool_bar).visibility = View.GONE
                findViewById<LinearLayout>(R.id.app_pane_video_action_bar).visibility = View.GONE
                (context as MainActivity).mDGoogleHelper.hideAds(findViewById(R.id.app_pane_video_ads_big))
            } else {
                // Restores full width and a fixed height, for example 600 px at density 2.0.
                findViewById<PlayerVideoView>(R.id.app_pane_video_video_view).layoutParams = findViewById<PlayerVideoView>(R.id.app_pane_video_video_view).layoutParams.apply {
                    this.width = ViewGroup.LayoutParams.MATCH_PARENT
                    // 300dp converted to pixels
                    this.height = (300 * getContext().resources.displayMetrics.density).toInt()
                }
                findViewById<LinearLayout>(R.id.tool_bar).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.app_pane_video_action_bar).visibility = View.VISIBLE
                (context as MainActivity).mDGoogleHelper.showAds(findViewById(R.id.app_pane_video_ads_big))
            }
        }
    }

    /**
     * Reacts only to BUFFERING; the item is assumed non-null in that state because it is
     * dereferenced with !!.
     */
    var playerCallback: ((Pair<DPlayerState, DPlayItem?>) -> Unit)? = {
        if (it.first == DPlayerState.BUFFERING) {
            // Reads the cache only, without a network fetch; a missing entry falls back to the
            // item title.
            val radioEntry = FMRadioApplication.mNetworkManager.mRadioEntryCache.getCache(it.second!!.id)
            mRadioEntryObserver.set(radioEntry)
            if (radioEntry != null) {
                renderForRadio(radioEntry)
            } else {
                findViewById<TextView>(R.id.radio_category).text = it.second!!.title
                DAssert.crashIfControlIsHere("Not able to load radio for id ${it.second!!.id}")
            }
        }
    }

    /**
     * Entry the player last began buffering, or null when the cache missed.
     */
    var mRadioEntryObserver = DObserver<NetworkManager.RadioEntry?>()
}
