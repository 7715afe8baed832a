/*
 * Shows a playing station's artwork and player controls, with a circular seek bar that sets and
 * tracks the device's music-stream volume. The constructor inflates the layout, wires the seek bar
 * to AudioManager, subscribes to the host activity's key events and registers playerCallback with
 * the shared unified player. Each player state event calls updateMusicUI, which first renders
 * controls and animation, then loads the station entry asynchronously if needed and renders again.
 * onDestroy unregisters both the player callback and the key listener.
 */
package `in`.peerreview.fmradio.subview

import android.content.Context
import android.media.AudioManager
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import androidx.cardview.widget.CardView
import `in`.belriren.android.utils.new_.MediaPlayerClient
import `in`.belriren.d.DLog
import `in`.belriren.d.DTelemetry
import `in`.belriren.d.component.DNavActivity
import `in`.belriren.d.lifecyle.DConstraintLayout
import `in`.belriren.d.player.DPlayItem
import `in`.belriren.d.player.DPlayerState
import `in`.belriren.d.utilities.DAnimation
import `in`.peerreview.fmradio.FMRadioApplication
import `in`.peerreview.fmradio.NetworkManager
import `in`.peerreview.fmradio.R
import me.tankery.lib.circularseekbar.CircularSeekBar

class PlayerAudioView(context: Context?, attrs: AttributeSet?) : DConstraintLayout(context,attrs){

    var mRadioEntry :NetworkManager.RadioEntry? = null
    /**
     * Kept in a field so onDestroy can remove the same lambda instance that init added to the
     * activity's listener list.
     */
    private val keyListener: (KeyEvent) -> Unit

    /**
     * Every handled state reads pair.second with !!, so these events must carry a play item; other
     * states are ignored.
     */
    var playerCallback : ((Pair<DPlayerState, DPlayItem?>) -> Unit)? = { pair->
        when(pair.first){
            DPlayerState.BUFFERING->{
                // Dropping the cached entry makes updateMusicUI fetch details for the item now
                // buffering instead of showing the previous station.
                mRadioEntry = null
                updateMusicUI(pair.second!!.id, false,  true, false)
            }
            DPlayerState.PLAY->{
                updateMusicUI(pair.second!!.id, true,  false, false)
            }
            DPlayerState.ERROR->{
                updateMusicUI(pair.second!!.id, false,  false, true)

            }
            DPlayerState.STOP->{
                updateMusicUI(pair.second!!.id, false, false, false)
            }
            else->{

            }
        }
    }

    init {
        // The context must be non-null and, further down, a DNavActivity, or construction throws.
        val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        View.inflate(getContext(), R.layout.subview_player_audio, this)
        Utils.attachActionOnPlayer(this)

        // The bar's range equals the stream's volume steps, e.g. a max of 15 gives positions 0 to
        // 15, so progress maps directly to a volume index.
        findViewById<CircularSeekBar>(R.id.app_pane_music_circular_pb).max =
            audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                .toFloat()
        findViewById<CircularSeekBar>(R.id.app_pane_music_circular_pb).setOnSeekBarChangeListener(
            object :
                CircularSeekBar.OnCircularSeekBarChangeListener {
                override fun onStopTrackingTouch(seekBar: CircularSeekBar) {}
                override fun onStartTrackingTouch(seekBar: CircularSeekBar) {
                    DTelemetry.hitTracker("TELEMETRY_CLICK_VOLUME_CONTROL")
                }

                override fun onProgressChanged(
                    circularSeekBar: CircularSeekBar,
                    progress: Float,
                    fromUser: Boolean
                ) {
                    DLog.trace()
                    // fromUser is not checked, so any progress change reaching this listener sets
                    // the volume; the fractional part is truncated and flag 0 shows no system
                    // volume UI.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress.toInt(), 0)
                }
            })
        findViewById<CircularSeekBar>(R.id.app_pane_music_circular_pb).progress =
            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                .toFloat()

        // Keep the seek bar in sync when the hardware volume keys change the volume
        keyListener = { event ->
            if(event.keyCode == KeyEvent.KEYCODE_VOLUME_UP || event.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
                // The current volume is read back from AudioManager rather than stepped locally,
                // so the bar shows whatever level the key press produced.
                findViewById<CircularSeekBar>(R.id.app_pane_music_circular_pb).progress =
                    audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                        .toFloat()
            }
        }
        (context as DNavActivity).onKeyEvent.add(keyListener)
        // Registered last, after the layout is inflated, because the callback looks up views
        // inside it.
        playerCallback?.run {
            MediaPlayerClient.mUnifiedPlayer.addUiCallback(this)
        }
    }

    override fun onDestroy() {
        playerCallback?.run {
            MediaPlayerClient.mUnifiedPlayer.removeUiCallback(this)
        }
        // Cleared so a later destroy skips the remove call.
        this.playerCallback=null
        (context as DNavActivity).onKeyEvent.remove(keyListener)
    }

    /**
     * Controls and rotation are updated on every call, before the station lookup, so they reflect
     * the state even while details load.
     */
    private fun updateMusicUI(id: String,
                              isPlaying: Boolean,
                              isTryPlaying: Boolean = false,
                              isError: Boolean = false) {
        Utils.renderPlayerControl(this, isPlaying, isTryPlaying, isError)
        if(isPlaying){
            DAnimation.doRotateAnimation(findViewById<CardView>(R.id.img_holder))
        }else{
            DAnimation.stopAnimation(findViewById<CardView>(R.id.img_holder))
        }
        // Two-pass render: with no entry, the lookup's callback stores the result and calls this
        // method again with the same arguments, which then reaches renderRadioItemView.
        if(mRadioEntry==null){
            // Load the station details first, then render again
            FMRadioApplication.mNetworkManager.mRadioEntryCache.getAsync(id){
                mRadioEntry = it
                updateMusicUI(id, isPlaying, isTryPlaying, isError)
            }
            return
        }
        mRadioEntry?.run{
            Utils.renderRadioItemView(this@PlayerAudioView, this, false)
        }
    }

}
