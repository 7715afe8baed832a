/*
 * Binds optional arguments into whichever of five known child views exist in a row view. A text or
 * image view is filled only if the layout contains it. In that case its argument's non-null check
 * goes to DAssert.verifyProceedElseCrash along with the assignment. Arguments whose views are
 * missing are ignored.
 */
package `in`.belriren.d

import android.view.View
import android.widget.Button
import android.widget.TextView
import `in`.belriren.d.utilities.DAssert

object DRenderUtils {
    fun genericRender(view: View, text1:String? = null, text2:String? = null, text3:String? = null, imgUrl:String? = null, imgIcon:Int? = null,
          onClickBtn1:(()->Unit)? = null){
        view.findViewById<TextView>(R.id.text1)?.let {
            DAssert.verifyProceedElseCrash(text1 != null, msg = "text1 is null") {
                it.text = text1
            }
        }
        view.findViewById<TextView>(R.id.text2)?.let {
            DAssert.verifyProceedElseCrash(text2 != null, msg = "text2 is null") {
                it.text = text2
            }
        }
        view.findViewById<TextView>(R.id.text3)?.let {
            DAssert.verifyProceedElseCrash(text3 != null, msg = "text3 is null") {
                it.text = text3
            }
        }
        view.findViewById<DImageView>(R.id.imgUrl)?.let {
            DAssert.verifyProceedElseCrash(imgUrl != null, msg = "imgUrl is null") {
                it.setURLImage(imgUrl)
            }
        }
        // The listener is attached even when onClickBtn1 is null, so the button then takes clicks
        // that do nothing.
        view.findViewById<Button>(R.id.btn1)?.let {
            it.setOnClickListener {
                onClickBtn1?.invoke()
            }
        }
    }
}
