package `in`.peerreview.fmradio

import android.content.pm.ActivityInfo
import android.content.Context
import android.media.AudioManager
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import `in`.belriren.android.utils.new_.MediaPlayerClient
import `in`.belriren.d.DStateImageButton
import `in`.peerreview.belriren.youtube.AppPaneYouTubeActivity
import `in`.peerreview.fmradio.activity.MainActivity
import java.io.IOException
import me.tankery.lib.circularseekbar.CircularSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

class AppPlayTest : AppTest() {

    /** Finds a station by name in the search pane and taps it. */
    private fun playFromSearch(main: MainActivity, name: String): View {
        main.findViewById<View>(R.id.app_pane_home_search_btn).performClick()
        idle()
        val search = main.findViewById<View>(R.id.app_pane_search)
        search.findViewById<EditText>(R.id.app_pane_search_edittext).setText(name)
        idle()
        // The first row is tapped, so the name must make the wanted station come first. The helper
        // then waits for the music pane and returns it.
        search.findViewById<View>(R.id.app_pane_search_rv).findViewById<RecyclerView>(R.id.app_snippet_rv_rv).getChildAt(0).performClick()
        waitFor { main.navigation!!.getCurrentPane() == "music" }
        return main.findViewById(R.id.app_pane_video)
    }

    /**
     * The server thread changes the station objects while it holds the backend's lock, so they are
     * read under that same lock.
     */
    private fun station(id: String, field: String) = synchronized(backend) { backend.station(id)!!.get(field).asInt }

    @Test
    fun playsAStationFromAListCountsItAndShowsItInTheMusicPaneAndMiniPlayer() {
        val main = boot()
        val home = main.findViewById<View>(R.id.app_pane_home_item_list).findViewById<RecyclerView>(R.id.app_snippet_rv_rv)
        // The home list's first row is a group. Tapping the first item of that group's inner list
        // must play r01, "Sky FM Hindi".
        home.getChildAt(0).findViewById<View>(R.id.group_radio_list).findViewById<RecyclerView>(R.id.app_snippet_rv_rv).getChildAt(0).performClick()
        assertTrue(waitFor { MediaPlayerClient.mUnifiedPlayer.isPlaying })
        assertEquals("music", main.navigation!!.getCurrentPane())
        val music = main.findViewById<View>(R.id.app_pane_video)
        assertEquals("Sky FM Hindi", music.findViewById<TextView>(R.id.radio_name).text)
        assertEquals(View.VISIBLE, music.findViewById<View>(R.id.app_pane_video_audio_view).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.app_home_mini_player).visibility)
        assertEquals(main.getString(R.string.now_playing) + " Sky FM Hindi", main.findViewById<TextView>(R.id.app_home_mini_player_text).text)
        // The recent cache must hold only r01, the one station played.
        assertEquals(listOf("r01"), manager.mRadioGroupEntryCache.getCache("recent")!!.entry.map { it._id })

        // Moving the circular seek bar to 3 must set STREAM_MUSIC's volume to 3.
        music.findViewById<CircularSeekBar>(R.id.app_pane_music_circular_pb).progress = 3f
        assertEquals(3, (main.getSystemService(Context.AUDIO_SERVICE) as AudioManager).getStreamVolume(AudioManager.STREAM_MUSIC))

        controllerOf(main).pause()
        // The totals are awaited only after the activity pauses. Both counters are checked in one
        // condition, so a wrong value in either one runs the wait out to false.
        assertTrue(waitFor { station("r01", "count_click") == 121 && station("r01", "count_success") == 111 })
        // bulk_rank moves a field by exactly 1 per command, up or down. The rank is read only
        // after the counters match.
        assertEquals(15, station("r01", "rank"))
    }

    @Test
    fun aLiveTvChannelSwitchesToVideoAndFullScreen() {
        val main = boot()
        val music = playFromSearch(main, "News 24")
        // "News 24" is a live TV channel, so the music pane must offer the video switch.
        assertEquals(View.VISIBLE, music.findViewById<View>(R.id.switch_video).visibility)
        music.findViewById<Switch>(R.id.switch_video_btn).isChecked = true
        idle()
        val video = music.findViewById<View>(R.id.app_pane_video_video_view)
        assertEquals(View.VISIBLE, video.visibility)
        assertEquals(View.GONE, music.findViewById<View>(R.id.app_pane_video_audio_view).visibility)
        // A player must be attached to the PlayerView once video is on.
        assertTrue(video.findViewById<PlayerView>(R.id.app_pane_video_player).player != null)

        video.findViewById<DStateImageButton>(R.id.video_fullscreen_btn).performClick()
        // The first tap on fullscreen requests landscape and hides the pane's toolbar. The second
        // tap must bring the toolbar back.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.requestedOrientation)
        assertEquals(View.GONE, music.findViewById<View>(R.id.tool_bar).visibility)
        video.findViewById<DStateImageButton>(R.id.video_fullscreen_btn).performClick()
        assertEquals(View.VISIBLE, music.findViewById<View>(R.id.tool_bar).visibility)

        // Unchecking the switch is asserted without idling, so hiding the video must happen at
        // once.
        music.findViewById<Switch>(R.id.switch_video_btn).isChecked = false
        assertEquals(View.GONE, video.visibility)
        assertEquals(View.VISIBLE, music.findViewById<View>(R.id.app_pane_video_audio_view).visibility)
    }

    @Test
    fun aFailingStationIsCountedAndShowsTheOfflineDialogOrTheToast() {
        for (id in listOf("r04", "r05")) {
            backend.station(id)!!.addProperty("url", "http://store.example/files/$id.mp3")
            ShadowMediaPlayer.addException(DataSource.toDataSource(backend.baseUrl + "/files/$id.mp3"), IOException("no stream"))
        }
        val main = boot()
        // rank 4: not live, so it is offline
        playFromSearch(main, "Bangla")
        assertTrue(waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text == main.getString(R.string.radio_is_offline) })
        // Two back presses must leave the offline dialog and the music pane, so that the search
        // button on home can be reached again.
        main.onBackPressed()
        main.onBackPressed()
        idle()
        // rank 6: live, so the play failed
        playFromSearch(main, "Tamil")
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == main.getString(R.string.not_able_play_music) })

        controllerOf(main).pause()
        // Both stations' error counts are awaited together after the pause, because that is when
        // the counters are checked elsewhere in this file.
        assertTrue(waitFor { station("r05", "count_error") == 5 && station("r04", "count_error") == 1 })
    }

    @Test
    fun savesAndUnsavesAFavouriteAndOpensYouTubeEntriesInTheirActivity() {
        val main = boot()
        val music = playFromSearch(main, "Metro")
        val save = music.findViewById<DStateImageButton>(R.id.action_save)
        // Each tap flips the save state, shows a toast and updates the "saved" cache. After the
        // second tap the cache must be empty again.
        save.performClick()
        assertTrue(save.isSelected)
        assertEquals(main.getString(R.string.saved_to_favorite), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("r02"), manager.mRadioGroupEntryCache.getCache("saved")!!.entry.map { it._id })
        save.performClick()
        assertFalse(save.isSelected)
        assertEquals(main.getString(R.string.removed_from_favorite), ShadowToast.getTextOfLatestToast())
        assertTrue(manager.mRadioGroupEntryCache.getCache("saved")!!.entry.isEmpty())

        main.onBackPressed()
        main.onBackPressed()
        idle()
        playFromSearch(main, "Devotional")
        // nextStartedActivity takes the record of the started activity off the queue. A YouTube
        // entry must open AppPaneYouTubeActivity instead of playing in the music pane.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(AppPaneYouTubeActivity::class.java.name, started.component!!.className)
        // The result of waitFor is ignored on purpose. The assert below decides the test: the app
        // must end up back on the search pane.
        waitFor { main.navigation!!.getCurrentPane() != "music" }
        assertEquals("search", main.navigation!!.getCurrentPane())
    }
}
