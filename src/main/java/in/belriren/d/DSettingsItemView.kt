/*
 * Builds a settings row from an inflated layout, with styled attributes setting its title, its
 * icon and which trailing control shows. Click listeners set on the row go to its trailing button.
 * Either bindSwitch overload loads a stored "1" or "0" into the switch, reports that state once,
 * and then writes back only the changes the user makes by touch.
 */
package `in`.belriren.d

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import `in`.belriren.d.component.DApplication

class DSettingsItemView : ConstraintLayout {
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        DLog.trace()
        // Inflating with this view as the root puts the layout's children straight into it, and
        // every later findViewById relies on that.
        View.inflate(this.context, R.layout.app_snippet_settings_item, this)
        // Without attributes, the row keeps the layout's own title, icon and control visibility.
        if(attrs != null) {
            val typedArray: TypedArray? = context?.obtainStyledAttributes(attrs, R.styleable.DSettingsItemView, 0, 0)
            if(typedArray != null) {
                findViewById<TextView>(R.id.app_snippet_settings_item_title).apply {
                    // A missing dTitle or dImage falls back to the unknown string or the global
                    // icon.
                    this.text = resources.getText(typedArray.getResourceId(R.styleable.DSettingsItemView_dTitle, R.string.unknown))
                }
                findViewById<ImageView>(R.id.app_snippet_settings_item_icon).apply {
                    this.setImageResource(typedArray.getResourceId(R.styleable.DSettingsItemView_dImage, R.drawable.ic_global_24))
                }
                // A dType of 0 hides both controls, 1 shows only the button and 2 shows only the
                // switch; any other value leaves the layout's visibility as it is.
                when(typedArray.getInteger(R.styleable.DSettingsItemView_dType, 0)) {
                    0 -> {
                        findViewById<ImageButton>(R.id.app_snippet_settings_item_btn).apply {
                            this.visibility = View.GONE
                        }
                        findViewById<Switch>(R.id.app_snippet_settings_item_switch).apply {
                            this.visibility = View.GONE
                        }
                    }
                    1 -> {
                        findViewById<ImageButton>(R.id.app_snippet_settings_item_btn).apply {
                            this.visibility = View.VISIBLE
                        }
                        findViewById<Switch>(R.id.app_snippet_settings_item_switch).apply {
                            this.visibility = View.GONE
                        }
                    }
                    2 -> {
                        findViewById<ImageButton>(R.id.app_snippet_settings_item_btn).apply {
                            this.visibility = View.GONE
                        }
                        findViewById<Switch>(R.id.app_snippet_settings_item_switch).apply {
                            this.visibility = View.VISIBLE
                        }
                    }
                }
            }
            // The typed array is recycled after all the reads, so it must not be used past this
            // point.
            typedArray?.recycle()
        }
    }

    /**
     * Only the trailing button gets the listener; this call sets none on the row itself.
     */
    override fun setOnClickListener(btnClick: OnClickListener?) {
        findViewById<ImageButton>(R.id.app_snippet_settings_item_btn).apply {
            this.setOnClickListener(btnClick)
        }
    }

    fun bindSwitch(gk: DGK, cb: ((Boolean) -> Unit)? = null) {
        findViewById<Switch>(R.id.app_snippet_settings_item_switch).apply {
            // Only the exact string "1" checks the switch; a missing key, read as "", leaves it
            // unchecked.
            this.isChecked = DApplication.mDAppConfig.getGKString(gk, "") == 1.toString()
        }
        // The callback fires once right away with the loaded state, so the caller can sync before
        // any toggle.
        cb?.invoke(this.findViewById<Switch>(R.id.app_snippet_settings_item_switch).isChecked)
        this.findViewById<Switch>(R.id.app_snippet_settings_item_switch).apply {
            this.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    // The pressed check limits saving and callbacks to touches; setting isChecked
                    // in code does not persist anything.
                    if (this@apply.isPressed) {
                        DApplication.mDAppConfig.setGkString(
                            this@DSettingsItemView.context,
                            gk,
                            if (isChecked) "1" else "0"
                        )
                        cb?.invoke(isChecked)
                    }
                }

            })
        }
    }

    fun bindSwitch(context: Context, prefKey: String, cb: ((Boolean) -> Unit)? = null) {
        findViewById<Switch>(R.id.app_snippet_settings_item_switch).apply {
            // Here a missing preference defaults to "0", so the switch starts unchecked.
            this.isChecked = DPreferences.getString(context, prefKey, "0") == "1"
        }
        cb?.invoke(this.findViewById<Switch>(R.id.app_snippet_settings_item_switch).isChecked)
        this.findViewById<Switch>(R.id.app_snippet_settings_item_switch).apply {
            this.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    if (this@apply.isPressed) {
                        DPreferences.setString(context, prefKey, if(isChecked) "1" else "0")
                        cb?.invoke(isChecked)
                    }
                }

            })
        }
    }

    fun setSubtitle(string: String) {
        findViewById<TextView>(R.id.app_snippet_settings_item_title).apply {
            // Writes into the title view, replacing the text set from dTitle.
            this.text = string
        }
    }
}
