/*
 * Checks that a splash view built from an empty attribute set shows the app's version in its
 * version text.
 */
package `in`.belriren.d

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DSplashViewTest {
    @Test
    fun showsTheAppVersion() {
        val splash = DSplashView(newActivity(), attrs())
        assertEquals("1.0 (1)", splash.findViewById<DTextView>(R.id.app_snippet_splash_version).text.toString())
    }
}
