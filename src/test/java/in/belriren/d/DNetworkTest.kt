/*
 * Runs the library's networking against the stub backend that BackendTest provides, then reads
 * back what the backend recorded: DSimpleStore list fetches and counters, DTelemetry, and the
 * remote app config. Requests finish on other threads and report through callbacks, so each test
 * polls with a local waitFor that drains the main looper between real sleeps. The last test points
 * DNetwork at a closed port through a system property and restores the backend url in finally. The
 * property is process-wide, and the other tests reach the backend through it.
 */
package `in`.belriren.d

import android.os.Looper
import `in`.belriren.d.component.DApplication
import java.net.ServerSocket
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The library's application with the app's config, without the app's own managers. */
class NetworkTestApplication : DApplication() {
    override fun getAppConfig() = AppConfig("in.peerreview.fmradioindia", 100, "8.0.100", false)
}

@RunWith(RobolectricTestRunner::class)
@Config(application = NetworkTestApplication::class)
class DNetworkTest : BackendTest() {

    /**
     * The field names follow the JSON keys of the station objects, including _id and hash_tag,
     * because fetchRemoteList fills the results into this class.
     */
    data class Station(val _id: String, val name: String, val url: String, val hash_tag: ArrayList<String>)

    /**
     * Unlike the waitFor used by the widget tests, this one only runs messages already due and
     * never moves the clock. 250 rounds of 20 ms sleeps give about five seconds.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Calls fetchRemoteList on a fresh thread, joins it, then polls until a callback has stored a
     * result. Whichever callback ran fills its side of the pair, the list on success or the
     * message on error, and leaves the other side null.
     */
    private fun <T> fetch(url: String, cls: Class<T>): Pair<List<T>?, String?> {
        var result: Pair<List<T>?, String?>? = null
        val thread = Thread {
            DSimpleStore<T>().fetchRemoteList(url, cls, { result = Pair(it, null) }, { result = Pair(null, it) })
        }
        thread.start()
        thread.join()
        // The poll also covers callbacks that arrive after the join, delivered through the main
        // looper.
        waitFor("fetchRemoteList") { result != null }
        return result!!
    }

    @Test
    fun fetchRemoteList_getsTheStationsOfTheTags() {
        val (list, _) = fetch("http://simplestore.example/api/nodel_radiohunt/find?status=active&_limit=2000&hash_tag=in:livetv,tamil", Station::class.java)

        // Four stations are expected, in this order. The second one's url is served from the
        // backend's /files path, and its tags keep their order.
        assertEquals(listOf("Tamil Oli", "News 24 Live", "Sports Now TV", "Telugu Vaarthalu"), list!!.map { it.name })
        assertTrue(list[1].url.startsWith(backend.baseUrl + "/files/"))
        assertEquals(listOf("news", "livetv", "hindi"), list[1].hash_tag)
    }

    @Test
    fun hitAndRank_changeTheServersCounts() {
        val store = DSimpleStore<Station>()
        // Two hits of 1 on count_click, a rank up on r02 and a rank down on r03 are queued, then
        // flashAll sends them. The expected 82, 10 and 6 are what the backend's stored counts
        // reach after these changes.
        store.hit("r02", "count_click", 1)
        store.hit("r02", "count_click", 1)
        store.rank("r02", "rank", true)
        store.rank("r03", "rank", false)
        store.flashAll()

        waitFor("counts") { backend.station("r02")!!.get("count_click").asInt == 82 }
        waitFor("ranks") { backend.station("r02")!!.get("rank").asInt == 10 && backend.station("r03")!!.get("rank").asInt == 6 }
    }

    @Test
    fun hit_sendsByItselfOnceMoreThanTenAreQueued() {
        val store = DSimpleStore<Station>()
        // Eleven hits, more than ten, and no flashAll: the store is expected to send the batch by
        // itself, which takes count_success to 51.
        repeat(11) { store.hit("r04", "count_success", 1) }

        waitFor("batch") { backend.station("r04")!!.get("count_success").asInt == 51 }
    }

    @Test
    fun telemetry_reachesTheServerWithTheLaunchSession() {
        // The telemetry session is set asynchronously after launch, so the test waits for it
        // before sending an action.
        waitFor("session") { DTelemetry.session != null }
        DTelemetry.action("TEST_ACTION", hashMapOf("fm_id" to "r01"))
        DTelemetry.flashAll()

        // Each read of backend.analytics synchronizes on the backend, so the list is never read
        // while another holder of that lock is changing it.
        waitFor("action") { synchronized(backend) { backend.analytics.any { it.get("tag")?.asString == "TEST_ACTION" } } }
        val item = synchronized(backend) { backend.analytics.last { it.get("tag")?.asString == "TEST_ACTION" } }
        assertEquals("r01", item.get("fm_id").asString)
        val session = item.get("session").asString
        // The action must carry the same session id as a launch event the backend has already
        // received, which ties the action to this run's launch.
        assertTrue(synchronized(backend) { backend.analytics.any { it.get("type").asString == "launch" && it.get("session").asString == session } })
    }

    @Test
    fun appConfig_refreshReadsTheRemoteItems() {
        // mDAppConfig is the shared config held by DApplication. Adding to onRefreshCb and then
        // calling refresh starts a remote read, and the callback flags when that read is done.
        val config = DApplication.mDAppConfig
        var refreshed = false
        config.onRefreshCb.add { refreshed = true }
        config.refresh()

        waitFor("refresh") { refreshed }
        assertEquals("New: live TV channels are here", config.getGKString(DGK.GK_ANNOUNCEMENT))
        // The second argument is the default, so getting 5 rather than 2 shows the remote value
        // was used.
        assertEquals(5, config.getGKInt(DGK.GK_INTERSTITIAL_AD_FRQ, 2))
        assertTrue(config.getGkBoolean(DGK.GK_ENABLE_VIDEO))
        assertFalse(config.needUpgrade())
    }

    @Test
    fun errorAnswerAndClosedPort_endInOnError() {
        val (list, error) = fetch("http://store.example/api/nodel_radiohunt/none", Station::class.java)
        assertEquals(null, list)
        assertEquals("No endpoint GET /api/nodel_radiohunt/none", error)

        // Binding port 0 takes a free port from the system, and use closes the socket at once, so
        // nothing listens on that port and a connection to it is refused.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty(DNetwork.BASE_URL_PROPERTY, "http://127.0.0.1:$port")
        val calls = ArrayList<String>()
        try {
            // The callbacks are expected in the order before, error, complete, with no success;
            // the poll ends once three have arrived.
            DNetwork.get("http://store.example/api/nodel_radiohunt?id=r01", object : DNetwork.Callback {
                override fun onBeforeSend() { calls.add("before") }
                override fun onSuccess(obj: JSONObject) { calls.add("success") }
                override fun onError(msg: String) { calls.add("error: $msg") }
                override fun onComplete() { calls.add("complete") }
            })
            waitFor("closed port") { calls.size == 3 }
        } finally {
            // Restored in finally even if the wait times out, because the other tests depend on
            // this global property.
            System.setProperty(DNetwork.BASE_URL_PROPERTY, backend.baseUrl)
        }
        assertEquals("before", calls[0])
        assertTrue(calls[1], calls[1].startsWith("error: Connection refused"))
        assertEquals("complete", calls[2])
    }
}
