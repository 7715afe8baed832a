/*
 * Stores the night-mode choice in DPreferences under NIGHT_MODE and applies it as AppCompat's
 * default night mode. setIsNightModeEnabled only saves the choice; applyThemeOnActivity reads it
 * back, defaulting to false, and sets the mode.
 */
package `in`.belriren.d

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate

object DTheme {
    private val NIGHT_MODE: String = "NIGHT_MODE"
    var isNightModeEnabled: Boolean = false

    @Suppress("DEPRECATION")
    fun setIsNightModeEnabled(context: Context, isNightModeEnabled: Boolean) {
        DLog.trace()
        this.isNightModeEnabled = isNightModeEnabled
        val sharedPreferenceEDITOR = DPreferences.getSharedPreferences(context).edit()
        sharedPreferenceEDITOR.putBoolean(NIGHT_MODE, isNightModeEnabled)
        // apply() writes asynchronously; the in-memory flag is already updated above.
        sharedPreferenceEDITOR.apply()
    }

    fun applyThemeOnActivity(context: Context) {
        DLog.trace()
        isNightModeEnabled = DPreferences.getSharedPreferences(context).getBoolean(NIGHT_MODE, false)
        if (isNightModeEnabled) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
    }
}
