/*
 * Checks that the night-mode choice is stored and that applying the theme sets AppCompat's default
 * night mode from it, both when turned on and when turned off.
 */
package `in`.belriren.d

import androidx.appcompat.app.AppCompatDelegate
import `in`.belriren.d.component.ScreensTestApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ScreensTestApplication::class)
class DThemeTest {
    @Test
    fun nightMode_isStoredAndApplied() {
        val app = RuntimeEnvironment.getApplication()
        DTheme.setIsNightModeEnabled(app, true)
        // Clearing the in-memory flag makes the test expect the applied mode to come from the
        // stored setting rather than from this field.
        DTheme.isNightModeEnabled = false
        DTheme.applyThemeOnActivity(app)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        DTheme.setIsNightModeEnabled(app, false)
        DTheme.applyThemeOnActivity(app)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }
}
