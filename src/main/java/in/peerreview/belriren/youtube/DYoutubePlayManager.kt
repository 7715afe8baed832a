/*
 * Singleton that drives one YouTubePlayer bound to a weakly held YouTubePlayerView and reports
 * playback changes as CallbackPayload values through notify. setupPlayerView has to run first:
 * when initialization succeeds it stores the player, attaches listeners through initPlayer, plays
 * any pending video and applies the requested style. startVideo records the caller's id and a
 * video id cut from a watch link, and tryPlay loads that video only once a player exists. Until
 * then the id waits in mVideoId for the initialization callback. reset releases the player and
 * also runs from onDestroy.
 */
package `in`.peerreview.belriren.youtube

import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import `in`.belriren.d.DCallback
import `in`.belriren.d.DLog
import `in`.belriren.d.DTelemetry
import `in`.belriren.d.utilities.DAssert
import java.lang.ref.WeakReference

object DYoutubePlayManager : DCallback<DYoutubePlayManager.CallbackPayload>(){

    /**
     * Listener events map onto these states; for example, onBuffering reports LOADING, and both
     * onVideoEnded and onStopped report STOP.
     */
    enum class UIState{
        STOP,
        PLAY,
        LOADING,
        SEEK,
        PAUSE,
        ERROR
    }

    /**
     * id is the caller's id from startVideo, not the YouTube video id; error is empty except in
     * ERROR payloads, where it holds a reason name or exception text.
     */
    data class CallbackPayload(val id:String?, val state: UIState, val error: String)

    /**
     * Held weakly so this singleton does not keep the view alive; get() returns null once the view
     * is collected.
     */
    private var mPlayerViewRef : WeakReference<YouTubePlayerView>? = null
    private var youTubePlayer : YouTubePlayer? = null
    private var mVideoId : String? = null
    private var mId: String?=null

    /**
     * Reached when loadVideo throws IllegalStateException; with no live view it asserts and
     * returns, otherwise it releases the player through reset.
     */
    private fun initializeAndPlay(){
        val playerView: YouTubePlayerView? = mPlayerViewRef?.get()
        if(playerView == null) {
            DAssert.crashIfControlIsHere("mPlayerViewRef is null")
            return
        }
        reset()
    }

    /**
     * Runs before the style passed to setupPlayerView is applied, so MINIMAL set here is replaced
     * by that style.
     */
    private fun initPlayer(){
        youTubePlayer?.setFullscreen(false)
        youTubePlayer?.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL)

        youTubePlayer?.setPlayerStateChangeListener(object : YouTubePlayer.PlayerStateChangeListener {
            override fun onAdStarted() {
                DLog.trace()
            }

            override fun onLoading() {
                DLog.trace()
            }

            override fun onVideoStarted() {
                DLog.trace()
            }

            override fun onLoaded(p0: String?) {
                DLog.trace()
            }

            override fun onVideoEnded() {
                DLog.trace()
                notify(CallbackPayload(mId,UIState.STOP,""))
            }

            override fun onError(reason: YouTubePlayer.ErrorReason?) {
                DLog.trace()
                // A null reason is reported as "NO_YOUTUBE_REASON".
                notify(CallbackPayload(mId,UIState.ERROR,reason?.name?:"NO_YOUTUBE_REASON"))
            }
        })

        youTubePlayer?.setPlaybackEventListener(object:YouTubePlayer.PlaybackEventListener{
            override fun onSeekTo(p0: Int) {
                DLog.trace()
                notify(CallbackPayload(mId,UIState.SEEK,""))
            }

            override fun onBuffering(p0: Boolean) {
                DLog.trace()
                notify(CallbackPayload(mId,UIState.LOADING,""))
            }

            override fun onPlaying() {
                DLog.trace()
                notify(CallbackPayload(mId,UIState.PLAY,""))
            }

            override fun onStopped() {
                DLog.trace()
                notify(CallbackPayload(mId,UIState.STOP,""))
            }

            override fun onPaused() {
                DLog.trace()
                notify(CallbackPayload(mId,UIState.PAUSE,""))
            }
        })
    }



    private fun getIdFromLink(url:String) : String{
        return url.replace("https://www.youtube.com/watch?v=","")
    }

    override fun onDestroy() {
        super.onDestroy()
        reset()
    }

    /**
     * With no player this only logs; afterwards the control methods do nothing until
     * setupPlayerView delivers a new player.
     */
    fun reset(){
        DLog.trace("Releasing Player")
        youTubePlayer?.release()
        youTubePlayer = null
    }


    fun setupPlayerView(playerViewRef : WeakReference<YouTubePlayerView>
                        , style: YouTubePlayer.PlayerStyle = YouTubePlayer.PlayerStyle.DEFAULT){
        this.mPlayerViewRef = playerViewRef
        // The player arrives through the listener, not as a return value; if the view has already
        // been collected, nothing is initialized.
        this.mPlayerViewRef?.get()?.initialize("FAKE", object : YouTubePlayer.OnInitializedListener {
            override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, player: YouTubePlayer?, wasRestored: Boolean) {
               this@DYoutubePlayManager.youTubePlayer = player
                this@DYoutubePlayManager.initPlayer()
                // With no video requested yet, startVideo loads it later.
                if (mVideoId != null) tryPlay()
                this@DYoutubePlayManager.youTubePlayer?.setPlayerStyle(style)

            }

            override fun onInitializationFailure(p0: YouTubePlayer.Provider?, result: YouTubeInitializationResult?) {
                notify(CallbackPayload(mId,UIState.ERROR,result?.name?:"NO_YOUTUBE_REASON"))
            }

        })
    }


    /**
     * With no player yet, nothing loads and mVideoId is kept for onInitializationSuccess to retry.
     */
    private fun tryPlay(){
        DAssert.verifyProceedElseCrash(mVideoId !=null) {
            try {
                if (youTubePlayer != null) {
                    youTubePlayer?.loadVideo(mVideoId)
                }
            } catch (e: IllegalStateException) { // what about other exceptions ?
                initializeAndPlay()
            }
        }
    }

    fun startVideo(id: String, url:String){
        mId = id
        DLog.trace(url)
        // mId above keeps the caller's id; the video id is taken from the link.
        val videoId = getIdFromLink(url)
        if(videoId.isEmpty()) {
            DAssert.crashIfControlIsHere("invalid video id $videoId")
            return
        }

        mVideoId = videoId
        tryPlay()
    }

    fun resumePlayer(){
        try {
            youTubePlayer?.play()
        }catch (e:Exception){
            DTelemetry.exception(e)
            notify(CallbackPayload(mId,UIState.ERROR, e.toString()))
        }
    }

    fun pausePlayer(){
        try {
            youTubePlayer?.pause()
        }catch (e:Exception){
            DTelemetry.exception(e)
            notify(CallbackPayload(mId,UIState.ERROR, e.toString()))
        }
    }

    fun togglePlayPause(){
        // A null player counts as not playing, so resumePlayer runs and its null-guarded play call
        // does nothing.
        if(youTubePlayer?.isPlaying == true){
            pausePlayer()
        }else{
            resumePlayer()
        }
    }


}
