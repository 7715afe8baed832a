/*
 * Shows a full-screen dialog that pages through title, subtitle and image items with a tab
 * indicator, and only one such dialog can be open at a time. showFtuxDialog sets isShown and opens
 * the dialog. Its setup callback calls render, which configures the pager, attaches the tabs,
 * loads the items and wires the back button. The back button appears only while the pager reports
 * its last page. Tapping it, or closing the dialog, clears isShown and runs onEnd.
 */
package `in`.belriren.d

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.tabs.TabLayout
import `in`.belriren.d.utilities.DAnimation
import `in`.belriren.d.views.DDialog

object DFTUXView {
  data class Item(val title: String, val subtitle: String, val img: Int)

  /**
   * Shared flag for the whole process: it is true from the moment a dialog is requested until it
   * ends, and while it is true further requests are ignored.
   */
  var isShown = false

  private fun render(view: View, items: ArrayList<Item>, onEnd: () -> Unit) {

    // Each page inflates the item layout and casts its data to Item, so passing non-Item data
    // would throw a ClassCastException.
    view.findViewById<DGenericViewPager>(R.id.app_snippper_ftux_vp)
      .setup(
        DGenericViewPager.Config(R.layout.app_snipper_ftux_item, null,
          onShownLast = {
            view.findViewById<View>(R.id.back_btn).visibility = if (it) View.VISIBLE else View.INVISIBLE
          },
          onViewEntered = {
            DAnimation.setVisibilityWithFading(it.findViewById(R.id.img), View.VISIBLE)
          }
          , render = { pos, itemview, data ->
          val item = data as Item

          itemview.findViewById<TextView>(R.id.title).let {
            it.text = item.title
          }

          itemview.findViewById<TextView>(R.id.subtitle).let {
            it.text = item.subtitle
          }

          itemview.findViewById<ImageView>(R.id.img).let {
            it.setImageResource(item.img)
          }

        }))

    view.findViewById<DGenericViewPager>(R.id.app_snippper_ftux_vp)
      .attachTabLayout(view.findViewById<TabLayout>(R.id.app_snippper_ftux_tab))

    view.findViewById<DGenericViewPager>(R.id.app_snippper_ftux_vp).setData(items)
    // The button starts hidden, and onShownLast turns it visible only when the last page is
    // reported.
    view.findViewById<View>(R.id.back_btn).visibility = View.INVISIBLE
    view.findViewById<View>(R.id.back_btn).setOnClickListener {
      onEnd.invoke()
    }

  }

  fun showFtuxDialog(context: FragmentActivity, items: ArrayList<Item>, onEnd: (() -> Unit)? = null) {
    // Any second call made while a dialog is up returns without showing anything and without
    // calling onEnd.
    if (isShown) return
    else isShown = true


    DDialog
      .showCustomDialog(context,
        "DIALOG_FTUX",
        R.layout.app_snipper_ftux_dialog, { view, dialog ->
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // The back-button path clears the flag before dismissing, so a new dialog can be requested
        // from inside onEnd.
        render(view, items, {
          isShown = false
          dialog.dismiss()
          onEnd?.invoke()
        })
      },
        isFullScreen = true,
        dialogAnimationStyle = R.style.DialogAnimationStyle_SlideUpDown,
        onClose = {
          isShown = false
          onEnd?.invoke()
        })
  }

}
