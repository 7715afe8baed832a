package `in`.peerreview.belriren.youtube

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.youtube.player.YouTubePlayerView
import com.squareup.picasso.PicassoProvider
import `in`.peerreview.belriren.google.GoogleTestApplication
import `in`.peerreview.belriren.google.R
import `in`.peerreview.belriren.youtube.DYoutubePlayManager.CallbackPayload
import `in`.peerreview.belriren.youtube.DYoutubePlayManager.UIState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = GoogleTestApplication::class)
class DYoutubePlayManagerTest {
    private val states = ArrayList<CallbackPayload>()
    private val record: (CallbackPayload) -> Unit = { states.add(it) }

    // Android creates the manifest's providers at start, Robolectric doesn't: Picasso needs its own.
    @Before
    fun picasso() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    private fun settle() = repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    private fun open(url: String) = run {
        val item = DYouTubeFixedPlayer.YoutubeItem("entry1", url, "First video", "http://127.0.0.1:9/none.png")
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        DYouTubeSimplePlayerActivity.startYoutubePlay(caller, arrayListOf(item))
        val intent = shadowOf(caller).nextStartedActivity
        DYoutubePlayManager.addUiCallback(record)
        Robolectric.buildActivity(DYouTubeSimplePlayerActivity::class.java, intent).setup().also { settle() }
    }

    @Test
    fun simplePlayerLoadsTheListsVideoAndReportsPlayAndPause() {
        val screen = open("https://www.youtube.com/watch?v=dQw4w9WgXcQ")
        val activity = screen.get()
        assertEquals("First video", activity.findViewById<TextView>(R.id.title_view).text.toString())
        val player = activity.findViewById<YouTubePlayerView>(R.id.google_youtube_player_view)
        assertEquals(View.VISIBLE, player.visibility)
        assertTrue(states.contains(CallbackPayload("entry1", UIState.PLAY, "")))
        states.clear()
        DYoutubePlayManager.togglePlayPause()
        settle()
        assertEquals(listOf(CallbackPayload("entry1", UIState.PAUSE, "")), states)
        screen.pause().stop().destroy()
    }

    @Test
    fun aLinkThatIsNoVideoIsReportedAsError() {
        val screen = open("https://example.com/clip.mp4")
        assertTrue(states.any { it.id == "entry1" && it.state == UIState.ERROR && it.error == "NOT_PLAYABLE" })
        screen.pause().stop().destroy()
    }
}
