/*
 * Builds a WebView on a context derived from the caller's context through
 * createConfigurationContext with a default-constructed Configuration.
 */
package `in`.belriren.d.googlebugs

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The JvmOverloads constructor lets layout inflation and code callers supply only the leading
 * arguments.
 */
class LollipopFixedWebView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) : WebView(context.createConfigurationContext(Configuration()), attrs, defStyleAttr, defStyleRes)
