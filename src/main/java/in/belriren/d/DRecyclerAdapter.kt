/*
 * RecyclerView adapter that inflates one layout for every row and hands each Item, with the
 * optional callback, to DCommon.bind. setItem replaces the list and redraws all rows.
 */
package `in`.belriren.d

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import `in`.belriren.d.DCommon.Item
import `in`.belriren.d.DCommon.ItemCallback
import `in`.belriren.d.DCommon.ViewHolder

@Deprecated("Use DGENRE")
class DRecyclerAdapter(
    val context: Context, val layoutId: Int,
) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Assigning items directly does not notify the RecyclerView; setItem does.
     */
    var items: ArrayList<Item> = arrayListOf()
    var callback: ItemCallback? = null

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        return ViewHolder(
            view = layoutInflater.inflate(
                if (layoutId == -1) R.layout.rv_item
                else layoutId, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        DCommon.bind(
            holder, position, items[position], callback
        )
    }

    fun setItem(list: ArrayList<Item>) {
        // The list is kept by reference, so later changes made by the caller show only after
        // another notify.
        items = list
        notifyDataSetChanged()
    }


}
