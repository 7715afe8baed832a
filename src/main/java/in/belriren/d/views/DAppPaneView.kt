/*
 * Base class for panes hosted by a DNavActivity, whose show, hide and intent-target hooks only
 * trace until a subclass overrides them.
 */
package `in`.belriren.d.views

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.StringRes
import `in`.belriren.d.DLog
import `in`.belriren.d.DSameViewNavigation
import `in`.belriren.d.component.DNavActivity
import `in`.belriren.d.lifecyle.DConstraintLayout

abstract class DAppPaneView(context: Context, attr: AttributeSet) :
    DConstraintLayout(context, attr) {

    open fun onViewAboutToShow(firstTime:Boolean, onBackPressed: Boolean, anyArgs: Any?) {
        DLog.trace()
    }
    open fun onViewAboutToHide() {
        DLog.trace()
    }

    open fun handleIntentTarget(targetId: String) {
        DLog.trace()
    }

    /**
     * Throws if the context is not a DNavActivity or its navigation is null.
     */
    val navigator: DSameViewNavigation get() = (context as DNavActivity).navigation!!

    fun getString(@StringRes resId:Int):String{
        return context.resources.getString(resId)
    }
}
