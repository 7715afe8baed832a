/*
 * Binds a flat Item of up to four texts, two images and two button labels onto a row view, and
 * routes clicks on that row to an optional ItemCallback. One bind overload looks each child up by
 * id on every access; the other uses a ViewHolder that did those lookups once. Both set each text
 * and hide its TextView when the text is null, apply a resource background before any URL image,
 * and report the clicked view's id with the item. Only the ViewHolder overload clears a background
 * when no resource id is given, passes the position, and logs the row click to DTelemetry.
 */
package `in`.belriren.d

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

object DCommon {

    /**
     * The id given to onClick is the clicked view's id. The index is -1 unless the caller supplies
     * it, as the row click in the View-based bind does.
     */
    interface ItemCallback {
        fun onClick(id: Int?, item: Item, index: Int = -1)
        fun onSwitch(pos: Int)
    }

    /**
     * Every field is optional, and a null text makes bind hide the matching TextView with GONE
     * rather than show it empty.
     */
    data class Item(
        val id: String = "not_set",
        val text1: String? = null,
        val text2: String? = null,
        val text3: String? = null,
        val text4: String? = null,
        var imgId1: Int? = null,
        var imgId2: Int? = null,
        var imgUrl1: String? = null,
        var imgUrl2: String? = null,
        var btn1: String? = null,
        var btn2: String? = null
    )

    /**
     * Each lookup runs once per holder, and a child absent from the inflated layout stays null, so
     * bind's safe calls skip it.
     */
    class ViewHolder(view: View): RecyclerView.ViewHolder(view){
        val text1: TextView? = view.findViewById(R.id.text1)
        val text2: TextView? = view.findViewById(R.id.text2)
        val text3: TextView? = view.findViewById(R.id.text3)
        val text4: TextView? = view.findViewById(R.id.text4)

        val img1: DImageView? = view.findViewById(R.id.img1)
        val img2: DImageView? = view.findViewById(R.id.img2)

        val btn1: Button? = view.findViewById(R.id.btn1)
        val btn2: Button? = view.findViewById(R.id.btn2)

        val imgBtn1: ImageButton? = view.findViewById(R.id.imgBtn1)
        val imgBtn2: ImageButton? = view.findViewById(R.id.imgBtn2)
    }


    /**
     * This overload leaves the current background untouched when imgId1 or imgId2 is null, so a
     * reused view keeps its earlier image. It sets button labels, which the ViewHolder overload
     * does not.
     */
    fun bind(layout: View, item:Item, callback: ItemCallback? = null){
        layout.findViewById<TextView>(R.id.text1)?.text = item.text1
        layout.findViewById<TextView>(R.id.text1)?.visibility = if(item.text1 == null) View.GONE else View.VISIBLE

        layout.findViewById<TextView>(R.id.text2)?.text = item.text2
        layout.findViewById<TextView>(R.id.text2)?.visibility = if(item.text2 == null) View.GONE else View.VISIBLE

        layout.findViewById<TextView>(R.id.text3)?.text = item.text3
        layout.findViewById<TextView>(R.id.text3)?.visibility = if(item.text3 == null) View.GONE else View.VISIBLE

        layout.findViewById<TextView>(R.id.text4)?.text = item.text4
        layout.findViewById<TextView>(R.id.text4)?.visibility = if(item.text4 == null) View.GONE else View.VISIBLE

        if(item.imgId1 != null)
            layout.findViewById<DImageView>(R.id.img1)?.apply {
                setBackgroundResource(item.imgId1!!)
            }

        if(item.imgId2 != null)
            layout.findViewById<DImageView>(R.id.img2)?.apply {
                setBackgroundResource(item.imgId2!!)
            }

        // The URL image is applied after any resource background. An item with both imgId1 and
        // imgUrl1 set therefore gets both calls on img1, with the URL call last.
        if(item.imgUrl1 != null)
            layout.findViewById<DImageView>(R.id.img1)?.setURLImage(item.imgUrl1!!)

        if(item.imgUrl2 != null)
            layout.findViewById<DImageView>(R.id.img2)?.setURLImage(item.imgUrl2!!)

        if(layout.findViewById<Button>(R.id.btn1) != null) layout.findViewById<Button>(R.id.btn1).setOnClickListener {
            callback?.onClick(layout.findViewById<Button>(R.id.btn1)?.id, item )
        }
        if(layout.findViewById<Button>(R.id.btn2) != null) layout.findViewById<Button>(R.id.btn2).setOnClickListener {
            callback?.onClick(layout.findViewById<Button>(R.id.btn2)?.id, item )
        }

        if(layout.findViewById<ImageButton>(R.id.imgBtn1) != null) layout.findViewById<ImageButton>(R.id.imgBtn1).setOnClickListener {
            callback?.onClick(layout.findViewById<ImageButton>(R.id.imgBtn1)?.id, item )
        }
        if(layout.findViewById<ImageButton>(R.id.imgBtn2) != null) layout.findViewById<ImageButton>(R.id.imgBtn2).setOnClickListener {
            callback?.onClick(layout.findViewById<ImageButton>(R.id.imgBtn2)?.id, item )
        }

        layout.findViewById<Button>(R.id.btn1)?.text = item.btn1
        layout.findViewById<Button>(R.id.btn2)?.text = item.btn2
        
        // The row click passes the layout's own id and no position, so the callback receives index
        // -1.
        layout.setOnClickListener{
            callback?.onClick(layout.id,item)
        }

    }
    
    /**
     * The position only reaches the callback through the row click. Button and image-button clicks
     * get the default index.
     */
    fun bind(layout:ViewHolder, position:Int,  item: Item, callback: ItemCallback? = null){
        layout.text1?.text = item.text1
        layout.text1?.visibility = if(item.text1 == null) View.GONE else View.VISIBLE

        layout.text2?.text = item.text2
        layout.text2?.visibility = if(item.text2 == null) View.GONE else View.VISIBLE

        layout.text3?.text = item.text3
        layout.text3?.visibility = if(item.text3 == null) View.GONE else View.VISIBLE

        layout.text4?.text = item.text4
        layout.text4?.visibility = if(item.text4 == null) View.GONE else View.VISIBLE

        if(item.imgId1 != null)
            layout.img1?.apply {
                setBackgroundResource(item.imgId1!!)
            }
        else layout.img1?.background = null

        if(item.imgId2 != null)
            layout.img2?.apply {
                setBackgroundResource(item.imgId2!!)
            }
        else layout.img2?.background = null

        if(item.imgUrl1 != null)
            layout.img1?.setURLImage(item.imgUrl1!!)

        if(item.imgUrl2 != null)
            layout.img2?.setURLImage(item.imgUrl2!!)

        // Listeners are set again on every bind so that each lambda captures the item now shown
        // rather than an earlier one.
        layout.btn1?.setOnClickListener {
            callback?.onClick(layout.btn1?.id, item )
        }

        layout.btn2?.setOnClickListener {
            callback?.onClick(layout.btn2?.id, item )
        }

        layout.imgBtn1?.setOnClickListener {
            callback?.onClick(layout.imgBtn1?.id, item )
        }

        layout.imgBtn2?.setOnClickListener {
            callback?.onClick(layout.imgBtn2?.id, item )
        }
        
        // The callback runs before DTelemetry.click, and both receive this holder's itemView.
        layout.itemView.setOnClickListener{
            callback?.onClick(layout.itemView.id,item,position)
            DTelemetry.click(layout.itemView)
        }

    }
}
