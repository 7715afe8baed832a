/*
 * A screen that plays one cached radio entry's YouTube video. startYoutubePlay puts an id in the
 * YOUTUBE_LIST extra. onCreate looks that id up in the network manager's radio entry cache,
 * renders the entry's details and actions, and has the DYoutubePlayerView play it; it finishes
 * when the id or entry is missing. onResume and onPause mirror each other: the banner ads, the
 * player pane and mCallBack's registration with DYoutubePlayManager are all shown or registered,
 * then hidden or removed.
 */
package `in`.peerreview.belriren.youtube

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.LinearLayout

import com.google.android.gms.ads.AdView

import `in`.belriren.d.DImageButton
import `in`.belriren.d.DLog
import `in`.belriren.d.views.DDialog
import `in`.peerreview.belriren.google.DActivityGoogleHelper
import `in`.peerreview.belriren.google.youtube.DYoutubePlayerView
import `in`.peerreview.fmradio.FMRadioApplication
import `in`.peerreview.fmradio.NetworkManager
import `in`.peerreview.fmradio.R
import `in`.peerreview.fmradio.subview.Utils

import java.lang.ref.WeakReference

class AppPaneYouTubeActivity : DYoutubeBaseActivity() {

    companion object {
        /**
         * Only the id travels in the intent, so the entry must already be in mRadioEntryCache or
         * the activity closes.
         */
        fun startYoutubePlay(context: Context, id: String) {
            val intent = Intent(context, AppPaneYouTubeActivity::class.java)
            intent.putExtra(YOUTUBE_LIST, id)
            context.startActivity(intent)
        }
    }

    lateinit var mDGoogleHelper: DActivityGoogleHelper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The helper must exist before onResume, which uses it.
        mDGoogleHelper = DActivityGoogleHelper(this)
        setContentView(R.layout.activity_youtube)
        // The click only toggles playback through the manager; the icon changes later, when
        // mCallBack receives PLAY or PAUSE.
        findViewById<ImageButton>(R.id.player_btn_play_pause).setOnClickListener {
            DYoutubePlayManager.togglePlayPause()

        }

        findViewById<DImageButton>(R.id.finish).setOnClickListener {
            finish()
        }

        if (intent != null) {
            loadList(intent)
        } else {
            finish()
        }
    }

    private var mRadioEntry: NetworkManager.RadioEntry? = null
    private fun loadList(intent: Intent) {
        val id = intent.getStringExtra(YOUTUBE_LIST)
        // This covers both a missing extra (null) and an empty id.
        if (id.isNullOrEmpty()) {
            finish()
            return
        }
        val result = FMRadioApplication.mNetworkManager.mRadioEntryCache.getCache(id)
        if (result == null) {
            finish()
        }
        // Only a cached entry is kept in mRadioEntry, rendered into root_view and played.
        result?.let {
            mRadioEntry = it
            Utils.renderRadioItemView(findViewById<LinearLayout>(R.id.root_view), it, false)
            Utils.renderAction(findViewById<LinearLayout>(R.id.root_view), it)
            findViewById<DYoutubePlayerView>(R.id.player).play(it._id, it.img, it.url)
        }
    }

    override fun onResume() {
        super.onResume()
        // Both banners go to the helper as one list, and onPause passes the same pair to hide
        // them.
        mDGoogleHelper.onViewAboutToShow(
                arrayListOf(
                        findViewById<AdView>(R.id.ads_top),
                        findViewById<AdView>(R.id.ads_bottom)
                )
        )
        findViewById<DYoutubePlayerView>(R.id.player).onViewAboutToShow(true, false, null)
        // Because the callback is added here and removed first in onPause, icon updates arrive
        // only while the activity is in the foreground.
        DYoutubePlayManager.addUiCallback(mCallBack)
    }

    override fun onPause() {
        DYoutubePlayManager.removeUiCallback(mCallBack)
        mDGoogleHelper.onViewAboutToHide(
                arrayListOf(
                        findViewById<AdView>(R.id.ads_top),
                        findViewById<AdView>(R.id.ads_bottom)
                )
        )
        findViewById<DYoutubePlayerView>(R.id.player).onViewAboutToHide()
        super.onPause()
    }


    /**
     * The callback runs for each state update from the manager. PLAY shows the pause icon, PAUSE
     * shows the play icon, and ERROR shows a toast and resets to the play icon. Any other state is
     * ignored.
     */
    private val mCallBack: (DYoutubePlayManager.CallbackPayload) -> Unit = { it: DYoutubePlayManager.CallbackPayload ->
        DLog.trace(it.toString())
        when (it.state) {
            DYoutubePlayManager.UIState.PLAY -> {

                findViewById<ImageButton>(R.id.player_btn_play_pause)
                        .setImageResource(R.drawable.ic_pause_24)
            }
            DYoutubePlayManager.UIState.PAUSE -> {
                findViewById<ImageButton>(R.id.player_btn_play_pause)
                        .setImageResource(R.drawable.ic_play_24)
            }
            DYoutubePlayManager.UIState.ERROR -> {
                DDialog.showToast(WeakReference<Activity>(this), R.string.play_error_update_app)
                findViewById<ImageButton>(R.id.player_btn_play_pause).setImageResource(R.drawable.ic_play_24)
            }
            else -> {}
        }
    }
}
