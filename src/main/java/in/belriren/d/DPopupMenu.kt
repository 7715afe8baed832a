/*
 * Builds a PopupMenu for an anchor view from a menu resource and passes the clicked item's id to
 * callback. The caller must show it.
 */
package `in`.belriren.d

import android.content.Context
import android.view.View
import android.widget.PopupMenu

object DPopupMenu {
    fun getPopUpMenu(context: Context, view: View, menuResInt: Int, callback: (Int) -> Unit): PopupMenu {
        val popup = PopupMenu(context, view)
        popup.setOnMenuItemClickListener { item ->
            callback.invoke(item.itemId)
            // Returning true marks the click as handled.
            true
        }
        popup.inflate(menuResInt)
        return popup
    }
}
