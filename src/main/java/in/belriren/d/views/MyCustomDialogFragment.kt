/*
 * A DialogFragment that inflates a given layout and hands the view and dialog to a render
 * callback. newInstance puts the layout, full-screen, dismiss and animation settings in the
 * arguments bundle, which onCreate reads back into the fields. render and onClose are set directly
 * on the instance instead. show replaces any fragment with the same tag. onDestroy runs onClose,
 * drops both callbacks and notifies the root view if it is a DLifeCycleObserver. A shared
 * DCountMatcher is tracked in onCreate and untracked in onDestroy.
 */
package `in`.belriren.d.views

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import `in`.belriren.d.DLog
import `in`.belriren.d.DTelemetry
import `in`.belriren.d.lifecyle.DLifeCycleObserver
import `in`.belriren.d.utilities.DCountMatcher

/*
* Simple class to generate a Dialog Fragment
* */
class MyCustomDialogFragment : DialogFragment() {
    /**
     * Read from the arguments in onCreate; it is 0 when no arguments were given.
     */
    var layoutId: Int = 0
    var isFullScreen: Boolean = false
    /**
     * Stays null until onCreate, which sets it to the bundled value; the bundled value is 0 when
     * no style was given.
     */
    var dialogAnimationStyle: Int? = null
    var disableLightDismiss = false
    /**
     * This and onClose are kept only on the instance, not in the bundle, so a fragment the system
     * re-creates from its arguments has both set to null.
     */
    var render: ((view: View, dialog: Dialog) -> Unit)? = null
    var onClose: (() -> Unit)? = null
    private var rootView: View? = null

    object STATIC {
        fun newInstance(
            layoutId: Int,
            render: ((view: View, dialog: Dialog) -> Unit)? = null,
            isFullScreen: Boolean = false,
            disableLightDismiss: Boolean,
            dialogAnimationStyle: Int? = 0,
            onClose: (() -> Unit)? = null,
        ): DialogFragment {
            val newFragment = MyCustomDialogFragment()
            val bundle = Bundle()
            bundle.putInt("layoutId", layoutId)
            bundle.putBoolean("isFullScreen", isFullScreen)
            bundle.putBoolean("disableLightDismiss", disableLightDismiss)
            // A null style is stored as 0.
            bundle.putInt("dialogAnimationStyle", dialogAnimationStyle ?: 0)
            newFragment.arguments = bundle
            newFragment.render = render
            newFragment.onClose = onClose
            return newFragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs once the dialog exists and uses the value set in onCreate.
        dialogAnimationStyle?.let {
            dialog?.window?.attributes?.windowAnimations = it
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        DLog.trace()
        try {
            /**
             * Guarded because showing the fragment can throw java.lang.IllegalStateException.
             */
            val ft = manager.beginTransaction()
            // The earlier fragment with the same tag is removed in the same transaction, so only
            // one dialog per tag stays added.
            val prev = manager.findFragmentByTag(tag)
            if (prev != null) {
                ft.remove(prev)
            }
            ft.add(this, tag)
            // This commit does not throw when the activity state is already saved; any
            // IllegalStateException that is still thrown is reported to DTelemetry instead of
            // crashing.
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            DTelemetry.exception(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        DLog.trace()
        // Paired with tracker.untrack at the end of onDestroy.
        tracker.track()
        super.onCreate(savedInstanceState)
        this.layoutId = arguments?.getInt("layoutId") ?: 0
        this.isFullScreen = arguments?.getBoolean("isFullScreen") ?: false
        this.disableLightDismiss = arguments?.getBoolean("disableLightDismiss") ?: false
        this.dialogAnimationStyle = arguments?.getInt("dialogAnimationStyle") ?: 0
        // Full screen uses STYLE_NO_FRAME with a Holo light theme; otherwise the default dialog
        // style is kept.
        if (isFullScreen == true) {
            this.setStyle(
                DialogFragment.STYLE_NO_FRAME,
                android.R.style.Theme_Holo_Light
            )
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        DLog.trace()
        val view = inflater.inflate(this.layoutId, container, true)
        // With this flag set, the dialog cannot be dismissed with back or by touching outside it.
        if (disableLightDismiss) {
            this.dialog?.setCancelable(false)
            this.dialog?.setCanceledOnTouchOutside(false)
        }
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE);
        // render is called on each view creation with the inflated view; requireDialog throws if
        // there is no dialog.
        render?.let { it(view, requireDialog()) }
        rootView = view
        return view
    }

    override fun onDestroy() {
        DLog.trace()
        // onClose runs on every destroy, and both callbacks are then cleared so the fragment stops
        // holding the caller's lambdas.
        onClose?.let { it() }
        onClose = null
        render = null
        super.onDestroy()
        (rootView as? DLifeCycleObserver)?.onDestroy()
        tracker.untrack()
    }

    companion object { // Shared by all instances to track create and destroy calls.
        val tracker = DCountMatcher()
    }
}
