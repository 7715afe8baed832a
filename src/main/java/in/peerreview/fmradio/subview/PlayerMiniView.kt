/*
 * Compact player bar showing a status line, station image and subtitle, plus play/pause. Its
 * constructor inflates the layout, sets up the scrolling text, wires clicks to open the full music
 * pane or toggle playback, then registers playerCallback with the shared unified player. Each
 * state event builds a status message from a string resource and the item title and passes it to
 * updateMusicUI, which loads the station entry asynchronously when none is cached and renders
 * twice. onDestroy unregisters the callback.
 */
package `in`.peerreview.fmradio.subview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import `in`.belriren.android.utils.new_.MediaPlayerClient
import `in`.belriren.d.DExtendedImageView
import `in`.belriren.d.DLog
import `in`.belriren.d.lifecyle.DConstraintLayout
import `in`.belriren.d.player.DPlayItem
import `in`.belriren.d.player.DPlayerState
import `in`.belriren.d.utilities.DAnimation
import `in`.peerreview.fmradio.FMRadioApplication
import `in`.peerreview.fmradio.NetworkManager
import `in`.peerreview.fmradio.R

class PlayerMiniView(context: Context?, attrs: AttributeSet?) : DConstraintLayout(context,attrs){

    var mRadioEntry :NetworkManager.RadioEntry? = null

    /**
     * Each handled state reads pair.second with !!, so these events need a play item; the status
     * message is a resource string, a space and the item title.
     */
    private var playerCallback : ((Pair<DPlayerState, DPlayItem?>) -> Unit)? = { pair->
        when(pair.first){
            DPlayerState.BUFFERING->{
                // Cleared so the next render fetches details for the newly buffering item rather
                // than reusing the previous station's.
                mRadioEntry = null
                updateMusicUI(resources.getString(R.string.try_playing)+" "+pair.second!!.title, pair.second!!.id, false,  true)
            }
            DPlayerState.PLAY->{
                updateMusicUI(resources.getString(R.string.now_playing)+" "+pair.second!!.title, pair.second!!.id, true,  false)
            }
            DPlayerState.ERROR->{
                updateMusicUI(resources.getString(R.string.stop_playing)+" "+pair.second!!.title, pair.second!!.id, false,  false, true)

            }
            DPlayerState.STOP->{
                updateMusicUI(resources.getString(R.string.stop_playing)+"Stop Playing "+pair.second!!.title, pair.second!!.id, false, false)
            }
            else->{

            }
        }
    }

    init {
        View.inflate(getContext(), R.layout.subview_player, this)
        // Horizontal scrolling plus the selected state lets a long status line scroll as a marquee
        // instead of wrapping.
        findViewById<TextView>(R.id.app_home_mini_player_text).setHorizontallyScrolling(true)
        findViewById<TextView>(R.id.app_home_mini_player_text).isSelected=true
        findViewById<ConstraintLayout>(R.id.app_home_mini_player).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Until a station entry has loaded, mRadioEntry is null and tapping the bar does
                // nothing.
                mRadioEntry?.run{
                    Utils.showPaneMusic(getContext(), this._id)
                }
            }
        })
        findViewById<ImageButton>(R.id.player_control_playpause).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                Utils.playOrPause(getContext())
            }
        })
        playerCallback?.run {
            MediaPlayerClient.mUnifiedPlayer.addUiCallback(this)
        }
        // Called after registration so any state the player reports now reaches this view without
        // waiting for the next change.
        MediaPlayerClient.mUnifiedPlayer.notifyCallback()
    }

    override fun onDestroy() {
        super.onDestroy()
        playerCallback?.run {
            MediaPlayerClient.mUnifiedPlayer.removeUiCallback(this)
        }
        // Cleared so a repeated destroy skips the remove call.
        this.playerCallback=null
    }

    private fun updateMusicUI(msg: String,
                              id: String,
                              isPlaying: Boolean,
                              isTryPlaying: Boolean = false,
                              isError: Boolean = false) {
        DLog.trace()
        // The bar is made visible on the first state event of any handled kind.
        findViewById<ConstraintLayout>(R.id.app_home_mini_player).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.app_home_mini_player_text).setText(msg)
        if(isPlaying){
            DAnimation.doPulseAnimation(findViewById<DExtendedImageView>(R.id.app_home_mini_player_img))
        }else{
            DAnimation.stopAnimation(findViewById<DExtendedImageView>(R.id.app_home_mini_player_img))
        }
        Utils.renderPlayerControl(this, isPlaying, isTryPlaying, isError)
        // With no entry cached, the lookup's callback stores it and re-runs this method with the
        // same message and flags, so text, animation and controls are set twice, and only the
        // second pass fills the image and subtitle.
        if(mRadioEntry==null){
            // Load the station details first, then render again
            FMRadioApplication.mNetworkManager.mRadioEntryCache.getAsync(id){
                mRadioEntry = it
                updateMusicUI(msg, id, isPlaying, isTryPlaying, isError)
            }
            return
        }
        mRadioEntry?.run{
            // Passes the entry's image and the first character of its name.
            findViewById<DExtendedImageView>(R.id.app_home_mini_player_img).setURLImage(
                this.img, this.name.substring(0, 1))
            findViewById<TextView>(R.id.app_home_mini_player_subtext).setText(mRadioEntry?.subtitle)
        }
    }

}
