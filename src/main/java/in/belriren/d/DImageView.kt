/*
 * ImageView that loads images from URLs with Picasso and falls back to a drawable resource. The
 * companion holds settings shared by every instance: use_default_img, applied at construction and
 * used when no default_id is given, and disableNetworkLoad, which skips loading. The instance
 * setURLImage picks the default and delegates to the static one. The static one forwards the
 * result to optional callbacks. Clicks are reported to DTelemetry after the caller's listener
 * runs.
 */
package `in`.belriren.d

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class DImageView : AppCompatImageView {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Only use_default_img's value at construction time is applied; changing it later does not
     * update existing views.
     */
    private fun init() {
        if (use_default_img != null) {
            use_default_img?.let {
                setImageResource(it)
            }
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener { v: View ->
            l?.onClick(v)
            DTelemetry.click(v)
        }
    }

    /**
     * Setting image from the URL
     *
     * @param url url for image source
     * @param default_id, If you want to pass a default image
     * */
    fun setURLImage(url: String?, default_id: Int? = null) {
        // With a null url there is no Picasso request: default_id is set directly, else
        // use_default_img if set, else the image stays as it was.
        if (default_id != null) {
            if (url != null) {
                setURLImage(this, url, default_id)
            } else {
                setImageResource(default_id)
            }
        } else {
            if (url != null) {
                // default_id as null
                setURLImage(this, url, use_default_img)
            } else {
                use_default_img?.let {
                    setImageResource(it)
                }
            }
        }
    }

    companion object {
        var use_default_img: Int? = null
        var disableNetworkLoad = false

        /**
         * Static version of set URL image
         * */
        fun setURLImage(imageView: ImageView, url: String, default_id: Int? = null, onSuccess: (() -> Unit)? = null, onError: (() -> Unit)? = null) {
            // No request is made here; with default_id null the view keeps its current image.
            if (DImageView.disableNetworkLoad) {
                DLog.d("DNetwork call has disabled for ImageView")
                default_id?.let { imageView.setImageResource(default_id) }
                return
            }


            // An empty url returns before any placeholder is set, so the previous image remains.
            if (url.isEmpty()) {
                return
            }
            // The same default_id serves as placeholder while loading and as the error image on
            // failure.
            Picasso.get()
                    .load(url)
                    .apply { default_id?.let { placeholder(it).error(it) } }
                    .into(imageView, object : Callback {
                        override fun onSuccess() {
                            onSuccess?.invoke()
                        }

                        override fun onError(e: Exception) {
                            DLog.d("Error when setURLImage for url: " + url + " erorr: {" + e)
                            onError?.invoke()
                        }
                    })
        }
    }
}
