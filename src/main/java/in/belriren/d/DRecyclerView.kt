/*
 * A LinearLayout that inflates a layout holding a RecyclerView and, when XML attributes are given,
 * sets up its layout manager, a DRecyclerAdapter and a scroll listener. The listener calls
 * cbScrollEnd once a user-started scroll shows the last item, which can drive pagination. Without
 * attrs the adapter stays null, so setData, appendData and setCallback do nothing.
 */
package `in`.belriren.d

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

@Deprecated("Please use DGeneric RV")
class DRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyle, defStyleRes) {

    /**
     * setData keeps the caller's list itself, so a later appendData adds items to that same
     * caller-owned list.
     */
    private var mItemList = ArrayList<DCommon.Item>()

    /**
     * Set only in linear mode; in grid mode it stays null, so the end-of-list check never runs and
     * cbScrollEnd is never called.
     */
    var linearLayoutManager: LinearLayoutManager? = null
    var adapter: DRecyclerAdapter? = null

    // pagination
    var isScrolling = false
    var currentItems:Int = 0
    var totalItems:Int = 0
    var scrollOutItems:Int = 0
    
    var cbScrollEnd: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_row_list, this, true)

        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.DRecylerView, 0, 0)
            val isHorizontal = a.getBoolean(R.styleable.DRecylerView_dIsHorizantal, false)
            val layoutId = a.getResourceId(R.styleable.DRecylerView_dItemLayout, -1)
            val gridCount = a.getInteger(R.styleable.DRecylerView_dGridCount, -1)
            a.recycle()
            // A missing dGridCount reads as -1 and selects a linear layout.
            if (gridCount == -1) {
                linearLayoutManager = LinearLayoutManager(context, if (isHorizontal) LinearLayoutManager.HORIZONTAL else LinearLayoutManager.VERTICAL, false)
                findViewById<RecyclerView>(R.id.rv).layoutManager = linearLayoutManager
            } else {
                findViewById<RecyclerView>(R.id.rv).layoutManager = GridLayoutManager(context,gridCount)
            }

            adapter = DRecyclerAdapter(
                context,
                layoutId
            )
            findViewById<RecyclerView>(R.id.rv).adapter = adapter
            findViewById<RecyclerView>(R.id.rv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if(linearLayoutManager!=null){
                        currentItems = linearLayoutManager!!.childCount
                        totalItems = linearLayoutManager!!.itemCount
                        scrollOutItems = linearLayoutManager!!.findFirstVisibleItemPosition()
                        // With 5 children on screen, the first visible at position 15 and 20 items
                        // in total, 5 + 15 = 20 and the callback fires. Clearing isScrolling first
                        // means only one call per drag.
                        if (isScrolling && (currentItems + scrollOutItems == totalItems)) {
                            isScrolling = false
                            cbScrollEnd?.invoke()
                        }
                    }
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Only a user drag sets the flag, so scrolling from code alone never triggers
                    // cbScrollEnd.
                    if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                        isScrolling = true
                    }
                }
            })
        }
    }

    fun setData(list: ArrayList<DCommon.Item>) {
        mItemList = list
        adapter?.setItem(mItemList)
    }

    fun setCallback(callback: DCommon.ItemCallback) {
        adapter?.callback = callback
    }

    fun appendData(arrayList: ArrayList<DCommon.Item>) {
        mItemList.addAll(arrayList)
        adapter?.setItem(mItemList)
    }

}
