/*
 * Shows a list of arbitrary items as swipeable pages. Each page is inflated from a layout chosen
 * per position, or a default layout, and filled by the config's render callback. setup must run
 * exactly once before setData: it builds the adapter, installs it and adds a page-change listener.
 * That listener reports each selection together with the previously selected item. setData
 * replaces the items and titles, resets or seeds the shared prevPosition, and can jump to an
 * initial page.
 */
package `in`.belriren.d

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import `in`.belriren.d.utilities.DAssert
import java.util.ArrayList
import java.util.HashMap

class DGenericViewPager constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    /**
     * onPageSweep receives the position, its item, the previous item (null when there was no
     * earlier selection) and whether the page is the last one.
     */
    data class Config(
            val defaultLayoutId: Int,
            val layoutIdMap: HashMap<Int, Int>? = null,
            val onPageSweep: ((Int, Any, Any?, Boolean) -> Unit)? = null,
            val onShownLast: ((Boolean) -> Unit)? = null,
            val onViewEntered: ((view: View) -> Unit)? = null,
            val render: (position: Int, container: View, data: Any) -> Unit,
            val autoSweep: Boolean? = false) {
    }
    class DSweepViewAdapter(val context: Context, val config: Config, val onViewEntered: ((view: View) -> Unit)? = null) : PagerAdapter() {
        var items = ArrayList<Any>()
        var mTabTitle : ArrayList<String>? = ArrayList()

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(context)
            // A map of {0 to X} inflates X for position 0, while position 1 falls back to
            // defaultLayoutId.
            val layoutId = if (config.layoutIdMap == null || !config.layoutIdMap.contains(position))
                config.defaultLayoutId else config.layoutIdMap[position]!!
            // Inflated without a parent, so render fills it before the adapter adds it to the
            // pager itself.
            val view = inflater.inflate(layoutId, null)
            config.render(position, view as ViewGroup, items[position])
            val vp = container as ViewPager
            vp.addView(view)
            onViewEntered?.invoke(view)
            // The page view itself serves as the page key, which isViewFromObject matches by
            // equality.
            return view
        }

        override fun getCount(): Int {
            return items.size
        }

        /**
         * Both lists are refilled in place, and every existing page is then rebuilt because
         * getItemPosition returns POSITION_NONE.
         */
        fun setItem(list: List<Any?>, tabTitle : List<String?>?) {
            DLog.trace()
            this.items.clear()
            this.items.addAll(list as Collection<Any>)
            mTabTitle?.clear()
            if(tabTitle!=null) {
                mTabTitle?.addAll(tabTitle as Collection<String>)
            }
            notifyDataSetChanged()
        }

        override fun destroyItem(container: View, position: Int, `object`: Any) {
            (container as ViewPager).removeView(`object` as View)
        }

        /**
         * PagerAdapter's default forwards to the View overload above, which removes the page view
         * from the pager.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
        }


        override fun isViewFromObject(view: View, view2: Any): Boolean {
            return view == view2
        }

        override fun getPageTitle(position: Int): CharSequence {
            // With no titles, every position gets an empty title.
            if(mTabTitle==null || mTabTitle!!.isEmpty()) return ""
            return mTabTitle!!.safeGet(position) ?: ""
        }

        // Forces every page to be recreated on notifyDataSetChanged()
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }
    }
    var onViewEntered : ((view : View)->Unit)? = null
    var onViewLeaved : ((view : View)-> Unit)? =null
    var m_adapter : DSweepViewAdapter? =null
    private var mConfig : Config? =null
    fun setup(config: Config) {
        DAssert.verifyElseCrash(mConfig == null, "Setup should be called only once.")
        mConfig = config
        // A callback in the config wins over the property; the property is read only here, so
        // setting it after setup does not reach the adapter.
        m_adapter = DSweepViewAdapter(context, config, config.onViewEntered ?: onViewEntered)
        this.adapter = m_adapter
        addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                var prevItem : Any?=null
                m_adapter?.let { adapter ->
                    config.onShownLast?.invoke(adapter.items.size -1 == position)
                    if(adapter.items.size > position) {
                        // A prevPosition of -1 means nothing was selected yet, so prevItem stays
                        // null.
                        if(prevPosition != -1 && adapter.items.size > prevPosition){
                            prevItem = adapter.items[prevPosition]
                        }
                        // Selecting 1 and then 2 reports items[1] as prevItem and stores 2.
                        prevPosition = position
                        config.onPageSweep?.invoke(position,adapter.items[position],prevItem, position+1 == adapter.items.size)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // Puts a 12dp gap between pages, converted to pixels for the current density.
        setPageMargin(DUtils.dpToPixel(context,12f).toInt())
    }
    private var prevPosition = -1
    open fun autoSweep() {

    }
    /**
     * Before setup, m_adapter is null and the call only logs.
     */
    fun setData(list: List<Any>, tabTitle : List<String>? = null, initialIndex : Int? = null) {
        m_adapter?.let {
            // Cleared so that the first selection after new data reports no previous item.
            prevPosition  = -1
            it.setItem(list, tabTitle)
            initialIndex?.let {
                // Seeded after the move, so the initial selection reports no previous item and the
                // next one reports the initial page; for example, initialIndex 2 then a swipe to 3
                // gives prevItem items[2].
                setCurrentItem(initialIndex, false)
                prevPosition = initialIndex
            }
            if(mConfig?.autoSweep == true) {
                autoSweep()
            }
        } ?: DLog.d("Looks like you missed calling setup()")
    }
    /**
     * Returns the item on the current page, or null before setup.
     */
    fun getCurItem() = m_adapter?.let {
        it.items.safeGet(currentItem)
    }
    fun refreshView() {
        m_adapter?.notifyDataSetChanged()
    }
    fun attachTabLayout(tab : TabLayout) {
        tab.setupWithViewPager(this)
    }
    fun next() {
        arrowScroll(FOCUS_RIGHT)
    }
    fun prev() {
        arrowScroll(FOCUS_LEFT)
    }
    fun isLast() = m_adapter?.let { it.items.size-1 == currentItem } ?: false
}
