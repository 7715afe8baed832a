/*
 * Checks that shaking the device opens the bug-report dialog. A minimal DNavActivity is started
 * and a fake accelerometer is added to Robolectric's sensor manager. The detector then starts
 * observing, and alternating readings are fed to every listener. Finally the main looper is
 * drained and the fragment tagged BUG_REPORT is looked up.
 */
package `in`.belriren.d

import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import `in`.belriren.d.component.DNavActivity
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** The smallest screen of the library's navigation activity. */
class ShakeTestActivity : DNavActivity() {
    /**
     * Every hook is empty, so only the shake detector adds behaviour to this activity.
     */
    override fun getResorceLayout() = R.layout.view_row_list
    override fun onCommonBackPressed(isLast: Boolean) {}
    override fun handleIntent(intent: Intent) {}
    override fun onBeforeRenderingUI() {}
    override fun onAfterRenderingUI() {}
    override fun onBootStart() {}
}

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DShakeDetectorTest {
    @Test
    fun shakingOpensTheReportBugDialog() {
        val activity = Robolectric.buildActivity(ShakeTestActivity::class.java).setup().get()
        val sensors = shadowOf(activity.getSystemService(SensorManager::class.java))
        // The fake sensor is added before the detector starts, so that an accelerometer exists
        // when the detector begins listening.
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        sensors.addSensor(accelerometer)

        DShakeDetector(activity).startObservationLifeCyler()
        // Each reading flips the sign on all three axes: i=0 gives 15, i=1 gives -15, and so on.
        // That makes eight sharp reversals, with timestamps rising by 300 per reading.
        repeat(8) { i ->
            val x = if (i % 2 == 0) 15f else -15f
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, x, x)).setTimestamp(i * 300L).build())
        }
        // The dialog comes from a fragment transaction, which runs asynchronously, so the looper
        // is drained before the tag lookup.
        shadowOf(Looper.getMainLooper()).idle()

        assertNotNull(activity.supportFragmentManager.findFragmentByTag("BUG_REPORT"))
    }
}
