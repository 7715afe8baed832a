package `in`.peerreview.fmradio

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.media.MediaBrowserServiceCompat
import com.squareup.picasso.PicassoProvider
import `in`.belriren.android.utils.new_.MediaPlaybackService
import `in`.belriren.android.utils.new_.MediaPlayerClient
import `in`.belriren.android.utils.new_.MediaSessionHost
import `in`.belriren.d.DFTUXView
import `in`.belriren.d.DNetwork
import `in`.peerreview.fmradio.activity.AppPaneSplashActivity
import `in`.peerreview.fmradio.activity.MainActivity
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.backend.BackendServer

/**
 * What Android does around the app and Robolectric leaves to the host: the backend stand-in the app
 * is pointed at before it is created (its users load the application lazily), the manifest's
 * content provider Picasso needs, the media service the MediaBrowser binds to with the device's
 * session service (MediaSessionHost), and the audio decoder's answer for the stations' stream.
 */
object AppHost {

    fun start(): BackendServer {
        val backend = BackendServer.start()
        System.setProperty(DNetwork.BASE_URL_PROPERTY, backend.baseUrl)
        // created here, so its launch call (DTelemetry.init) reaches the stand-in
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        MediaSessionHost.install(app)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(backend.baseUrl + "/files/tone.mp3"), ShadowMediaPlayer.MediaInfo(60000, 0))
        val service = Robolectric.buildService(MediaPlaybackService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaPlaybackService::class.java),
            service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        return backend
    }

    fun stop(backend: BackendServer) {
        backend.stop()
        System.clearProperty(DNetwork.BASE_URL_PROPERTY)
    }

    /** Runs the main looper in 20 ms steps, with short sleeps for the app's background work, until done() or ~10 s. */
    fun idleUntil(done: () -> Boolean = { false }, rounds: Int = 200): Boolean {
        repeat(rounds) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** The activity the given one started next, launched as Android would. */
    fun <T : Activity> launchNext(from: Activity, cls: Class<T>): ActivityController<T> {
        idleUntil({ shadowOf(from).peekNextStartedActivity() != null })
        return Robolectric.buildActivity(cls, shadowOf(from).nextStartedActivity).setup()
    }
}

/** Base of the app's tests: each runs against a fresh backend stand-in; its activities end with it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MediaSessionHost.SessionMetadata::class])
@LazyApplication(LazyApplication.LazyLoad.ON)
abstract class AppTest {
    lateinit var backend: BackendServer
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun startHost() {
        DFTUXView.isShown = false
        backend = AppHost.start()
    }

    @After
    fun stopHost() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        // the player is process-wide: what a test played must not go on into the next one
        runCatching { MediaPlayerClient.mUnifiedPlayer.stop() }
        runCatching { AppHost.stop(backend) }
    }

    fun idle(rounds: Int = 10) = AppHost.idleUntil(rounds = rounds)

    fun waitFor(done: () -> Boolean) = AppHost.idleUntil(done)

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): T {
        val c = Robolectric.buildActivity(cls, intent).setup()
        controllers.add(c)
        idle()
        return c.get()
    }

    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val c = AppHost.launchNext(from, cls)
        controllers.add(c)
        idle()
        return c.get()
    }

    /** The controller of a launched activity, to pause or resume it as Android would. */
    fun controllerOf(activity: Activity) = controllers.first { it.get() === activity }

    /** First start: the language choice is closed, the splash boots into MainActivity. */
    fun boot(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): MainActivity {
        val splash = launch(AppPaneSplashActivity::class.java, intent)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.close).performClick()
        return next(splash, MainActivity::class.java)
    }

    /** The station names a list shows. */
    fun names(list: View): List<String> {
        val rv = list.findViewById<RecyclerView>(R.id.app_snippet_rv_rv)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.radio_name).text.toString() }
    }

    val manager get() = FMRadioApplication.mNetworkManager
}
