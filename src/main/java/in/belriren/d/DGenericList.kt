/*
 * Puts a ListView in front of an ArrayAdapter whose rows are all inflated from one layout and
 * filled by a render callback from Config. setup must run once before setItems has any visible
 * effect, because setup is what creates the adapter.
 */
package `in`.belriren.d

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import `in`.belriren.d.utilities.DAssert
import java.util.concurrent.CopyOnWriteArrayList

class DGenericList : ListView {
    var mItems: List<IdEntry> = CopyOnWriteArrayList()
    var mAdapter: DListAdapter? = null
    private var mConfig: Config? = null

    constructor(context: Context, attrs: AttributeSet? = null): super(context, attrs)

    fun setup(config: Config) {
        DAssert.verifyElseCrash(this.mConfig == null, "Setup should be called only once.")
        this.mConfig = config

        // mAdapter stays null until this point, so a setItems call made before setup only stores
        // the list.
        mAdapter = DListAdapter(context, config.defaultLayoutId, config)
        this.adapter = mAdapter
        this.setOnItemClickListener { adapter, view, position, id ->  }

        this.isVerticalScrollBarEnabled = config.scrollBarEnabled
        this.isHorizontalScrollBarEnabled = config.scrollBarEnabled
    }

    fun setItems(items: ArrayList<IdEntry>) {
        this.mItems = items

        // Clearing, adding all and notifying replaces the adapter's own copy of the rows as a
        // whole.
        mAdapter?.clear()
        mAdapter?.addAll(items)
        mAdapter?.notifyDataSetChanged()
    }

    class DListAdapter(context: Context, resource: Int,
                       val config: Config) : ArrayAdapter<IdEntry>(context, resource) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A convertView offered by ListView is reused, otherwise the layout is inflated with
            // attachToRoot false; render must therefore reset whatever it sets on a reused row.
            val view = if (convertView != null) convertView else {
                LayoutInflater.from(context).inflate(config.defaultLayoutId, parent, false)
            }
            config.render(position, view, getItem(position) as Any)
            return view
        }
    }

    data class Config(val defaultLayoutId: Int,
                      val scrollBarEnabled: Boolean=true,
                      val render: (position: Int, view: View, item: Any) -> Unit)
}
