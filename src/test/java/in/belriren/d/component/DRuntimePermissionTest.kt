/*
 * Checks the storage permission helper. Without the grant it returns false, shows a toast asking
 * for access and requests WRITE_EXTERNAL_STORAGE. Once the shadow application grants that
 * permission, a new helper returns true.
 */
package `in`.belriren.d.component

import android.Manifest
import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = ScreensTestApplication::class)
class DRuntimePermissionTest {
    @Test
    fun storagePermission_isAskedWithAToast_thenGranted() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        assertFalse(DRuntimePermission().isStoragePermissionGranted(activity))
        assertEquals("Please allow storage access to continue.", ShadowToast.getTextOfLatestToast())
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])

        // Granting through the shadow application makes the next check find the permission already
        // held, so no new request is needed.
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertTrue(DRuntimePermission().isStoragePermissionGranted(activity))
    }
}
