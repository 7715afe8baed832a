/*
 * Shows an image loaded from a URL through DImageView, with a text label on a random gradient
 * circle as placeholder and fallback. setURLImage first shows the text; on success it fades the
 * text out and hides the progress bar, and on failure it shows the text again. showProgress shows
 * the label and spinner together. The view getters look the views up on each access, so they only
 * work after init inflates the layout.
 */
package `in`.belriren.d

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import `in`.belriren.d.utilities.DAnimation
import android.widget.ProgressBar
import android.widget.TextView

class DExtendedImageView(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs) {
    /**
     * Green holds two of the six slots, so random picks it twice as often as each other gradient.
     */
    private val gradientList = arrayListOf(
        R.drawable.gradient_circle_green,
        R.drawable.gradient_circle_knight,
        R.drawable.gradient_circle_night,
        R.drawable.gradient_circle_pink,
        R.drawable.gradient_circle_red,
        R.drawable.gradient_circle_green,
    )

    init {
        inflate(context, R.layout.app_snippet_dextended_image_view, this)
    }

    // Views of app_snippet_dextended_image_view, under their ids
    private val app_snippet_image_view_dimage get() = findViewById<DImageView>(R.id.app_snippet_image_view_dimage)
    private val app_snippet_image_view_text get() = findViewById<TextView>(R.id.app_snippet_image_view_text)
    private val extended_imgeview_progress_bar get() = findViewById<ProgressBar>(R.id.extended_imgeview_progress_bar)

    fun setURLImage(url: String?, text: String) {
        setText(text)

        // With no URL, the text stays as the only content and no load starts.
        if (url.isNullOrEmpty()) {
            setText(text)
            return
        }

        DImageView.setURLImage(app_snippet_image_view_dimage, url, null, {
            DAnimation.setVisibilityWithFading(app_snippet_image_view_text, View.GONE)
            extended_imgeview_progress_bar.visibility = View.GONE
        }, {
            setText(text)
        })
    }

    fun showProgress() {
        // Unlike setText, this keeps the current label text and shows the spinner.
        val resourceId = gradientList.random()
        app_snippet_image_view_text.setBackgroundResource(resourceId)

        app_snippet_image_view_text.visibility = View.VISIBLE
        extended_imgeview_progress_bar.visibility = View.VISIBLE
    }

    private fun setText(text: String) {
        app_snippet_image_view_text.text = text
        val resourceId = gradientList.random()
        app_snippet_image_view_text.setBackgroundResource(resourceId)

        app_snippet_image_view_text.visibility = View.VISIBLE
        extended_imgeview_progress_bar.visibility = View.GONE
    }
}
