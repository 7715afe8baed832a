/*
 * Builds and shows the app's alert dialogs, toasts, bottom sheets and layout-based dialogs from
 * one stateless object. Each method takes an activity, mostly through a WeakReference, plus
 * callbacks to run on the user's choice. Most methods return silently when the reference has been
 * cleared, and most show dialogs only while the activity is not finishing. Alert-style dialogs use
 * AlertDialog, while layout-based dialogs go through showCustomDialog, which first dismisses any
 * DialogFragment already registered under the same tag. The bug-report and rating flows check the
 * form input, append the session id and device info, post it with DNetwork, and show the reply as
 * a toast on the UI thread.
 */
package `in`.belriren.d.views

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.google.android.material.bottomsheet.BottomSheetDialog

import `in`.belriren.d.DCONST
import `in`.belriren.d.DExternalIntent
import `in`.belriren.d.DGK
import `in`.belriren.d.DLog
import `in`.belriren.d.DNetwork
import `in`.belriren.d.DThread
import `in`.belriren.d.DTelemetry
import `in`.belriren.d.DUtils
import `in`.belriren.d.DWebView
import `in`.belriren.d.R
import `in`.belriren.d.getStringSafe
import `in`.belriren.d.component.DApplication
import `in`.belriren.d.component.DNavActivity

import java.lang.ref.WeakReference

import org.json.JSONObject

/**
 * Holds no fields; every dialog keeps what it needs in captured locals, so calls do not depend on
 * each other or on their order.
 */
object DDialog {

    /**
     * In showPreBuildDialog this picks both the title and subtitle strings and the action run on
     * OK, and each value is handled in both when blocks there.
     */
    enum class PreBuildDialogType {
        DEVLOPER_CONNECT,
        SHARE_FRIENDS,
    }

    /**
     * Takes the activity directly and wraps it itself, so the Int overload of showDialog is
     * chosen; pressing OK finishes the same activity.
     */
    fun showConnectInternet(context: Activity) {
        showDialog(
            WeakReference(context),
            R.string.nointernet,
            R.string.nointernet_subtitle
        ) {
            context.finish();
        }
    }

    /**
     * Shows a single-choice list with the first item preselected. cbChange fires on every tap, and
     * cbDone fires only from Done, with the last tapped index. With autoDismiss the dialog closes
     * on the first tap, and cbDone is never called because Done is never pressed. Cancel closes it
     * without any callback.
     */
    fun showRadioItemList(
        contextRef: WeakReference<Activity>,
        list: List<String>, title: String = "Choose item",
        cbChange: ((which: Int) -> Unit)? = null,
        cbDone: ((which: Int) -> Unit)? = null, autoDismiss: Boolean = false
    ) {
        var context: Activity = contextRef.get() ?: return
        val alertDialog = AlertDialog.Builder(context)
        // Starts at 0 to match the preselected index given to setSingleChoiceItems, so pressing
        // Done without tapping reports 0; tapping items 2 and then 1 before Done reports 1.
        var mWhich = 0
        alertDialog.setTitle(title)
        val options = list.toTypedArray()

        alertDialog.setSingleChoiceItems(options, 0) { dialog, which ->
            mWhich = which
            cbChange?.invoke(which)
            if (autoDismiss) dialog.dismiss()
        }
        // Reports mWhich rather than this lambda's which, because for a button click which is the
        // button constant, not a list index.
        alertDialog.setPositiveButton("Done") { dialog, which ->
            DLog.trace("-->" + mWhich)
            dialog.dismiss()
            cbDone?.invoke(mWhich)
        }
        alertDialog.setNegativeButton("Cancel") { dialog, which ->
            dialog.dismiss()
        }
        val alert = alertDialog.create()
        // Shown only while the activity is not finishing, so no window is added to an activity
        // that is going away; most show calls in this object use the same guard.
        if (!context.isFinishing)
            alert.show()
    }

    /**
     * Shows a multi-choice list whose initial ticks come from checkedItems, index for index with
     * list. Each toggle is reported through cbChange as it happens, and Done only calls cbDone
     * without arguments, so the chosen set is known only from the toggles. There is no Cancel
     * button.
     */
    fun showCheckBoxList(
        contextRef: WeakReference<Activity>,
        list: List<String>, checkedItems: BooleanArray,
        cbChange: ((which: Int, bool: Boolean) -> Unit)? = null,
        cbDone: (() -> Unit)? = null
    ) {
        DLog.trace()
        var context: Activity = contextRef.get() ?: return
        // A length mismatch is only logged, and the dialog is still built and shown.
        if (list.size !== checkedItems.size) {
            DLog.d("Size mistach in showCheckBoxList")
        }
        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setTitle("Choose multiple items")
        val options = list.toTypedArray()
        alertDialog.setMultiChoiceItems(options, checkedItems) { dialog, which, isChecked ->
            cbChange?.invoke(which, isChecked)
        }
        // cbDone runs before the dismiss here, the reverse of the order in showRadioItemList.
        alertDialog.setPositiveButton("Done") { dialog, which ->
            cbDone?.invoke()
            dialog.dismiss()
        }
        val alert = alertDialog.create()
        if (!context.isFinishing)
            alert.show()
    }

    /**
     * Inflates layoutId with no parent and sets it as the sheet's content. It then lets render
     * bind views and listeners before showing the sheet, and render also gets the dialog so its
     * handlers can dismiss it. render runs before the finishing check, so it runs even when the
     * sheet ends up not shown.
     */
    fun openBottomSheetDialog(
        lf: LayoutInflater,
        contextRef: WeakReference<Activity>,
        layoutId: Int,
        render: ((View, Dialog) -> Unit)?
    ) {
        val context = contextRef.get() ?: return
        val view = lf.inflate(layoutId, null)
        val bottomSheetDialog = BottomSheetDialog(context)
        bottomSheetDialog.setContentView(view)
        render?.invoke(view, bottomSheetDialog)
        if (!context.isFinishing)
            bottomSheetDialog.show()
    }

    /**
     * Resolves the string resource against the activity and shows it with Toast.LENGTH_LONG; it
     * does nothing once the activity has been collected.
     */
    fun showToast(contextRef: WeakReference<Activity>, msg: Int) {
        var context = contextRef.get() ?: return
        Toast.makeText(context, context.resources.getString(msg), Toast.LENGTH_LONG).show()
    }

    fun showToast(contextRef: WeakReference<Activity>, msg: String) {
        var context = contextRef.get() ?: return
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Fills the dialog_text_view layout through showCustomDialog under the tag DIALOG_TEXT_VIEW,
     * so opening it again replaces the earlier one. The details go into an EditText and the close
     * button dismisses. The ?. lookups skip any of these views the layout does not contain.
     */
    fun showDialogTextView(contextRef: WeakReference<FragmentActivity>, title: String, details: String) {
        var context = contextRef.get() ?: return
        showCustomDialog(context, "DIALOG_TEXT_VIEW",R.layout.dialog_text_view, { view, dialog ->
            view.findViewById<TextView>(R.id.dialog_title)?.text = title
            view.findViewById<EditText>(R.id.dialog_details)?.setText(details);
            view.findViewById<ImageButton>(R.id.dialog_close)?.setOnClickListener(View.OnClickListener { View -> dialog.dismiss() })
        })
    }

    /**
     * String variant: the title and the message are each set only when non-null, and the single OK
     * button sits in the neutral slot. The dialog is dismissed before cb runs, so cb can open
     * another dialog without the two overlapping.
     */
    fun showDialog(
        contextRef: WeakReference<Activity>,
        title: String? = null,
        msg: String? = null,
        cb: (() -> Unit)? = null
    ) {
        var context = contextRef.get() ?: return
        // create() returns the dialog before it is shown, so buttons are attached with setButton
        // on the dialog rather than on the builder.
        var alertDialog = AlertDialog.Builder(context).create()
        title?.let {
            alertDialog.setTitle(title)
        }
        msg?.let {
            alertDialog.setMessage(msg)
        }
        alertDialog.setButton(
            AlertDialog.BUTTON_NEUTRAL,
            "OK",
            DialogInterface.OnClickListener { dialog, which ->
                alertDialog.dismiss()
                cb?.let { cb() }
            })
        if (!context.isFinishing)
            alertDialog.show()
    }

    /**
     * Resource-id variant of showDialog: setTitle(Int) resolves the title id, and getString
     * resolves the message id. Unlike the String overload, OK here is the positive button.
     */
    fun showDialog(
        contextRef: WeakReference<Activity>,
        title: Int? = null,
        msg: Int? = null,
        cb: (() -> Unit)? = null
    ) {
        var context = contextRef.get() ?: return
        var alertDialog = AlertDialog.Builder(context).create()
        title?.let {
            alertDialog.setTitle(title)
        }
        msg?.let {
            alertDialog.setMessage(context.resources.getString(msg))
        }
        alertDialog.setButton(
            AlertDialog.BUTTON_POSITIVE,
            "OK",
            DialogInterface.OnClickListener { dialog, which ->
                alertDialog.dismiss()
                cb?.let { cb() }
            })
        if (!context.isFinishing)
            alertDialog.show()
    }

    /**
     * OK and Cancel each dismiss first and then call their own callback, and either callback may
     * be null.
     */
    fun showDialogOkCancel(
        contextRef: WeakReference<Activity>,
        title: String,
        msg: String? = null,
        cbCancel: (() -> Unit)? = null,
        cbOk: (() -> Unit)? = null
    ) {
        var context = contextRef.get() ?: return
        var alertDialog = AlertDialog.Builder(context).create()
        alertDialog.setTitle(title)
        alertDialog.setMessage(msg)
        alertDialog.setButton(
            AlertDialog.BUTTON_POSITIVE,
            "OK",
            DialogInterface.OnClickListener { dialog, which ->
                alertDialog.dismiss()
                cbOk?.let { cbOk() }
            })
        alertDialog.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            "Cancel",
            DialogInterface.OnClickListener { dialog, which ->
                alertDialog.dismiss()
                cbCancel?.let { cbCancel() }
            })
        if (!context.isFinishing)
            alertDialog.show()
    }

    /**
     * Adds an EditText as the dialog's view and passes its text to cbOk as a String, which may be
     * empty. The button labels fall back to R.string.ok and R.string.cancel when no resource id is
     * given.
     */
    fun showPromptDialogOkCancel(
        contextRef: WeakReference<Activity>,
        title: Int, msg: Int? = null,
        cancelBtnString: Int? = null, okBtnString: Int? = null,
        cbCancel: (() -> Unit)? = null,
        cbOk: ((input: String) -> Unit)? = null
    ) {
        var context = contextRef.get() ?: return
        var alertDialog = AlertDialog.Builder(context).create()
        alertDialog.setTitle(title)
        val input = EditText(context)
        alertDialog.setView(input);
        msg?.let { alertDialog.setMessage(context.resources.getString(msg)) }
        alertDialog.setButton(
            AlertDialog.BUTTON_POSITIVE,
            context.resources.getString(okBtnString ?: R.string.ok),
            DialogInterface.OnClickListener { dialog, which ->
                alertDialog.dismiss()
                cbOk?.let { cbOk(input.text.toString()) }
            })
        alertDialog.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            context.resources.getString(cancelBtnString ?: R.string.cancel),
            DialogInterface.OnClickListener { dialog, which ->
                alertDialog.dismiss()
                cbCancel?.let { cbCancel() }
            })
        if (!context.isFinishing)
            alertDialog.show()
    }

    /**
     * Logs a telemetry hit and then shows the report form through showCustomDialog under the tag
     * BUG_REPORT, with the given titles offered in a spinner.
     */
    fun showReportBugDialog(contextRef: WeakReference<Activity>, titles: ArrayList<String>) {
        var context = contextRef.get() ?: return
        DTelemetry.hitTracker(DCONST.TELEMETRY_DIALOG_REPORT.name)
        // Placeholder that becomes the first spinner entry; the submit handler compares against it
        // to detect that no real title was picked.
        val pleaseSelect = "Please choose right item:"
        val URL = "https://tickets.example/api/utils/ticket"

        // The activity must be a DNavActivity; otherwise this cast throws ClassCastException
        // before any dialog appears.
        var navActivity = context as DNavActivity
        // render clears the window background, turns off back-button and outside-touch cancelling
        // so the form closes only through its own buttons, and puts pleaseSelect at index 0 of
        // titles so it is selected first.
        showCustomDialog(navActivity, "BUG_REPORT", R.layout.dialog_report_bug,
            render = { view, dialog ->
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                titles.add(0, pleaseSelect)
                val adapter = ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_item, titles )
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                val spinner = view.findViewById<View>(R.id.dialog_report_bug_title) as Spinner
                spinner.setAdapter(adapter)

                view.findViewById<ImageButton>(R.id.dialog_report_bug_close).setOnClickListener(View.OnClickListener { View -> dialog.dismiss() })
                view.findViewById<Button>(R.id.dialog_report_bug_submit).setOnClickListener(View.OnClickListener { View ->
                    var selectedItem = spinner.selectedItem.toString()
                    var body = view.findViewById<TextView>(R.id.dialog_report_bug_body).text
                    // Blocks submission while the placeholder is still selected or the description
                    // is shorter than 10 characters. A 9-character body shows a toast and leaves
                    // the form open, while 10 characters pass.
                    if (selectedItem == pleaseSelect || body == null || body.length < 10) {
                        showToast(contextRef, "Please must enter title and description in details");
                        return@OnClickListener
                    }
                    // The posted description is the typed body, then a separator line, then the
                    // telemetry session id and the device info.
                    var description = "$body\n=========================\nSession Id:" +
                            DTelemetry.session + "\n\nDeviceInfo:" + DUtils.getDeviceInfo(context)
                    // Sent with the label bug, the app's package name and the chosen spinner text
                    // as the title.
                    val params = hashMapOf(
                        "app" to DApplication.appContext.packageName,
                        "title" to selectedItem, "desc" to description,
                        "label" to "bug"
                    )
                    // Both reply paths post their toast through DThread.runOnUiThread. A
                    // successful reply shows its msg field, falling back to Some Error.
                    DNetwork.post(URL, params, object : DNetwork.Callback {
                        override fun onSuccess(obj: JSONObject) {
                            DThread.runOnUiThread {
                                showToast(contextRef, obj.getStringSafe("msg", "Some Error"))
                            }
                        }

                        override fun onError(msg: String) {
                            DThread.runOnUiThread {
                                showToast(contextRef, msg)
                            }
                        }

                        override fun onBeforeSend() {
                        }

                        override fun onComplete() {
                        }
                    })
                    // The form closes right after the post starts, without waiting for the reply.
                    // The reply arrives later as a toast through contextRef, which shows nothing
                    // if the activity is gone by then.
                    dialog.dismiss()
                })
            })
    }

    /**
     * Logs a telemetry hit, then reads GK_RATE_DIALOG_STATEGY from the app config with a default
     * of 1 to choose which rating flow runs.
     */
    fun showRatingDialog(
        contextRef: WeakReference<Activity>,
        cbOk: (() -> Unit)? = null, cbCancel: (() -> Unit)? = null
    ) {
        var context = contextRef.get() ?: return
        DTelemetry.hitTracker(DCONST.TELEMETRY_DIALOG_RATING.name)
        val URL = "https://tickets.example/api/utils/ticket"
        val strategy = DApplication.mDAppConfig.getGKInt(DGK.GK_RATE_DIALOG_STATEGY, 1)
        // 0 calls DExternalIntent.navigatePlayStore and then cbOk, 1 shows an OK/Cancel prompt, 2
        // shows the custom rating form, and 4 only calls cbOk. Any other value, such as 3, shows
        // nothing and calls neither callback.
        when (strategy) {
            0 -> {
                //Open play store directly
                DExternalIntent.navigatePlayStore(context)
                cbOk?.invoke()
            }
            1 -> {
                //Open OK/Cancel dialog
                val titleDialog = context.resources.getString(R.string.rate_five_star)
                // cbCancel is passed through unchanged, and the OK path calls navigatePlayStore
                // before cbOk.
                showDialogOkCancel(contextRef, titleDialog,
                    context.resources.getString(R.string.rate_five_star_sub),
                    cbCancel, {
                        DExternalIntent.navigatePlayStore(context)
                        cbOk?.invoke()
                    })
            }
            // Needs the same DNavActivity cast as the bug report. The form cannot be cancelled by
            // back or an outside touch, and it starts at zero stars with the feedback section
            // hidden.
            2 -> {
                //Custom Dialog
                var navActivity = context as DNavActivity
                showCustomDialog(navActivity, "DIALOG_RATING", R.layout.dialog_rating,
                    {view,dialog->
                        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
                        dialog.setCancelable(false)
                        dialog.setCanceledOnTouchOutside(false)

                        var ratingBar = view.findViewById<RatingBar>(R.id.dialog_rating_bar)
                        ratingBar.rating = 0f
                        view.findViewById<View>(R.id.dialog_rating_feedback).visibility = View.GONE
                        // The fromUser check ignores programmatic changes. A user rating of 4 or
                        // more, such as 4.0 or 4.5, calls navigatePlayStore, dismisses and calls
                        // cbOk. A rating of 3.5 or less reveals the feedback section, and the
                        // dialog stays open.
                        view.findViewById<RatingBar>(R.id.dialog_rating_bar).setOnRatingBarChangeListener(object : RatingBar.OnRatingBarChangeListener {
                            override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
                                if (fromUser) {
                                    if (ratingBar!!.rating >= 4) {
                                        DExternalIntent.navigatePlayStore(context)
                                        dialog.dismiss()
                                        cbOk?.invoke()
                                    } else {
                                        view.findViewById<View>(R.id.dialog_rating_feedback).visibility = View.VISIBLE
                                    }
                                }
                            }
                        })
                        // The close button only dismisses and calls neither callback, whereas
                        // Later also calls cbCancel.
                        view.findViewById<ImageButton>(R.id.dialog_rating_close).setOnClickListener(View.OnClickListener { View -> dialog.dismiss() })
                        view.findViewById<TextView>(R.id.dialog_rating_later).setOnClickListener(View.OnClickListener { View ->
                            dialog.dismiss()
                            cbCancel?.invoke()
                        })
                        view.findViewById<Button>(R.id.dialog_rating_submit).setOnClickListener(View.OnClickListener { View ->

                            var body = view.findViewById<TextView>(R.id.dialog_rating_body).text
                            var contect = view.findViewById<EditText>(R.id.dialog_rating_phone).text
                            // The contact is checked before the body: it needs at least 8
                            // characters, so a 7-digit number is rejected, and then the body needs
                            // at least 10. Each failure shows a toast and keeps the form open.
                            if (contect == null || contect.length < 8) {
                                showToast(contextRef, "Please enter valid email/phone"); return@OnClickListener
                            }
                            if (body == null || body.length < 10) {
                                showToast(contextRef, "Please write some details."); return@OnClickListener
                            }
                            var description = "$body\n=========================\nSession Id:" +
                                    DTelemetry.session + "\n\nDeviceInfo:" + DUtils.getDeviceInfo(context)
                            var rateBar = view.findViewById<RatingBar>(R.id.dialog_rating_bar)
                            // The title carries the current star value in brackets, for example
                            // [2.5] Reported from Rating Dialog, and the contact text goes in its
                            // own field.
                            val params = hashMapOf(
                                "app" to DApplication.appContext.packageName,
                                "title" to "["+rateBar.rating+"] Reported from Rating Dialog", "desc" to description,
                                "contact" to contect, "label" to "bug"
                            )
                            DNetwork.post(URL, params, object : DNetwork.Callback {
                                override fun onSuccess(obj: JSONObject) {
                                    DThread.runOnUiThread {
                                        showToast(contextRef, obj.getStringSafe("msg", "Some Error"))
                                    }
                                }

                                override fun onError(msg: String) {
                                    DThread.runOnUiThread {
                                        showToast(contextRef, msg)
                                    }
                                }

                                override fun onBeforeSend() {
                                }

                                // Unlike the bug report, this form stays open until DNetwork calls
                                // onComplete. It then dismisses and calls cbCancel, so a submitted
                                // low rating ends with the same callback as Later.
                                override fun onComplete() {
                                    dialog.dismiss()
                                    cbCancel?.invoke()
                                }
                            })
                        })
            })
            }
            // Skips all UI and reports success straight away.
            4 -> {
                //Direct ok call 
                cbOk?.invoke()
            }
        }
    }

    /**
     * Logs a telemetry hit for the chosen type and reuses showPromptDialogOkCancel with that
     * type's title and subtitle ids. On OK it calls DExternalIntent.shareApp, or
     * DExternalIntent.sendMail with R.string.mail_devloper_connect.
     */
    fun showPreBuildDialog(
        preBuildDialogType: PreBuildDialogType,
        contextRef: WeakReference<Activity>
    ) {
        // Read once here and captured by the OK handler, so the action is skipped only when the
        // reference was already cleared at this point.
        var context = contextRef.get()
        var title: Int = 0
        var subtitle: Int = 0
        when (preBuildDialogType) {
            PreBuildDialogType.SHARE_FRIENDS -> {
                title = R.string.share_friends_title
                subtitle = R.string.share_friends_subtitle
                DTelemetry.hitTracker(DCONST.TELEMETRY_DIALOG_SHARE.name)
            }
            PreBuildDialogType.DEVLOPER_CONNECT -> {
                title = R.string.dev_connect_title
                subtitle = R.string.dev_connect_subtitle
                DTelemetry.hitTracker(DCONST.TELEMETRY_DIALOG_MAIL.name)
            }
        }

        showPromptDialogOkCancel(contextRef, title, subtitle, cbOk = {
            context?.let {
                when (preBuildDialogType) {
                    PreBuildDialogType.SHARE_FRIENDS -> {
                        DExternalIntent.shareApp(context)
                    }
                    PreBuildDialogType.DEVLOPER_CONNECT -> {
                        DExternalIntent.sendMail(context, R.string.mail_devloper_connect)
                    }
                }
            }
        })
    }

    /**
     * Stacks two EditTexts with the hints Key and Value in a vertical LinearLayout padded by 20
     * pixels on each side. OK passes both texts to cbOk in that order, and either may be empty.
     */
    fun showTwoInputDialogOkCancel(
        contextRef: WeakReference<Activity>,
        title: String, msg: String? = null,
        cbCancel: (() -> Unit)? = null,
        cbOk: ((first: String, second: String) -> Unit)? = null
    ) {
        var context = contextRef.get() ?: return
        var alertDialog = AlertDialog.Builder(context).create()
        alertDialog.setTitle(title)

        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL;
        layout.setPadding(20, 20, 20, 20);
        val titleBox = EditText(context)
        titleBox.hint = "Key";
        layout.addView(titleBox);
        val descriptionBox = EditText(context)
        descriptionBox.hint = "Value";
        layout.addView(descriptionBox);
        alertDialog.setView(layout);

        alertDialog.setMessage(msg)
        alertDialog.setButton(
            AlertDialog.BUTTON_POSITIVE,
            "OK",
            DialogInterface.OnClickListener { dialog, which ->
                alertDialog.dismiss()
                cbOk?.let { cbOk(titleBox.text.toString(), descriptionBox.text.toString()) }
            })
        alertDialog.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            "Cancel",
            DialogInterface.OnClickListener { dialog, which ->
                alertDialog.dismiss()
                cbCancel?.let { cbCancel() }
            })
        if (!context.isFinishing)
            alertDialog.show()
    }

    /**
     * A DialogFragment already registered under tag is dismissed with dismissAllowingStateLoss; a
     * fragment of another type under the tag is left alone. A new MyCustomDialogFragment built
     * from the remaining options is then shown under the same tag. There is no isFinishing check
     * here, unlike the AlertDialog helpers.
     */
    fun showCustomDialog(context: FragmentActivity, tag: String, layoutId: Int, render: ((View, Dialog) -> Unit)? = null,isFullScreen:Boolean = false,disableLightDismiss:Boolean = false,
                         ignoreDuplicateDialog:Boolean = true, dialogAnimationStyle:Int?=0, onClose: (() -> Unit)? = null) {
        var previousDiaLog = context.supportFragmentManager?.findFragmentByTag(tag) ;
        if(previousDiaLog != null){
            DLog.d("Deleting older fragment as duplicate")
            if(previousDiaLog is DialogFragment) previousDiaLog.dismissAllowingStateLoss()
        }
        MyCustomDialogFragment.STATIC.newInstance(layoutId, render,isFullScreen,disableLightDismiss, dialogAnimationStyle, onClose).show(context.supportFragmentManager, tag)
    }

    /**
     * The layout's root view is cast straight to DWebView, so dialog_webview must have one as its
     * root, and its onClose hook dismisses the dialog. It is shown full-screen under the tag
     * WEBVIEW with R.style.DialogAnimationStyle_SlideUpDown.
     */
    fun showWebViewInDialog(context: FragmentActivity, url: String, title: String){
        DLog.trace(url)
        DDialog.showCustomDialog(context, "WEBVIEW", R.layout.dialog_webview, render = { view, dialog ->
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
            val mDWebView = view as DWebView
            mDWebView.setUrl(url, title)
            mDWebView.onClose = { dialog.dismiss() }
        },isFullScreen = true,dialogAnimationStyle=R.style.DialogAnimationStyle_SlideUpDown)
    }

    /**
     * Maps the three labels and callbacks to the positive, negative and neutral buttons in that
     * order, and each button dismisses before calling its callback. The title, message and labels
     * are all string resource ids.
     */
    fun showDialogThreeButton(
        contextRef: WeakReference<Activity>,
        title: Int, msg: Int,
        btn1Text: Int,
        btn2Text: Int,
        btn3Text: Int,
        cbFirstbtn: (() -> Unit)?,
        cbSecondbtn: (() -> Unit)?,
        cbThirdbtn: (() -> Unit)?) {
        val context = contextRef.get() ?: return
        val alertDialog = AlertDialog.Builder(context).create()
        alertDialog.setTitle(title)
        alertDialog.setMessage(context.resources.getString(msg))
        alertDialog.setButton(
            AlertDialog.BUTTON_POSITIVE,
            context.resources.getString(btn1Text),
            DialogInterface.OnClickListener { _, _ ->
                alertDialog.dismiss()
                cbFirstbtn?.let { cbFirstbtn() }
            })

        alertDialog.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            context.resources.getString(btn2Text),
            DialogInterface.OnClickListener { _, _ ->
                alertDialog.dismiss()
                cbSecondbtn?.let { cbSecondbtn() }
            })

        alertDialog.setButton(
            AlertDialog.BUTTON_NEUTRAL,
            context.resources.getString(btn3Text),
            DialogInterface.OnClickListener { _, _ ->
                alertDialog.dismiss()
                cbThirdbtn?.let { cbThirdbtn() }
            })

        if (!context.isFinishing)
            alertDialog.show()
    }




}
