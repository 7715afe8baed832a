/*
 * Shows the version update notice either as a dialog, through the companion object, or as an
 * inflated pane. Both forms display DUtils.versionCode and call onNext when the user moves on.
 * shouldShow makes its decision through DPreferences under the key D_VERSION_UPDATE.
 */
package `in`.belriren.d

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import `in`.belriren.d.views.DAppPaneView
import `in`.belriren.d.views.DDialog

class DWhatsNew: DAppPaneView {

    companion object {
        fun shouldShow(context: Context): Boolean {
            return DPreferences.shouldPassOnlyOneTimePerVersion(context, "D_VERSION_UPDATE")
        }

        fun showWhatsNew(context: FragmentActivity, onNext: (() -> Unit)? = null) {
            // The dialog window gets a transparent background and no title bar; the Next button
            // dismisses the dialog and then runs onNext, and the dialog's onClose also runs
            // onNext.
            DDialog.showCustomDialog(context, "FTUX", R.layout.app_snippet_version_update,
                render = { _parentView, _dialog ->
                    _dialog.getWindow()?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                    _dialog.getWindow()?.requestFeature(Window.FEATURE_NO_TITLE)
                    _parentView.findViewById<TextView>(R.id.app_snippet_version_update_code).text = DUtils.versionCode(context)
                    _parentView.findViewById<Button>(R.id.app_snippet_version_update_next).setOnClickListener {
                        _dialog.dismiss()
                        onNext?.let {
                            it()
                        }
                    }
                },
                onClose = {
                    onNext?.let {
                        it()
                    }
                })
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.app_snippet_version_update, this)
        findViewById<TextView>(R.id.app_snippet_version_update_code).text = DUtils.versionCode(context)
        findViewById<Button>(R.id.app_snippet_version_update_next).setOnClickListener {
            // The pane writes false under DVERSION_UPDATE_ plus the version code, for example
            // DVERSION_UPDATE_12 for code 12, before handing control to onNext.
            DPreferences.getSharedPreferences(context).edit().putBoolean("DVERSION_UPDATE_" + DUtils.versionCode(context), false).apply()
            onNext?.let {
                it()
            }
        }
    }

    override fun handleIntentTarget(targetId: String) {
        //DO Nothing
    }

    override fun onViewAboutToShow(firstTime: Boolean, onBackPressed: Boolean, anyArgs: Any?) {}

    override fun onViewAboutToHide() {}

    /**
     * Set by the host before the button is pressed; while null, the button only records the
     * preference.
     */
    var onNext: (() -> Unit)? = null
}
