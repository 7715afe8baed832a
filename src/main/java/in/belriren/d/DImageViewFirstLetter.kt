/*
 * Shows the uppercased first letter of a text on a random dark gradient over an image slot
 * inflated from a layout. When a non-empty url is given, the image is loaded into that slot. The
 * letter fades out when the load succeeds and fades back in when it fails.
 */
package `in`.belriren.d

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import `in`.belriren.d.utilities.DAnimation
import `in`.belriren.d.utilities.DAssert

class DImageViewFirstLetter(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    init {
        View.inflate(getContext(), R.layout.app_snippet_dimageview_firstletter, this)
    }

    fun setURLImage(url: String?, text: String) {
        // Empty text goes through DAssert.crashIfControlIsHere and returns, leaving the previous
        // letter, background and image in place.
        if (text.isEmpty()) {
            DAssert.crashIfControlIsHere("Invalid Text: $text")
            return
        }
        // For example "alice" gives "A"; toUpperCase uses the default locale.
        findViewById<TextView>(R.id.textView).text = text[0].toString().toUpperCase()
        findViewById<TextView>(R.id.textView).setBackgroundResource(DUtils.getRandomDarkGradient())
        // Shown again in case an earlier load faded it out.
        findViewById<TextView>(R.id.textView).visibility = View.VISIBLE
        // For a null or empty url no load starts, and the image view keeps whatever it held
        // before.
        if (!(url.isNullOrEmpty())) {
            // No default_id is passed, so Picasso shows no placeholder; the letter stays visible
            // until the callback fires.
            DImageView.setURLImage(findViewById<DImageView>(R.id.imgView),
                    url,
                    onSuccess = {
                        DAnimation.setVisibilityWithFading(findViewById<TextView>(R.id.textView), View.GONE)
                    },
                    onError = {
                        DAnimation.setVisibilityWithFading(findViewById<TextView>(R.id.textView), View.VISIBLE)
                        findViewById<TextView>(R.id.textView).text = text[0].toString().toUpperCase()
                    })
        }
    }


}
