/*
 * Loads images over HTTP from a local stub backend into DImageView and its two composite wrappers,
 * and checks the fallbacks when there is no url or the load fails. The backend is started once for
 * the class and shared by both tests. The loading test polls with waitFor, because Picasso works
 * on its own threads and hands results back through the main looper, which Robolectric runs only
 * when told to.
 */
package `in`.belriren.d

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.squareup.picasso.PicassoProvider
import stubs.backend.BackendServer
import java.time.Duration

/** Waits for work of other threads, moving the clock on so their delayed messages run too. */
fun waitFor(what: String, cond: () -> Boolean) {
    // Up to 250 rounds, each moving simulated time on 20 ms and sleeping 20 ms of real time, so
    // the wait gives up after about five seconds of sleeping. The simulated step runs posted and
    // delayed main-thread messages, and the sleep gives background threads time to progress.
    repeat(250) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (cond()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out waiting for $what")
}

// A sandbox of its own (Picasso instrumented too): Picasso keeps one instance per process and
// Robolectric may end its dispatcher thread after a test, so only this one test loads images.
@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class, instrumentedPackages = ["com.squareup.picasso"])
class DImageViewTest {
    companion object {
        /**
         * lateinit: startBackend sets it before any test runs, and reading it earlier throws.
         */
        lateinit var backend: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = BackendServer.start()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity.
     */
    private val activity = newActivity()

    @Test
    fun urlImagesAreLoadedIntoTheViews() {
        // As the system does at start for the provider Picasso's manifest declares
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val url = "${backend.baseUrl}/files/radio_blue.png"
        val image = DImageView(activity)
        val extended = DExtendedImageView(activity, Robolectric.buildAttributeSet().build())
        val letter = DImageViewFirstLetter(activity, null)
        activity.host(LinearLayout(activity).apply { addView(image, 100, 100); addView(extended, 100, 100); addView(letter, 100, 100) })

        image.setURLImage(url)
        extended.setURLImage(url, "Radio One")
        letter.setURLImage(url, "radio")
        // A view counts as loaded once its image view holds a BitmapDrawable. The wrappers are
        // checked through the ids of their inner DImageView.
        waitFor("the images") {
            image.drawable is BitmapDrawable && extended.findViewById<DImageView>(R.id.app_snippet_image_view_dimage).drawable is BitmapDrawable
                && letter.findViewById<DImageView>(R.id.imgView).drawable is BitmapDrawable
        }
        // One more simulated second lets the wrappers finish work that runs after the image
        // arrives; after that their text labels are expected to be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, extended.findViewById<TextView>(R.id.app_snippet_image_view_text).visibility)
        assertEquals(View.GONE, letter.findViewById<TextView>(R.id.textView).visibility)
        // Reused without a url, the letter shows again.
        letter.setURLImage(null, "talk")
        assertEquals(View.VISIBLE, letter.findViewById<TextView>(R.id.textView).visibility)

        // A failed load shows the default image.
        var failed = false
        // The static form takes the target view, a url the test expects to fail, a fallback
        // drawable id and an error callback. The flag set in onError is what the following waitFor
        // polls.
        DImageView.setURLImage(image, "${backend.baseUrl}/files/missing.png", R.drawable.ic_global_24, onError = { failed = true })
        waitFor("the failed load") { failed }
        // createdFromResId tells which resource the shown drawable came from, so it proves the
        // fallback replaced the image.
        assertEquals(R.drawable.ic_global_24, shadowOf(image.drawable).createdFromResId)
    }

    @Test
    fun withoutAnImageTheTextIsShown() {
        val extended = DExtendedImageView(activity, Robolectric.buildAttributeSet().build())
        val progress = extended.findViewById<ProgressBar>(R.id.extended_imgeview_progress_bar)
        // No url is loaded here, so no backend or waiting is needed. showProgress first makes the
        // bar visible, so the later null url can be seen to hide it.
        extended.showProgress()
        assertEquals(View.VISIBLE, progress.visibility)

        extended.setURLImage(null, "Radio One")
        assertEquals("Radio One", extended.findViewById<TextView>(R.id.app_snippet_image_view_text).text.toString())
        assertEquals(View.GONE, progress.visibility)

        val letter = DImageViewFirstLetter(activity, null)
        letter.setURLImage(null, "radio")
        // Only the first character is shown, in upper case: "radio" gives "R".
        assertEquals("R", letter.findViewById<TextView>(R.id.textView).text.toString())
    }
}
