/*
 * Opens a dialog where the user picks radio groups: a two-column grid lists every entry of the
 * network manager's radio group cache, and each button adds or removes its key in
 * mUserGroupPrefObserver.
 */
@file:JvmName("DialogsKt")

package `in`.belriren.d

import android.view.View

import androidx.fragment.app.FragmentActivity

import `in`.belriren.d.views.DDialog
import `in`.peerreview.fmradio.FMRadioApplication
import `in`.peerreview.fmradio.R

public fun showGroupPrefDialog(context: FragmentActivity, onClose: () -> Unit = {}) {
    DDialog.showCustomDialog(context, "LANG_SELECTION", R.layout.dialog_group_pref, render = { parentView, dialog ->
        parentView.findViewById<View>(R.id.close).setOnClickListener {
            dialog.dismiss()
            onClose.invoke()
        }

        val grid = parentView.findViewById<DGenericRecyclerView>(R.id.grid)
        grid.setup(DGenericRecyclerView.Config(
            layoutId = R.layout.dialog_group_pref_btn,
            gridCount = 2,
            render = { view, index, item ->
                val button = view as DStateButton
                val value = item as PrefData
                button.text = value.title
                button.setActiveThis(FMRadioApplication.mNetworkManager.mUserGroupPrefObserver.contains(value.key))
                button.setOnClickListener {
                    // The set is updated from the button's isSelected state at click time, so a
                    // selected button adds its key and an unselected one removes it.
                    if (button.isSelected) {
                        FMRadioApplication.mNetworkManager.mUserGroupPrefObserver.add(value.key)
                    } else {
                        FMRadioApplication.mNetworkManager.mUserGroupPrefObserver.remove(value.key)
                    }
                }
            }
        ))
        grid.setItems(FMRadioApplication.mNetworkManager.mRadioGroupEntryCache.getAllCacheEntries().values.map {
            // Each cache entry becomes a PrefData of its key and name for the grid.
            PrefData(it.key, it.name)
        })
    }, disableLightDismiss = false)
}
