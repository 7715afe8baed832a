/*
 * Shows a URL in the pane's DWebView and passes the two ad views to the activity's mDGoogleHelper
 * whenever the pane shows or hides. The hosting context must be MainActivity, and closing the web
 * view goes back through its navigation.
 */
package `in`.peerreview.fmradio.pane

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.gms.ads.AdView
import `in`.belriren.d.DWebView
import `in`.belriren.d.views.DAppPaneView
import `in`.peerreview.fmradio.R
import `in`.peerreview.fmradio.activity.MainActivity

class AppPaneWebView(context: Context, attrs: AttributeSet): DAppPaneView(context, attrs) {
    init {
        inflate(getContext(), R.layout.app_pane_webview, this)
        (findViewById<View>(R.id.dwebview) as DWebView).onClose = {
            (context as MainActivity).navigation?.onBackPressed()
        }
    }

    override fun handleIntentTarget(targetId: String) {
        // The target id is loaded as the URL, with no title.
        displayUI(targetId, null)
    }

    override fun onViewAboutToShow(firstTime: Boolean, onBackPressed: Boolean, anyArgs: Any?) {
        // With no arguments the current page stays and the ad helper is not told about the show.
        if (anyArgs == null) {
            return
        }
        // Arguments must be a Pair of the URL, then the title.
        val contentIdAndTitle = anyArgs as Pair<String, String>
        displayUI(contentIdAndTitle.first, contentIdAndTitle.second)

        (getContext() as MainActivity).mDGoogleHelper.onViewAboutToShow(arrayListOf(findViewById<View>(R.id.ads_top) as AdView,
                findViewById<View>(R.id.ads_btn) as AdView))
    }

    override fun onViewAboutToHide() {
        (getContext() as MainActivity).mDGoogleHelper.onViewAboutToHide(arrayListOf(findViewById<View>(R.id.ads_top) as AdView,
                findViewById<View>(R.id.ads_btn) as AdView))
    }

    private fun displayUI(url: String, title: String?) {
        (findViewById<View>(R.id.dwebview) as DWebView).setUrl(url, title)
    }
}
