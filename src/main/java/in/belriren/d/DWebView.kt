/*
 * Full-screen pane wrapping a WebView. setUrl records the target URL, blanks the view and starts
 * loading. The WebViewClient built in the constructor shows the progress bar when a page starts,
 * hides it when the page finishes, and shows the error holder when the page fails. mCacheUrl is
 * shared between setUrl, the error filter and the Try again button, which reloads it. Requests
 * that DAdsBlocker flags as ads get an empty resource, and link navigations inside the page are
 * cancelled.
 */
package `in`.belriren.d

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import `in`.belriren.d.googlebugs.LollipopFixedWebView
import `in`.belriren.d.utilities.DAdsBlocker
import `in`.belriren.d.views.DAppPaneView

class DWebView : DAppPaneView {

    /**
     * URL last passed to setUrl; onReceivedError compares against it so only main-page failures
     * show the error, and Try again reloads it.
     */
    var mCacheUrl: String = ""

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        inflate(context, R.layout.app_snippet_webview, this)

        findViewById<ImageButton>(R.id.app_snippet_webview_back).setOnClickListener {
            onClose?.let {
                it()
            }
        }


        // JavaScript and zoom are switched on in the constructor, so they already apply when
        // setUrl triggers the first load.
        findViewById<LollipopFixedWebView>(R.id.app_snippet_webview_webview).settings.javaScriptEnabled = true
        findViewById<LollipopFixedWebView>(R.id.app_snippet_webview_webview).settings.setSupportZoom(true)
        findViewById<LollipopFixedWebView>(R.id.app_snippet_webview_webview).webViewClient = object : WebViewClient() {
            // Each page start hides a previous error and shows the progress bar, the same steps as
            // showLoading.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                findViewById<LinearLayout>(R.id.error_holder).visibility = View.GONE
                findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
            }

            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                DLog.trace(request?.url.toString())
                // Returning the empty resource keeps the ad from loading; any other URL goes to
                // the default handling, which lets the WebView fetch it.
                return if (DAdsBlocker.isAd(request?.url.toString())) {
                    DAdsBlocker.createEmptyResource()
                } else {
                    return super.shouldInterceptRequest(view, request)
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                DLog.trace(request?.url.toString())
                // Returning true cancels every in-page navigation, so tapping a link does not
                // leave the page given to setUrl.
                return true
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                DLog.trace()
                findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                DLog.trace()
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Errors for sub-resources such as images or scripts are ignored; only a failure
                // of the URL held in mCacheUrl shows the error message.
                if (mCacheUrl != request?.url.toString()) {
                    return
                }
                DLog.trace()
                showError(resources.getString(R.string.no_able_to_load))
            }
        }

        findViewById<Button>(R.id.try_again).setOnClickListener {
            findViewById<LollipopFixedWebView>(R.id.app_snippet_webview_webview).loadUrl(mCacheUrl)
        }

    }

    override fun handleIntentTarget(targetId: String) {}

    override fun onViewAboutToShow(firstTime: Boolean, onBackPressed: Boolean, anyArgs: Any?) {}

    override fun onViewAboutToHide() {}

    fun hideToolbar() {
        findViewById<LinearLayout>(R.id.app_snippet_webview_title_holder).visibility = View.GONE
    }

    fun clear() {
        // clearView is used below API 18; newer versions load about:blank to blank the page
        // instead.
        if (Build.VERSION.SDK_INT < 18) {
            findViewById<LollipopFixedWebView>(R.id.app_snippet_webview_webview).clearView()
        } else {
            findViewById<LollipopFixedWebView>(R.id.app_snippet_webview_webview).loadUrl("about:blank")
        }
    }

    fun showLoading() {
        findViewById<LinearLayout>(R.id.error_holder).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
    }

    fun showError(msg: String) {
        findViewById<LinearLayout>(R.id.error_holder).visibility = View.VISIBLE
        findViewById<TextView>(R.id.error).text = msg
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
    }

    fun setUrl(url: String, title: String? = null) {
        DLog.trace()
        // A null title falls back to the external string resource.
        findViewById<TextView>(R.id.app_snippet_webview_title).text = title
                ?: context.resources.getString(R.string.external)
        // mCacheUrl must be set before loadUrl so the error filter and Try again see the new URL.
        mCacheUrl = url
        clear()
        findViewById<LinearLayout>(R.id.error_holder).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
        findViewById<LollipopFixedWebView>(R.id.app_snippet_webview_webview).loadUrl(url)
    }

    var onClose: (() -> Unit)? = null
}
