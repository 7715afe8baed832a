package `in`.peerreview.fmradio

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.media.MediaBrowserServiceCompat
import com.squareup.picasso.PicassoProvider
import `in`.belriren.android.utils.new_.MediaPlaybackService
import `in`.belriren.d.DNetwork
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

/**
 * What Android does around the app and Robolectric leaves to the host: the backend stand-in the app
 * is pointed at, the manifest's content provider Picasso needs, and the media service the
 * MediaBrowser binds to.
 */
object AppHost {

    fun start(): BackendServer {
        val backend = BackendServer.start()
        System.setProperty(DNetwork.BASE_URL_PROPERTY, backend.baseUrl)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(MediaPlaybackService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaPlaybackService::class.java),
            service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        return backend
    }

    fun stop(backend: BackendServer) {
        backend.stop()
        System.clearProperty(DNetwork.BASE_URL_PROPERTY)
    }

    /** Runs the main looper, with short sleeps for the app's background work, until done() or ~10 s. */
    fun idleUntil(done: () -> Boolean = { false }, rounds: Int = 200): Boolean {
        repeat(rounds) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** The activity the given one started next, as Android would launch it. */
    fun <T : Activity> launchNext(from: Activity, cls: Class<T>): T {
        idleUntil({ shadowOf(from).peekNextStartedActivity() != null })
        return Robolectric.buildActivity(cls, shadowOf(from).nextStartedActivity).setup().get()
    }
}
