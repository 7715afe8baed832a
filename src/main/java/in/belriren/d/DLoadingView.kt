/*
 * Shows one of three states over its content: hidden, a loading indicator, or an error message.
 * The constructor inflates the snippet layout into itself and starts hidden. Callers switch state
 * through setType, which sets the visibility of the outer view, the inner snippet container and
 * its loading and error sections.
 */
package `in`.belriren.d

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

class DLoadingView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    /**
     * Each state fixes which of the loading and error sections is visible; only SHOW_ERROR changes
     * any text.
     */
    enum class LOADING_TYPE { HIDE, SHOW_LOADING,SHOW_ERROR }

    init {
        inflate(context, R.layout.app_snippet_loading, this)
        setType(LOADING_TYPE.HIDE)
    }

    /**
     * errorTitle and errorSubtitle are string resource ids and are read only for SHOW_ERROR; the
     * subtitle is applied only when a title is given too.
     */
    fun setType(type: LOADING_TYPE, errorTitle: Int? = null, errorSubtitle: Int? = null) {
        DLog.d("handleLoadingScreen $type")
        when (type) {
            LOADING_TYPE.HIDE -> {
                visibility = View.GONE
                // Views are looked up by id on every call through safe calls, so an id absent from
                // the layout is skipped silently.
                findViewById<ConstraintLayout>(R.id.app_snippet_loading)?.visibility = View.GONE
            }
            LOADING_TYPE.SHOW_LOADING -> {
                visibility = View.VISIBLE

                findViewById<ConstraintLayout>(R.id.app_snippet_loading)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.app_snippet_loading_start)?.visibility = View.VISIBLE

                findViewById<LinearLayout>(R.id.app_snippet_loading_error)?.visibility = View.GONE
            }
            LOADING_TYPE.SHOW_ERROR -> {
                if (errorTitle != null) {
                    findViewById<TextView>(R.id.app_snippet_loading_error_title)?.text = context.resources.getString(errorTitle)
                    if (errorSubtitle != null) {
                        findViewById<TextView>(R.id.app_snippet_loading_error_subtitle)?.text = context.resources.getString(errorSubtitle)
                    }
                } else {
                    // With no title given, the text depends on connectivity at call time: the
                    // empty-result strings when connected, the no-internet strings otherwise.
                    if (DNetworkReceiver.hasInternet) {
                        findViewById<TextView>(R.id.app_snippet_loading_error_title)?.text = resources.getString(R.string.empty)
                        findViewById<TextView>(R.id.app_snippet_loading_error_subtitle)?.text = resources.getString(R.string.empty_subtitle)
                    } else {
                        findViewById<TextView>(R.id.app_snippet_loading_error_title)?.text = resources.getString(R.string.nointernet)
                        findViewById<TextView>(R.id.app_snippet_loading_error_subtitle)?.text = resources.getString(R.string.nointernet_subtitle)
                    }
                }

                visibility = View.VISIBLE

                findViewById<ConstraintLayout>(R.id.app_snippet_loading)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.app_snippet_loading_start)?.visibility = View.GONE

                findViewById<LinearLayout>(R.id.app_snippet_loading_error)?.visibility = View.VISIBLE
            }
        }
    }
}
