/*
 * Builds the settings screen: a LinearLayout that inflates the settings layout and wires it up,
 * plus companion entry points that show the same layout inside a dialog or a bottom sheet. Every
 * path goes through render, which looks up each settings item by id and attaches clicks, a
 * long-click and switch bindings that act on preferences, storage, the app config and external
 * intents. The reset callback differs by host: the inline view calls its mutable reset property,
 * while the dialog and bottom-sheet versions dismiss themselves and then call Config.onReset.
 * Clear-cache runs that callback just before recreating the activity.
 */
package `in`.belriren.d

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import `in`.belriren.d.component.DApplication
import `in`.belriren.d.component.DNavActivity
import `in`.belriren.d.views.DBottomSheet
import `in`.belriren.d.views.DDialog
import java.lang.ref.WeakReference

/**
 * The constructor takes an AttributeSet and is internal, so it matches the two-argument form used
 * when the view is inflated from XML rather than built by outside code.
 */
class DSettings internal constructor(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * Hook for extra cleanup when the clear-cache item is tapped; it runs after preferences,
     * storage and the cache directory are wiped and before the activity is recreated; null means
     * nothing extra runs.
     */
    var reset: (() -> Unit)? = null

    init {
        DLog.trace()
        View.inflate(context, R.layout.app_snippet_settings, this)
        // render runs during construction, so the clear-cache item reads reset when clicked and a
        // reset assigned later still runs. The cast throws ClassCastException if this view is
        // inflated outside a DNavActivity.
        render(this, context as DNavActivity, Config(), { reset?.invoke() }) // assume it's inside dnav activity
    }

    /**
     * legalString and TncString are handed to DWebView.setUrl by the data-policy and terms items;
     * when either is null the web-view dialog still opens but no URL is set. onReset is only used
     * by the dialog and bottom-sheet entry points, and the inline view passes an empty Config.
     */
    data class Config(
            val legalString: String ?= null,
            val TncString: String ?= null,
            val onReset: (() -> Unit) ? = null
    )

    companion object {

        fun showSettingsAsDialog(context: DNavActivity, config: Config) {
            // The setup callback gets the inflated settings view and its Dialog, makes the window
            // background transparent and drops the title bar before wiring the items.
            DDialog.showCustomDialog(context, "SETTINGS" , R.layout.app_snippet_settings, { v: View, dialog: Dialog ->
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
                // Reset dismisses the dialog first and then calls onReset, so the dialog is closed
                // before clear-cache recreates the activity.
                render(v, context, config, {
                    dialog.dismiss()
                    config.onReset?.invoke()
                })
            },
                    disableLightDismiss = false,
                    dialogAnimationStyle = R.style.DialogAnimationStyle_SlideUpDown,
                    onClose = {
                        // Do nothing.
                    })
        }

        fun showSettingsAsBottomSheet(context: DNavActivity, config: Config) {
            // Same wiring as the dialog version, with the same dismiss-then-onReset order, but
            // shown in a bottom sheet with an empty close callback.
            DBottomSheet.show(WeakReference(context), R.layout.app_snippet_settings, { view : View, dialog : Dialog ->
                render(view, context, config, {
                    dialog.dismiss()
                    config.onReset?.invoke()
                })
            }, {
                // do nothing
            });
        }

        /**
         * Every item id is looked up in the given view, so the view must hold the full settings
         * layout. Handlers capture context and config directly, and reset is only read when
         * clear-cache is tapped.
         */
        internal fun render(view: View, context: DNavActivity, config: Config, reset: (() -> Unit) ?= null) {
            view.findViewById<DSettingsItemView>(R.id.app_snippet_settings_app_id).setSubtitle(context.packageName)
            view.findViewById<DSettingsItemView>(R.id.app_snippet_settings_app_version).setSubtitle("Release-${DUtils.version(context)}")
            // Long-pressing the version item makes the internal section visible; returning true
            // marks the long-press as handled.
            view.findViewById<DSettingsItemView>(R.id.app_snippet_settings_app_version).setOnLongClickListener() {
                view.findViewById<View>(R.id.app_snippet_settings_internal).visibility = View.VISIBLE
               return@setOnLongClickListener true
            }
            view.findViewById<DSettingsItemView>(R.id.app_snippet_settings_lang).setOnClickListener{
                // The language picker opens only when the item's own context is a
                // FragmentActivity; otherwise the tap does nothing, and its completion callback is
                // empty.
                if (it.context is FragmentActivity) {
                    DLanguageSelection.showLanguageSelectionDialog(it.context as FragmentActivity, {  })
                }
            }
            view.findViewById<DSettingsItemView>(R.id.app_snippet_settings_rate_this_app).setOnClickListener() {
                DExternalIntent.navigatePlayStore(context)
            }
            view.findViewById<DSettingsItemView>(R.id.app_snippet_settings_report_bug).setOnClickListener {
                // A bug report first shows an explanatory dialog, and its confirm action opens the
                // Play Store page.
                DDialog.showDialog(WeakReference(context), R.string.report_a_bug, R.string.report_a_bug_sub, {
                    DExternalIntent.navigatePlayStore(context)
                } )
            }
            view.findViewById<DSettingsItemView>(R.id.app_snippet_settings_upgrade_app).setOnClickListener {
                DExternalIntent.navigatePlayStore(context)
            }
            view.findViewById<DSettingsItemView>(R.id.app_snippet_settings_clear_cache).setOnClickListener {
                // commit writes synchronously, so the preferences are already empty when recreate
                // builds the new activity; storage and the cache directory are cleared next, and
                // any false result from deleteRecursively is ignored.
                DPreferences.getSharedPreferences(context).edit().clear().commit()
                DApplicationStorage.clear()
                context.cacheDir?.deleteRecursively()
                reset?.invoke()
                context.recreate()
            }
            view.findViewById<DSettingsItemView>(R.id.app_snippet_settings_beta).setOnClickListener{
                // After the user confirms, the browser opens the Play testing page built from this
                // app's package name.
                DDialog.showDialogOkCancel(WeakReference(context), "Join Beta", "Once you join the beta program. Please wait 10 min and then You need to uninstall and install the app again.") {
                        DExternalIntent.navigateWebBrowser(context,"https://play.google.com/apps/testing/${context.packageName}")
                    }
            }
            view.findViewById<DSettingsItemView>(R.id.app_snippet_settings_data_policies).setOnClickListener {
                // Opens a web-view dialog for the data policy; the web view's own close action
                // dismisses the dialog.
                DDialog.showCustomDialog(context, "DATA_PLICY", R.layout.dialog_webview, { v: View, dialog: Dialog ->
                    config.legalString?.let {
                        v.findViewById<DWebView>(R.id.dialog_webview_dwebview).setUrl(it, "Data policies")
                    }
                    v.findViewById<DWebView>(R.id.dialog_webview_dwebview).onClose = {
                        dialog.dismiss()
                    }
                },
                        disableLightDismiss = false,
                        dialogAnimationStyle = R.style.DialogAnimationStyle_SlideUpDown)
            }
            view.findViewById<DSettingsItemView>(R.id.app_snippet_settings_tnc).setOnClickListener {
                // Same web-view dialog as the data policy, loading TncString with its own title.
                DDialog.showCustomDialog(context, "TNC", R.layout.dialog_webview, { v: View, dialog: Dialog ->
                    config.TncString?.let {
                        v.findViewById<DWebView>(R.id.dialog_webview_dwebview).setUrl(it, "Terms & Conditions")
                    }
                    v.findViewById<DWebView>(R.id.dialog_webview_dwebview).onClose = {
                        dialog.dismiss()
                    }
                },
                        disableLightDismiss = false,
                        dialogAnimationStyle = R.style.DialogAnimationStyle_SlideUpDown)
            }
            view.findViewById<DSettingsItemView>(R.id.app_snippet_settings_gk_devbuild).setOnClickListener {
                DExternalIntent.navigateWebBrowser(context = context,url = "https://code.example/builds/staticcdn/tree/master/app")
            }

            view.findViewById<DSettingsItemView>(R.id.app_snippet_settings_gk_refresh).setOnClickListener {
                // Refresh only calls clearGk, while the clear item below also wipes the shared
                // preferences.
                DDialog.showDialogOkCancel(WeakReference(context), "Are you sure to refresh the GK?") {
                    DApplication.mDAppConfig.clearGk()
                }
            }
            view.findViewById<DSettingsItemView>(R.id.app_snippet_settings_gk_clear).setOnClickListener {
                DDialog.showDialogOkCancel(WeakReference(context), "Are you sure to clear the GK with all other SF?") {
                    val pref = DPreferences.getSharedPreferences(context)
                    // apply writes in the background, unlike the synchronous commit used by
                    // clear-cache.
                    pref.edit().clear().apply()
                    DApplication.mDAppConfig.clearGk()
                }
            }
            view.findViewById<DSettingsItemView>(R.id.app_snippet_settings_gk_set).setOnClickListener {
                // The first input is resolved to a DGK through getDGK and the second is stored as
                // its string value; any exception from the lookup or the write is sent to
                // telemetry and nothing is shown to the user.
                DDialog.showTwoInputDialogOkCancel(WeakReference(context), "Are you sure to clear the GK?") {
                    name, value -> try {
                    DApplication.mDAppConfig.setGkString(context, DGK.getDGK(name), value)
                } catch (e: Exception) {
                    DTelemetry.exception(e)
                }
                }
            }
            view.findViewById<DSettingsItemView>(R.id.app_snippet_settings_gk_check).setOnClickListener {
                DDialog.showPromptDialogOkCancel(WeakReference(context), R.string.gk_name_change) {
                    // DGK.valueOf is the enum lookup and throws IllegalArgumentException for an
                    // unknown name; as in the set dialog, the failure is sent to telemetry.
                    name -> try {
                    DDialog.showToast(WeakReference(context),"Gk Value: ${DApplication.mDAppConfig.getGKString(DGK.valueOf(name))}")
                } catch (e: Exception) {
                    DTelemetry.exception(e)
                }
                }
            }

            view.findViewById<DSettingsItemView>(R.id.app_snippet_settings_dev_connect).setOnClickListener {
                DDialog.showPreBuildDialog(DDialog.PreBuildDialogType.DEVLOPER_CONNECT, WeakReference(context))
            }
            view.findViewById<DSettingsItemView>(R.id.app_snippet_settings_share).setOnClickListener {
                DExternalIntent.shareApp(context, "I am listening to radio using Best Bengali FM Radio App. ${DUtils.getPlayStoreUrl(context)}")
            }

            // The GK overloads bind a switch to a DGK flag, and the overloads that take a context
            // bind it to a preference key. Their callbacks copy each new switch state into the
            // matching static flag for the running process.
            view.findViewById<DSettingsItemView>(R.id.app_snippet_settings_gk_ads).bindSwitch(DGK.GK_SHOW_ADS_IN_DEBUG)
            view.findViewById<DSettingsItemView>(R.id.app_snippet_settings_storage).bindSwitch(context, DCONST.PREF_DISABLE_STORAGE.name) {
                DApplicationStorage.disableStorage = it
            }
            view.findViewById<DSettingsItemView>(R.id.app_snippet_settings_notification).bindSwitch(context, DCONST.PREF_DISABLE_NOTIFICATION.name) {
                DNotification.disableNotification = it
            }
            view.findViewById<DSettingsItemView>(R.id.app_snippet_settings_disable_image_download).bindSwitch(context, DCONST.PREF_DISABLE_IMAGE_DOWNLOAD.name) {
                DImageView.disableNetworkLoad = it
            }
            view.findViewById<DSettingsItemView>(R.id.app_snippet_settings_enable_test).bindSwitch(DGK.GK_ENABLE_RELEASE_TEST)
            // The change is logged at error level and then copied to DLog.FORCE_SHOW.
            view.findViewById<DSettingsItemView>(R.id.app_snippet_settings_dlog).bindSwitch(DGK.GK_ENABLE_RELEASE_LOG) {
                DLog.e("MODIFIED LOGIN STATE $it")
                DLog.FORCE_SHOW = it
            }
            view.findViewById<DSettingsItemView>(R.id.app_pane_show_gk).setOnClickListener() {
                // Dumps the full app config into a text dialog, and the log item below does the
                // same for collected logs.
                DDialog.showDialogTextView(WeakReference(context), "App Config", DApplication.mDAppConfig.getAllAppConfig())
            }

            view.findViewById<DSettingsItemView>(R.id.app_pane_show_log).setOnClickListener() {
                DDialog.showDialogTextView(WeakReference(context), "Logging details", DLog.getAllLogs())
            }
        }

        /**
         * Applies the language through the DLocaleHelper extension and then recreates the
         * activity; the cast throws ClassCastException when the context is not a DNavActivity.
         */
        fun setLocalAndRestart(lan: String, context: Context) {
            with(DLocaleHelper) { context.setLocale(lan) }
            (context as DNavActivity).recreate();
        }
    }
}
