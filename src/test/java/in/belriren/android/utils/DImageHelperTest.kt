/*
 * Checks the image pick-and-upload flow under Robolectric. chooseImage must start a chooser for
 * images. ProcessActivityResult must show the picked file and report its Uri. uploadImage must
 * print progress to standard output and finish with a toast naming the uploaded file's URL. The
 * steps must run in order, because the chooser's request code and the picked Uri feed the later
 * calls.
 */
package `in`.belriren.android.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import `in`.peerreview.fmradio.AppTest
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class DImageHelperTest : AppTest() {

    @Test
    fun aChosenImageIsShownAndUploadedWithProgressAndItsUrl() {
        val activity = launch(Activity::class.java)
        chooseImage(activity)
        // This gives the intent and request code that chooseImage asked for; the request code is
        // passed back below so the result matches.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        assertEquals("image/*", chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)

        val file = File(activity.cacheDir, "picked.png")
        // A real 200 by 100 PNG is written so the image view has a decodable picture.
        file.outputStream().use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val imageView = ImageView(activity)
        var picked: Uri? = null
        ProcessActivityResult(activity, chooser.requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)), imageView) { picked = it }
        assertEquals(Uri.fromFile(file), picked)
        assertNotNull(imageView.drawable)

        val out = ByteArrayOutputStream()
        val console = System.out
        // Standard output is swapped for a buffer because progress is read from printed lines. The
        // finally restores the console even when waiting fails.
        System.setOut(PrintStream(out, true))
        try {
            uploadImage(activity, picked!!)
            // Polling stops as soon as any toast appears, which marks the end of the upload.
            waitFor { ShadowToast.getTextOfLatestToast() != null }
        } finally {
            System.setOut(console)
        }
        assertTrue(out.toString().contains("Upload is 100.0% done"))
        // The toast reads "Uploaded: " plus the URL. That URL's path must hold the same bytes as
        // the picked file.
        val url = Uri.parse(ShadowToast.getTextOfLatestToast().removePrefix("Uploaded: "))
        assertArrayEquals(file.readBytes(), File(url.path!!).readBytes())
    }
}
