/*
 * Shows a caller-supplied list in a grid, with every cell inflated from one layout and filled by a
 * render callback. setup must be called exactly once to install the adapter, and refresh redraws
 * the cells after the list changes.
 */
package `in`.belriren.d

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import `in`.belriren.d.utilities.DAssert
import java.util.ArrayList

class DGridView(context: Context?, attrs: AttributeSet?) : GridView(context, attrs) {

    data class Config(val layoutId: Int, val render: (position :Int,container: View, data: Any) -> Unit)
    class DDGridViewAdapter(val context: Context, val config: Config, data : ArrayList<Any>) : BaseAdapter() {
        /**
         * Holds the same list the caller passed, so edits to it show up after refresh.
         */
        val items = data

        override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup?): View {
            val layoutInflater = LayoutInflater.from(context)
            // Inflates a fresh view on every call and never reuses convertView.
            val view = layoutInflater.inflate(config.layoutId, null)
            config.render(position,view, items[position])
            return view
        }

        override fun getItem(position: Int): Any {
            return items[position]
        }

        /**
         * Every item reports id 0.
         */
        override fun getItemId(position: Int) = 0L

        override fun getCount() = items.size
    }
    private  var mConfig : Config? = null
    fun setup(config: Config, data: ArrayList<Any>) {
        DAssert.verifyElseCrash(mConfig == null, "Setup should be called only once.")
        mConfig = config
        adapter = DDGridViewAdapter(context, config, data)
        invalidateViews()
    }
    fun refresh() {
        invalidateViews()
    }
}
