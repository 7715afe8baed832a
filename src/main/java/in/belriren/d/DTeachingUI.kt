/*
 * Layout that inflates the teaching snippet into itself when constructed.
 */
package `in`.belriren.d

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

class DTeachingUI(context: Context?, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    init {
        View.inflate(context, R.layout.app_snippet_teaching, this)
    }
}
