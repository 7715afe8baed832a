/*
 * Renders one group of stations as a titled horizontal strip. onFinishInflate sets up the inner
 * list once, with its item layout and renderer. render then fills the title, wires the see-all
 * button and hands the group's entries to that list. render depends on that setup having run, so
 * this view must be inflated from a layout that holds group_radio_list, group_radio_title and
 * group_radio_see_all.
 */
package `in`.peerreview.fmradio.group

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import `in`.belriren.d.DGenericRecyclerView
import `in`.peerreview.fmradio.NetworkManager
import `in`.peerreview.fmradio.R
import `in`.peerreview.fmradio.activity.MainActivity
import `in`.peerreview.fmradio.subview.Utils

/**
 * One home row: the group's name, a "see all" link to its section and its stations side by side.
 */
class GroupRadioClassicView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Nested scrolling is turned off for the inner list. Each item is cast to RadioEntry, so
        // any other item type throws ClassCastException while rendering.
        findViewById<DGenericRecyclerView>(R.id.group_radio_list).setup(
            DGenericRecyclerView.Config(
                R.layout.item_radio_entry_list,
                isHorizantal = true,
                nestedScrollingEnabled = false,
                render = { itemView, _, item ->
                    Utils.renderRadioItemView(itemView, item as NetworkManager.RadioEntry)
                }
            )
        )
    }

    fun render(group: NetworkManager.RadioGroupEntry) {
        findViewById<TextView>(R.id.group_radio_title).text = group.name
        // The context is cast to MainActivity, so this view only works inside that activity. When
        // navigation is null the tap does nothing; otherwise the group's key goes as the SECTION
        // pane's argument.
        findViewById<Button>(R.id.group_radio_see_all).setOnClickListener {
            (context as MainActivity).navigation?.navigate(MainActivity.Pane.SECTION.name, anyArg = group.key)
        }
        // Each render replaces the strip's items with all of the group's entries.
        findViewById<DGenericRecyclerView>(R.id.group_radio_list).setItems(group.entry)
    }
}
