/*
 * Drives MediaPlaybackService through MediaPlayerClient under Robolectric, checking the foreground
 * notification's title, the recorded state callbacks and the saved last item. setUp wires the
 * pieces by hand: media info for the audio URLs, an activity for the client, a service built from
 * the intent the client started, and that service's binder registered for bindService. Each test
 * calls connect first, then loads a list and polls the main looper until the title reaches the
 * expected "Playing X", "Stop Playing X" or "Error Playing X".
 */
package `in`.belriren.android.utils.new_

import android.app.Activity
import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.view.KeyEvent
import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver
import com.google.android.exoplayer2.SimpleExoPlayer
import `in`.belriren.d.DCONST
import `in`.belriren.d.DPreferences
import `in`.belriren.d.component.DApplication
import `in`.belriren.d.player.DPlayItem
import `in`.belriren.d.player.DPlayerState
import `in`.belriren.d.player.PLAYER_TYPE
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.backend.BackendServer
import java.io.IOException
import java.time.Duration

/** The library's application with the app's config. */
class PlaybackTestApplication : DApplication() {
    override fun getAppConfig() = AppConfig("in.peerreview.fmradioindia", 100, "8.0.100", false)
}

/**
 * MediaSessionHost.SessionMetadata is installed as a shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = PlaybackTestApplication::class, shadows = [MediaSessionHost.SessionMetadata::class])
class MediaPlaybackServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val one = DPlayItem("1", "One", "First", "http://127.0.0.1/one.mp3")
    private val two = DPlayItem("2", "Two", "Second", "http://127.0.0.1/two.mp3")
    private val states = mutableListOf<String>()
    /**
     * Each callback is recorded as state and item id. For example, PLAY with item one gives
     * "PLAY:1", and a null item gives "PLAY:null".
     */
    private val onState: (Pair<DPlayerState, DPlayItem?>) -> Unit = { states.add("${it.first}:${it.second?.id}") }
    private lateinit var activity: Activity
    private lateinit var started: Intent
    private lateinit var service: ServiceController<MediaPlaybackService>

    @Before
    fun setUp() {
        MediaSessionHost.install(app)
        // Each audio URL gets 60000 ms of duration and no preparation delay, so these items
        // prepare at once.
        for (item in listOf(one, two)) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.url), ShadowMediaPlayer.MediaInfo(60000, 0))
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MediaPlayerClient.onCreate(activity)
        // The client's onCreate must have started the service; that intent is captured and then
        // used to build the real service.
        started = shadowOf(app).nextStartedService
        service = Robolectric.buildService(MediaPlaybackService::class.java, started).create().startCommand(0, 1)
        val binder = service.get().onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        // Registering the binder lets the client's bindService reach this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaPlaybackService::class.java), binder)
        MediaPlayerClient.mUnifiedPlayer.addUiCallback(onState)
    }

    @After
    fun tearDown() {
        // Destroying the service after each test keeps one test's service from carrying into the
        // next.
        service.destroy()
    }

    private fun connect() {
        MediaPlayerClient.onResume(activity)
        // Twenty 10 ms passes let the connection settle, since the condition never ends the loop
        // early. Clearing states leaves only what the test itself causes.
        idleUntil(20) { false }
        states.clear()
    }

    private fun idleUntil(times: Int = 400, done: () -> Boolean) {
        for (i in 0 until times) {
            // Each pass advances the main looper by 10 ms and then sleeps so background threads
            // can post back. The default 400 passes allow up to 4 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return
            Thread.sleep(5)
        }
    }

    /**
     * This is the service's latest foreground notification, so title reflects the current player
     * state.
     */
    private fun notification(): Notification = shadowOf(service.get()).lastForegroundNotification
    private fun title() = notification().extras.getString(Notification.EXTRA_TITLE)

    private fun waitFor(title: String) {
        idleUntil { title() == title }
        // The assert after polling turns a timeout into a failure that shows the last title seen.
        assertEquals(title, title())
    }

    @Test
    fun playsAListThroughTheClientSkipsAndPauses() {
        connect()
        MediaPlayerClient.loadList(arrayListOf(one, two), 0, true, PLAYER_TYPE.AUDIO.name)
        waitFor("Playing One")
        assertEquals("First", notification().extras.getString(Notification.EXTRA_TEXT))
        MediaPlayerClient.playNext()
        waitFor("Playing Two")
        MediaPlayerClient.pause()
        waitFor("Stop Playing Two")
        // Skipping to Two buffers again, and pausing yields STOP on the current item.
        assertEquals(listOf("BUFFERING:1", "PLAY:1", "BUFFERING:2", "PLAY:2", "STOP:2"), states)
        // The last played id is persisted under LAST_PLAY_ITEM_ID.
        assertEquals("2", DPreferences.getString(app, DCONST.LAST_PLAY_ITEM_ID.name, null))
        // play after a pause resumes the paused player, with no new buffering
        MediaPlayerClient.playOrPause()
        waitFor("Playing Two")
        assertEquals("PLAY:2", states.last())
        // Six entries: the five above plus this resume's PLAY.
        assertEquals(6, states.size)
    }

    @Test
    fun playsAnHlsStreamOnExoPlayerAndSeeks() {
        // The HLS playlist is fetched over HTTP from BackendServer. The finally stops the server
        // even on failure.
        val backend = BackendServer.start()
        try {
            connect()
            MediaPlayerClient.loadList(arrayListOf(DPlayItem("3", "Tv", "Live", backend.baseUrl + "/files/live.m3u8")), 0, true, PLAYER_TYPE.EXO.name)
            waitFor("Playing Tv")
            MediaPlayerClient.pause()
            waitFor("Stop Playing Tv")
            // The seek goes through the session's transport controls while paused, not through the
            // client.
            MediaControllerCompat(app, service.get().sessionToken!!).transportControls.seekTo(1000)
            idleUntil(20) { false }
            // The EXO internal player is cast to SimpleExoPlayer to read its position in
            // milliseconds.
            val exo = MediaPlayerClient.mUnifiedPlayer.getInternalPlayer(PLAYER_TYPE.EXO) as SimpleExoPlayer
            assertEquals(1000L, exo.currentPosition)
        } finally {
            backend.stop()
        }
    }

    @Test
    fun transportControlsPlayWrapAndPlayById() {
        connect()
        // With playNow false the list loads but stays stopped on the first item.
        MediaPlayerClient.loadList(arrayListOf(one, two), 0, false, PLAYER_TYPE.AUDIO.name)
        waitFor("Stop Playing One")
        MediaPlayerClient.playOrPause()
        waitFor("Playing One")
        // From the first item, previous wraps to the last one, Two.
        MediaPlayerClient.playPrev()
        waitFor("Playing Two")
        // playById picks an item of the loaded list by its id.
        MediaPlayerClient.playById("1")
        waitFor("Playing One")
        MediaPlayerClient.playOrPause()
        waitFor("Stop Playing One")
    }

    @Test
    fun aStreamThatCannotBeReachedEndsInError() {
        connect()
        val gone = DPlayItem("3", "Three", "Third", "http://127.0.0.1/gone.mp3")
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone.url), IOException("unreachable"))
        MediaPlayerClient.loadList(arrayListOf(gone), 0, true, PLAYER_TYPE.AUDIO.name)
        waitFor("Error Playing Three")
        assertEquals(listOf("BUFFERING:3", "ERROR:3"), states)
    }

    @Test
    fun aListLoadedBeforeTheClientConnectsStillPlays() {
        // The list is loaded at index 1 before the client connects, and it must still play Two
        // once connected.
        MediaPlayerClient.loadList(arrayListOf(one, two), 1, true, PLAYER_TYPE.AUDIO.name)
        connect()
        waitFor("Playing Two")
    }

    /** A notification action or a headset key goes to androidx's MediaButtonReceiver, which starts the service with it. */
    private fun press(send: () -> Unit) {
        // Clearing first makes nextStartedService the intent this send produced, not an earlier
        // one.
        shadowOf(app).clearStartedServices()
        send()
        idleUntil(20) { false }
        // The captured intent is delivered to the existing service with start id 2.
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
    }

    @Test
    fun notificationActionsAndMediaButtonsDriveThePlayerAndQuitStopsTheService() {
        connect()
        MediaPlayerClient.loadList(arrayListOf(one, two), 0, true, PLAYER_TYPE.AUDIO.name)
        waitFor("Playing One")
        val actions = notification().actions
        // Index 2 is Next and index 3 is Quit in this order.
        assertEquals(listOf("Previous", "Pause", "Next", "Quit"), actions.map { it.title.toString() })
        press { actions[2].actionIntent.send() }
        waitFor("Playing Two")
        // A HEADSETHOOK key down toggles playback, here pausing Two.
        press { app.sendBroadcast(Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, MediaButtonReceiver::class.java)
            .putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK))) }
        waitFor("Stop Playing Two")
        press { notification().actions[3].actionIntent.send() }
        // Quit must make the service stop itself and leave the foreground state.
        idleUntil { shadowOf(service.get()).isStoppedBySelf }
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertTrue(shadowOf(service.get()).isForegroundStopped)
    }

    @Test
    fun theClientStartsTheForegroundServiceAndTheAppStopsIt() {
        assertEquals(MediaPlaybackService::class.java.name, started.component?.className)
        // Before anything loads, the foreground notification shows the idle title.
        assertEquals("Tap to open the app", title())
        // The stop request must show up as the app's next stopped service, naming
        // MediaPlaybackService.
        MediaPlaybackService.stopService(activity)
        assertEquals(MediaPlaybackService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
    }
}
