/*
 * Checks that, with the widget test application's config, validating the minimum version leaves
 * the config reporting that no upgrade is needed.
 */
package `in`.belriren.d.utilities

import `in`.belriren.d.WidgetsTestApplication
import `in`.belriren.d.component.DApplication
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DActivityAppConfigTest {
    @Test
    fun noMinimumVersion_needsNoUpgrade() {
        val config = DApplication.mDAppConfig
        config.validateMinVersion()
        assertFalse(config.needUpgrade())
    }
}
