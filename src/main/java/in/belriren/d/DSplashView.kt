/*
 * Splash pane that inflates its layout and shows the app version from DUtils in its version text
 * view; its show, hide and intent hooks do nothing.
 */
package `in`.belriren.d

import android.content.Context
import android.util.AttributeSet
import android.view.View
import `in`.belriren.d.views.DAppPaneView

class DSplashView(context: Context, attrs: AttributeSet) : DAppPaneView(context, attrs) {
    init {
        View.inflate(this.context, R.layout.app_snippet_splash, this)
        findViewById<DTextView>(R.id.app_snippet_splash_version).setText(DUtils.version(this.context))
    }
    override fun onViewAboutToShow(firstTime: Boolean, onBackPressed : Boolean, anyArgs: Any?) {
    }

    override fun onViewAboutToHide() {
    }

    override fun handleIntentTarget(targetId: String) {
    }



}
