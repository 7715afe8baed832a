/*
 * Wires a NavigationView inside a drawer: it writes the app version into the first header view and
 * installs an item listener. The listener first hands every tapped item to the caller's callback,
 * then routes known ids to settings, exit, rating, Facebook, market, share, bug report, FAQ and
 * terms actions. A handled id toggles the drawer and returns true. An unknown id toggles it and
 * returns false. Config only carries the option strings passed to the bug report dialog.
 */
package `in`.belriren.d

import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import `in`.belriren.d.component.DNavActivity
import `in`.belriren.d.views.DDialog
import java.lang.ref.WeakReference

object DLeftNavigationMenu {

    fun setup(context: DNavActivity, view: View, drawerLayout: DrawerLayout,
              onNavigationItemSelected: (item: MenuItem) -> Unit, config: Config
    ) {
        // The view must contain R.id.app_pane_navigation with a header at index 0 holding
        // navigation_header_version, or the lookups fail.
        val navigationDrawer = view.findViewById<NavigationView>(R.id.app_pane_navigation)

        (navigationDrawer.getHeaderView(0).findViewById<View>(R.id.navigation_header_version) as TextView).text = DUtils.version(context)

        navigationDrawer.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener {

            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                // The caller's callback runs for every item, unknown ids included, before any
                // built-in action.
                onNavigationItemSelected(item)

                when (item.itemId) {
                    // The settings sheet gets its URLs from the data_url and tnc_url string
                    // resources.
                    R.id.nav_settings -> DSettings.showSettingsAsBottomSheet(context, DSettings.Config(context.getString(R.string.data_url), context.getString(R.string.tnc_url)) )
                    R.id.nav_exit -> DUtils.doSafeFinishWithDialog(context)
                    // The dialog receives only a weak reference to the activity.
                    R.id.nav_review -> DDialog.showRatingDialog(WeakReference(context))
                    R.id.nav_facebook -> {
                        val facebookUrl = context.resources.getString(R.string.facebook_url)
                        DUtils.openFacebookPage(context, facebookUrl)
                    }
                    R.id.nav_otherapp -> {
                        DExternalIntent.GoToMarket(context)
                    }

                    R.id.nav_share -> {
                        DExternalIntent.shareApp(context)
                    }
                    R.id.nav_bugs -> {
                        reportBug(context, config)
                    }

                    R.id.nav_faq -> {
                        val url = context.resources.getString(R.string.faq_url)
                        val title = context.resources.getString(R.string.faq)
                        DDialog.showWebViewInDialog(
                            context, url, title
                        )
                    }

                    R.id.nav_tnc -> {
                        val url = context.resources.getString(R.string.tnc_url)
                        val title = context.resources.getString(R.string.disclaimer)
                        DDialog.showWebViewInDialog(
                            context, url, title
                        )

                    }

                    else -> {
                        // Returning false tells NavigationView the item was not handled, so it is
                        // not shown as selected.
                        toggleDrawer(drawerLayout)
                        return false
                    }
                }
                // This toggles rather than closes: if the drawer is open when an item is tapped it
                // closes, otherwise it would open.
                toggleDrawer(drawerLayout) // return to main view
                return true
            }
        })
    }

    /**
     * Only the left-edge drawer is checked and moved, so the drawer must be attached with left
     * gravity.
     */
    fun toggleDrawer(drawerLayout: DrawerLayout) {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT)
        } else {
            drawerLayout.openDrawer(Gravity.LEFT)
        }
    }


    /**
     * Logic to handle Report Bugs and Feature Request.
     *
     * @param context The NavActivity instance
     * @param config  The menu configuration holding the report bug options
     */
    fun reportBug(context: DNavActivity, config: Config) {
        DDialog.showReportBugDialog(WeakReference(context), config.reportBugDialogOptions)
    }

    /**
     * The list is passed unchanged to showReportBugDialog as its selectable options.
     */
    data class Config(val reportBugDialogOptions: ArrayList<String>)

}
