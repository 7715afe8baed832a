/*
 * An edit text that forwards every text change to one of two optional callbacks, chosen by whether
 * the new text is empty, and passes the current text.
 */
package `in`.belriren.d

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class DSearchEditText(context: Context?, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    var onClear: ((String) -> Unit)?= null
    var onType: ((String) -> Unit)?= null
    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Deleting the last character calls onClear with an empty string; any non-empty
                // result, even after a deletion, goes to onType.
                if(s.isEmpty()) {
                    onClear?.invoke(s.toString())
                } else {
                    onType?.invoke(s.toString())
                }
            }

            override fun afterTextChanged(s: Editable) {

            }

        })
    }
}
