/*
 * Shows a bottom-sheet dialog fragment built from a layout id, with an optional render callback
 * that fills the inflated view. Callers use the companion show helpers, which set layoutId,
 * render, expand state and close callback on a new instance. onCreateDialog inflates the layout,
 * runs render, sets it as content and keeps the BottomSheetBehavior of its parent. onStart then
 * applies the requested expand state to it. onDestroy runs the close callback.
 */
package `in`.belriren.d.views

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import `in`.belriren.d.DLog
import `in`.belriren.d.DTelemetry
import `in`.belriren.d.R
import java.lang.ref.WeakReference

class DBottomSheet : BottomSheetDialogFragment() {
    var layoutId =0
    var render:((View, Dialog)-> Unit)? = null
    var onCLose:(() -> Unit)? = null
    override fun getTheme(): Int = R.style.BottomSheetDialogTheme
    override fun onCreate(savedInstanceState: Bundle?) {
        DLog.trace()
        super.onCreate(savedInstanceState)
        // A sheet the system restores after recreation has lost its layout and callbacks, so it
        // is closed instead of shown.
        if (layoutId == 0) {
            showsDialog = false
            dismiss()
        }
    }

    /**
     * Adds the fragment through its own transaction so an IllegalStateException from the commit is
     * logged and reported instead of crashing; the sheet is then not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commit()
        } catch (e: IllegalStateException) {
            DLog.ex(e)
            DTelemetry.exception(e)
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        // inflate the layout
        val view = View.inflate(context, layoutId, null)
        // Render runs before setContentView, so it binds views on the detached layout.
        render?.invoke(view, dialog)

        // build layout and show dialog
        dialog.setContentView(view)

        // get the BottomSheetBehavior from the view's parent
        mBehavior = BottomSheetBehavior.from(view.parent as View)
        // The behavior was taken from the view's parent, which exists only after setContentView.
        return dialog
    }

    // expand state applied through BottomSheetBehavior on start
    var mBehavior: BottomSheetBehavior<View>? = null
    /**
     * Half-expanded unless the caller passes another BottomSheetBehavior state.
     */
    var mExpandState = BottomSheetBehavior.STATE_HALF_EXPANDED
    override fun onStart() {
        super.onStart()
        // Reapplied on every start, so the sheet returns to this state each time it becomes
        // visible.
        mBehavior?.state = mExpandState
    }

    companion object {
        /**
         * Does nothing when the activity reference has already been cleared.
         */
        fun show(contextRef: WeakReference<FragmentActivity>, layoutId: Int, render:((View, Dialog)-> Unit)?=null, onClose:()->Unit, expandState:Int = BottomSheetBehavior.STATE_HALF_EXPANDED) {
            contextRef.get()?.let {
                val fragment = DBottomSheet()
                fragment.layoutId = layoutId
                fragment.mExpandState = expandState
                fragment.render = render
                fragment.show(it.supportFragmentManager, "BTN_SHEET")
                fragment.onCLose = onClose
            }
        }

        /**
         * Fills the title, subtitle and image of the sample layout and shows it half-expanded.
         */
        fun showSampleBottomSheet(context: FragmentActivity, title: String, subtitle:String, @DrawableRes imgRes:Int, onClose: () -> Unit) {
            show(WeakReference(context),R.layout.bottom_sheet_sample, { view: View, dialog: Dialog ->
                view.findViewById<TextView>(R.id.title).text = title
                view.findViewById<TextView>(R.id.subtitle).text = subtitle
                view.findViewById<ImageView>(R.id.img).setImageResource(imgRes)
            }, onClose = onClose)
        }
    }

    override fun onDestroy() {
        DLog.trace()
        // Runs however the sheet was destroyed; on a restored instance it is null, so nothing is
        // called.
        onCLose?.invoke()
        super.onDestroy()
    }
}
