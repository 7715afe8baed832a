/*
 * Inflates the web dialog layout inside a navigation activity and checks it through Robolectric's
 * shadow WebView. setUrl sets the title and loads the page. The installed client answers ad-script
 * requests with an empty response and lets other requests through by returning null. It shows the
 * error holder, with its message, only when the failed request is for the page that was loaded.
 */
package `in`.belriren.d

import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import `in`.belriren.d.component.ScreensTestApplication
import `in`.belriren.d.component.TestNavActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ScreensTestApplication::class)
class DWebViewTest {
    /**
     * A minimal request that carries only a URL. isForMainFrame is false for every request built
     * here, so the error handling tested below must tell the page apart from its subresources by
     * URL.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun setUrl_loadsThePage_blocksAds_andShowsTheMainPageError() {
        val activity = Robolectric.buildActivity(TestNavActivity::class.java).setup().get()
        val web = activity.layoutInflater.inflate(R.layout.dialog_webview, null) as DWebView
        web.setUrl("https://docs.example/terms.html", "Terms")

        val webView = web.findViewById<WebView>(R.id.app_snippet_webview_webview)
        assertEquals("Terms", web.findViewById<TextView>(R.id.app_snippet_webview_title).text.toString())
        assertEquals("https://docs.example/terms.html", shadowOf(webView).lastLoadedUrl)

        val client = shadowOf(webView).webViewClient
        // The ad request gets a response whose stream has 0 bytes available, so the script is
        // never fetched.
        assertEquals(0, client.shouldInterceptRequest(webView, request("https://pagead2.googlesyndication.com/pagead/show_ads.js"))!!.data.available())
        assertNull(client.shouldInterceptRequest(webView, request("https://docs.example/style.css")))

        // A failed subresource leaves the error holder hidden; the next call fails the page URL
        // itself.
        client.onReceivedError(webView, request("https://docs.example/style.css"), null)
        assertEquals(View.GONE, web.findViewById<View>(R.id.error_holder).visibility)
        client.onReceivedError(webView, request("https://docs.example/terms.html"), null)
        assertEquals(View.VISIBLE, web.findViewById<View>(R.id.error_holder).visibility)
        assertEquals("Not able to load", web.findViewById<TextView>(R.id.error).text.toString())
    }
}
