/*
 * A TabLayout whose tabs are built from Item values and which reports only taps on the tab that is
 * already selected. addItems stores the list in mItems and adds one tab per item. The reselect
 * listener indexes mItems by tab position, so the list must line up with the tabs.
 */
package `in`.belriren.d.views

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

/**
 * TabLayout that reports reselected tabs together with their item.
 */
class DDotTabLayout(context: Context, attrs: AttributeSet?) : TabLayout(context, attrs) {
    var mItems = ArrayList<Item>()
    data class Item(val string: String?, val extraIdx: Int? = 0)

    fun addItems(items: ArrayList<Item>) {
        mItems = items
        items.forEach { item ->
            val tab = this.newTab()
            this.addTab(tab.setText(item.string?.capitalize()))
        }
    }

    fun onTapItemClicked(callabck: (item: Item?, position: Int) -> Unit) {
        this.addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(p0: Tab?) {
                // Nothing
            }

            override fun onTabUnselected(p0: Tab?) {
                // Nothing
            }

            // Selecting a different tab reports nothing; only reselection calls the callback.
            override fun onTabReselected(tab: Tab?) {
                tab?.let {
                    val item = mItems[it.position]
                    callabck(item, it.position)
                }
            }
        })
    }
}
