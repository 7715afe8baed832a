/*
 * A LinearLayout that inflates a toolbar layout with a back button and a title. The constructor
 * wires the back button and sets the title from the toolbar_text attribute, falling back to
 * R.string.tool_bar; setTitle can replace it later.
 */
package `in`.belriren.d

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

class DToolBar : LinearLayout {

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        DLog.trace()
        inflate(this.context, R.layout.app_snipper_toolbar, this)
        // onBack is read at click time, so it may be set after construction; while null, clicks do
        // nothing.
        findViewById<DImageButton>(R.id.app_pane_snippet_toolbar_back).setOnClickListener {
            onBack?.invoke()
        }
        // Without attrs the title keeps whatever the inflated layout holds.
        attrs?.let {
            val typedArray = context?.obtainStyledAttributes(it, R.styleable.DToolBar, 0, 0)

            typedArray?.let {
                findViewById<TextView>(R.id.app_pane_snippet_toolbar_text)
                        .text = resources.getText(it.getResourceId(R.styleable.DToolBar_toolbar_text, R.string.tool_bar))
            }

            // Recycle once the attribute is read, as TypedArray requires.
            typedArray?.recycle()
        }
    }

    var onBack: (() -> Unit)? = null

    fun setTitle(name: String) {
        findViewById<TextView>(R.id.app_pane_snippet_toolbar_text).text = name
    }
}

/*
sample
     <in.belriren.d.DToolBar
        android:id="@+id/toolbar"
        android:layout_width="wrap_content"
        android:layout_height="wrap_content"

        app:toolbar_text="@string/profile_text_title"/>
 */
