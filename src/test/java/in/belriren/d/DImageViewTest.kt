package `in`.belriren.d

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

fun waitFor(what: String, cond: () -> Boolean) {
    repeat(250) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out waiting for $what")
}

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DImageViewTest {
    companion object {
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

    private val activity = newActivity()

    init {
        // As the system does at start for the provider Picasso's manifest declares
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }
    private val imageUrl get() = "${backend.baseUrl}/files/radio_blue.png"

    @Test
    fun urlImageIsLoadedIntoTheView() {
        val image = activity.host(DImageView(activity))
        image.setURLImage(imageUrl)
        waitFor("the image") { image.drawable is BitmapDrawable }
    }

    @Test
    fun extendedImageShowsTheTextUntilTheImageLoads() {
        val image = activity.host(DExtendedImageView(activity, Robolectric.buildAttributeSet().build()))
        val text = image.findViewById<TextView>(R.id.app_snippet_image_view_text)
        image.showProgress()
        assertEquals(View.VISIBLE, image.findViewById<ProgressBar>(R.id.extended_imgeview_progress_bar).visibility)

        image.setURLImage(null, "Radio One")
        assertEquals("Radio One", text.text.toString())
        assertEquals(View.GONE, image.findViewById<ProgressBar>(R.id.extended_imgeview_progress_bar).visibility)

        image.setURLImage(imageUrl, "Radio One")
        waitFor("the image") { image.findViewById<DImageView>(R.id.app_snippet_image_view_dimage).drawable is BitmapDrawable }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, text.visibility)
    }

    @Test
    fun firstLetterShowsTheCapitalInitial() {
        val image = activity.host(DImageViewFirstLetter(activity, null))
        image.setURLImage(null, "radio")
        val letter = image.findViewById<TextView>(R.id.textView)
        assertEquals("R", letter.text.toString())
        assertTrue(letter.background != null)
    }
}
