/*
 * A pane that shows either a thumbnail holder with a play button or an embedded YouTubePlayerView,
 * switching their visibility. Init inflates the layout and reads the style attribute. It then
 * passes the player view, by weak reference, to the shared DYoutubePlayManager, which does the
 * loading and playback. play sets the thumbnail and starts a video through the manager. Hiding
 * pauses and returns to the image, and destroy resets the manager.
 */
package `in`.peerreview.belriren.google.youtube

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton

import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView

import `in`.belriren.d.DImageView
import `in`.belriren.d.DLog
import `in`.belriren.d.views.DAppPaneView
import `in`.peerreview.belriren.google.R
import `in`.peerreview.belriren.youtube.DYoutubePlayManager

import java.lang.ref.WeakReference

/**
 *  This class helps to play youtube video
 */
class DYoutubePlayerView(context: Context, attrs: AttributeSet) : DAppPaneView(context, attrs) {
    interface Callback {
        fun onTry()
        fun onError(msg: String)
        fun onSuccess()
    }

    init {
        DLog.trace()
        View.inflate(this.context, R.layout.snippet_youtube_view, this)
        var youtubeStyle: YouTubePlayer.PlayerStyle = YouTubePlayer.PlayerStyle.DEFAULT
        attrs?.run {
            (context?.obtainStyledAttributes(
                    this,
                    R.styleable.DYoutubePlayerView, 0, 0
            ))?.let { it ->
                val style = it.getInteger(R.styleable.DYoutubePlayerView_style, 0)
                // XML style values map 0 to DEFAULT, 1 to MINIMAL and 2 to CHROMELESS; any other
                // value, such as 5, falls back to DEFAULT.
                youtubeStyle = when (style) {
                    0 -> YouTubePlayer.PlayerStyle.DEFAULT
                    1 -> YouTubePlayer.PlayerStyle.MINIMAL
                    2 -> YouTubePlayer.PlayerStyle.CHROMELESS
                    else -> YouTubePlayer.PlayerStyle.DEFAULT
                }
                it.recycle()
            }
        }
        // The pane starts in image mode, and the player stays GONE until the button or play
        // switches to it.
        showImage()
        // The button only reveals the player and resumes whatever the manager already has cued.
        findViewById<ImageButton>(R.id.play_video_btn).setOnClickListener {
            showVideo()
            DYoutubePlayManager.resumePlayer()
        }
        findViewById<YouTubePlayerView>(R.id.google_youtube_player_view)?.apply {
            // The weak reference lets the shared manager hold the player view without keeping this
            // pane alive.
            DYoutubePlayManager.setupPlayerView(WeakReference(this), youtubeStyle)
        }
    }

    override fun handleIntentTarget(targetId: String) {
    }

    override fun onViewAboutToShow(firstTime: Boolean, onBackPressed: Boolean, anyArgs: Any?) {
    }

    fun showImage() {
        findViewById<FrameLayout>(R.id.image_holder).visibility = View.VISIBLE
        findViewById<YouTubePlayerView>(R.id.google_youtube_player_view).visibility = View.GONE

    }

    fun showVideo() {
        findViewById<FrameLayout>(R.id.image_holder).visibility = View.GONE
        findViewById<YouTubePlayerView>(R.id.google_youtube_player_view).visibility = View.VISIBLE
    }

    /**
     * Pausing before showing the image means a hidden pane stops playback and reappears on its
     * thumbnail.
     */
    override fun onViewAboutToHide() {
        DYoutubePlayManager.pausePlayer()
        showImage()
    }

    /**
     * The shared manager's player is released before the base view's own cleanup; the manager
     * keeps its callbacks for the next player.
     */
    override fun onDestroy() {
        DYoutubePlayManager.reset()
        super.onDestroy()
    }

    /**
     * A null imgUrl leaves the current thumbnail in place. The player is made visible before the
     * manager is asked to start id with url.
     */
    fun play(id: String, imgUrl: String?, url: String) {
        DLog.trace()
        if (imgUrl != null)
            findViewById<DImageView>(R.id.img).setURLImage(imgUrl)
        showVideo()
        DYoutubePlayManager.startVideo(id, url)
    }

}
