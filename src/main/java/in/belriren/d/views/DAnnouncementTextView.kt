/*
 * Shows the configured announcement text as a single-line marquee that scrolls forever, and hides
 * itself while that text is empty. It also makes the text open a deep link when one is configured.
 * On construction it adds its callback to the config's onRefreshCb collection so updateInfo can
 * run again later, and onDestroy removes that same callback. setTimeOut hides the view after a
 * delay on the UI thread.
 */
package `in`.belriren.d.views

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import `in`.belriren.d.DGK
import `in`.belriren.d.DThread
import `in`.belriren.d.component.DApplication
import `in`.belriren.d.lifecyle.DAppCompatTextView
import `in`.belriren.d.utilities.DDeepLink

@SuppressLint("AppCompatCustomView")
class DAnnouncementTextView(context: Context, attr: AttributeSet?) :
    DAppCompatTextView(context, attr, 0) {

    /**
     * Kept in a field so onDestroy can remove the same lambda instance that init added.
     */
    private var mCb: (() -> Unit)? = fun() { updateInfo() }
    override fun onDestroy() {
        DApplication.mDAppConfig.onRefreshCb.remove(mCb)
        mCb = null
        super.onDestroy()
    }

    init {
        isSingleLine = true
        setHorizontallyScrolling(true)
        ellipsize = TextUtils.TruncateAt.MARQUEE
        // A marquee only scrolls while the view is selected.
        isSelected = true
        marqueeRepeatLimit = -1 //IMORTANT to keep running
        mCb?.let { DApplication.mDAppConfig.onRefreshCb.add(it) }
        visibility = GONE
        updateInfo()
    }

    fun updateInfo() {
        val announcement = DApplication.mDAppConfig.getGKString(DGK.GK_ANNOUNCEMENT, "")
        if (announcement.isNullOrEmpty())
            visibility = GONE
        else {
            text = announcement
            visibility = VISIBLE
        }

        //DeepLink
        DApplication.mDAppConfig.getGKString(DGK.GK_ANNOUNCEMENT_DL, "")?.let { deeplink ->
            if (deeplink.isNotEmpty())
                // With an empty deep link the listener is cleared, so old links stop working after
                // a refresh.
                setOnClickListener {
                    DDeepLink.openDeepLink(deeplink)
                }
            else setOnClickListener(null)
        }
    }

    fun setTimeOut(ms: Long = 5000L) {
        DThread.runOnUiThreadWithDelay({
            visibility = GONE
        }, ms)
    }
}
