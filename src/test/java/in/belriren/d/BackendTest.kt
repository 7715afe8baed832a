package `in`.belriren.d

import org.junit.AfterClass
import org.junit.BeforeClass
import stubs.backend.BackendServer

/** Base of the tests that reach the backend stand-in; it starts before the application does. */
abstract class BackendTest {
    companion object {
        lateinit var backend: BackendServer

        // Before the application starts, so DTelemetry's launch call already reaches the stand-in.
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = BackendServer.start()
            System.setProperty(DNetwork.BASE_URL_PROPERTY, backend.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            System.clearProperty(DNetwork.BASE_URL_PROPERTY)
            backend.stop()
        }
    }
}
