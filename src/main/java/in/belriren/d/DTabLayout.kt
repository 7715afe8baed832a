/*
 * Tab bar built from a list of Items, with one tab per item in list order. A tab's position is
 * therefore the index of its item in mItems, which is how selection is mapped back to an Item.
 */
package `in`.belriren.d

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

class DTabLayout(context: Context, attrs: AttributeSet?) : TabLayout(context, attrs) {
    data class Item(val string : String? , val extraIdx: Int? =0 , val key:String? = "")
    var mItems : List<Item> = ArrayList()
    fun setItems(items : List<Item>){
        mItems =items;
        removeAllTabs()
        mItems.forEach {
            // Tabs are added unselected, and a null string gives a tab with no text.
            addTab(newTab().setText( it.string?.capitalize()), false );
        }
    }
    fun onTapItemClicked(callback : (Item, Int) -> Unit){
        // Each call adds another listener, and reselecting the current tab does not invoke the
        // callback.
        addOnTabSelectedListener( object : OnTabSelectedListener{
            override fun onTabReselected(tab: Tab?) {
            }

            override fun onTabUnselected(tab: Tab?) {
            }

            override fun onTabSelected(tab: Tab?) {
                if(tab != null) {
                    callback.invoke(mItems.get(tab.position), tab.position)
                }
            }

        })
    }

}
