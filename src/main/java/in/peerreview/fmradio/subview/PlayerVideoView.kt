/*
 * Shows the shared ExoPlayer taken from MediaPlayerClient.mUnifiedPlayer in a PlayerView, and
 * draws its own controls from player state callbacks. Each state change goes through
 * playerCallback into updateMusicUI, which renders the controls and, when no radio entry is held,
 * loads one asynchronously and runs again. The fullscreen flag is toggled by the fullscreen
 * button; makeFullScreen and makeSmallScreen change the system UI, orientation and keep-screen-on
 * flag, then notify onFullScreenStateChange. onDestroy undoes the player binding and the callback
 * registration made in init.
 */
package `in`.peerreview.fmradio.subview

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import `in`.belriren.android.utils.new_.MediaPlayerClient
import `in`.belriren.d.DStateImageButton
import `in`.belriren.d.DUtils
import `in`.belriren.d.lifecyle.DConstraintLayout
import `in`.belriren.d.player.DPlayItem
import `in`.belriren.d.player.DPlayerState
import `in`.belriren.d.player.PLAYER_TYPE
import `in`.peerreview.fmradio.FMRadioApplication
import `in`.peerreview.fmradio.NetworkManager
import `in`.peerreview.fmradio.R
import `in`.peerreview.fmradio.activity.MainActivity

class PlayerVideoView(context: Context?, attrs: AttributeSet?) : DConstraintLayout(context, attrs) {

    // Views of subview_player_video, under their ids
    private val app_pane_video_back2 get() = findViewById<ImageButton>(R.id.app_pane_video_back2)
    /**
     * These are getters, so findViewById runs on every access instead of once.
     */
    private val app_pane_video_player get() = findViewById<PlayerView>(R.id.app_pane_video_player)
    private val app_pane_home_controls get() = findViewById<LinearLayout>(R.id.app_pane_home_controls)
    private val app_pane_video_tool_bar_full_screen get() = findViewById<LinearLayout>(R.id.app_pane_video_tool_bar_full_screen)
    private val video_fullscreen_btn get() = findViewById<DStateImageButton>(R.id.video_fullscreen_btn)

    /**
     * Guards makeFullScreen and makeSmallScreen so each acts only on a real change of state.
     */
    var fullscreen = false
    /**
     * Radio entry drawn for the current item; null makes updateMusicUI look it up by id.
     */
    var mRadioEntry: NetworkManager.RadioEntry? = null

    /**
     * In the four handled states t.second is force-unwrapped, so a null play item there throws;
     * all other states are ignored.
     */
    val playerCallback = fun (t: Pair<DPlayerState, DPlayItem?>) {
        when (t.first){

            DPlayerState.PLAY -> {
                updateMusicUI(t.second!!.id, true)
            }
            DPlayerState.STOP -> {
                updateMusicUI(t.second!!.id, false)
            }
            DPlayerState.BUFFERING -> {
                // Cleared so that updateMusicUI loads the entry for this id again instead of
                // drawing the one it held before.
                mRadioEntry = null
                updateMusicUI(t.second!!.id, false, isTryPlaying = true, isError = false)
            }
            DPlayerState.ERROR -> {
                updateMusicUI(t.second!!.id, false, isTryPlaying = false, isError = true)
            }

            else -> {

            }
        }
    }

    init {
        val mAudioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Inflation must come before the view getters below, which find nothing until the layout
        // is attached.
        View.inflate(getContext(), R.layout.subview_player_video, this)

        // handle back button
        app_pane_video_back2.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                (context as MainActivity).navigation?.onBackPressed()
            }
        })

        // attach video view to media player
        app_pane_video_player.player = (MediaPlayerClient.mUnifiedPlayer.getInternalPlayer(PLAYER_TYPE.EXO) as ExoPlayer)
        // The built-in controller is off; app_pane_home_controls takes its place and is toggled by
        // tapping the video surface.
        app_pane_video_player.controllerAutoShow = false
        app_pane_video_player.useController = false

        // attach actions on the player
        Utils.attachActionOnPlayer(this)

        // update the UI on player state changes
        MediaPlayerClient.mUnifiedPlayer.addUiCallback(playerCallback)

        app_pane_video_player.videoSurfaceView?.setOnClickListener(object: OnClickListener{
            override fun onClick(v: View?) {
                if (app_pane_home_controls.visibility == View.VISIBLE){
                    DUtils.setVisisbiltyWithAutoDismiss(app_pane_home_controls, View.GONE)
                } else {
                    DUtils.setVisisbiltyWithAutoDismiss(app_pane_home_controls, View.VISIBLE)
                }
            }
        })

        video_fullscreen_btn.setOnClickListener(object: OnClickListener{
            override fun onClick(v: View?) {
                if (fullscreen){
                    makeSmallScreen()
                } else {
                    makeFullScreen()
                }
            }
        })
        // Controls start out visible.
        DUtils.setVisisbiltyWithAutoDismiss(app_pane_home_controls, View.VISIBLE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the view from the shared player before the UI callback is removed.
        app_pane_video_player.player = null
        MediaPlayerClient.mUnifiedPlayer.removeUiCallback(playerCallback)
    }

    /**
     * Example: PLAY for id "a" with mRadioEntry null renders the controls as playing and calls
     * getAsync("a"); when it answers, the entry is stored and the method runs again, rendering the
     * controls once more and then the radio item view.
     */
    private fun updateMusicUI(id: String, isPlaying: Boolean, isTryPlaying: Boolean = false, isError: Boolean = false) {
        Utils.renderPlayerControl(this, isPlaying, isTryPlaying, isError)
        mRadioEntry?.let {
            Utils.renderRadioItemView(this, it, false)
        } ?: run {
            FMRadioApplication.mNetworkManager.mRadioEntryCache.getAsync(id) {
                mRadioEntry = it
                updateMusicUI(id, isPlaying, isTryPlaying, isError)
            }
        }
    }

    var onFullScreenStateChange: ((Boolean) -> Unit)? = null

    fun makeSmallScreen(){
        if (!fullscreen)
            return

        // Set before the listener is notified, so it receives the new value.
        fullscreen = false
        (context as Activity).window.decorView.systemUiVisibility = 0
        (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        (context as Activity).window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Removes the 30dp bottom padding that makeFullScreen adds.
        app_pane_home_controls.setPadding(0,0,0,0)
        app_pane_video_tool_bar_full_screen.visibility = View.GONE
        // Called after the system UI, orientation and layout changes are done.
        onFullScreenStateChange?.invoke(fullscreen)

        // Keeps the button's active state in step with the flag.
        video_fullscreen_btn.setActiveThis(fullscreen)
    }

    fun makeFullScreen(){
        if (fullscreen)
            return

        // The flags hide the navigation and status bars, with immersive sticky mode keeping them
        // hidden; the screen is forced to landscape and kept on.
        fullscreen = true
        (context as Activity).window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or  View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        (context as Activity).window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // 30dp of bottom padding lifts the controls away from the screen edge in fullscreen.
        app_pane_home_controls.setPadding(0,0,0,DUtils.dpToPixel(context, 30f).toInt())
        app_pane_video_tool_bar_full_screen.visibility = View.VISIBLE
        onFullScreenStateChange?.invoke(fullscreen)

        video_fullscreen_btn.setActiveThis(fullscreen)
    }


}
