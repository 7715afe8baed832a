/*
 * Inflates app_snippet_error into this layout and lets a caller set its message and the action
 * that runs when its button is tapped.
 */
package `in`.belriren.d

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

class DErrorView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    init {
        View.inflate(context, R.layout.app_snippet_error, this)
    }

    fun setup(textStr: String, callback: () -> Unit) {
        findViewById<TextView>(R.id.text).text = textStr
        findViewById<Button>(R.id.btn).setOnClickListener {
            callback()
        }
    }
}
