/*
 * Application subclass that supplies the app config, with its language taken from the build
 * flavor, and creates the process-wide network and Firebase managers at startup.
 */
package `in`.peerreview.fmradio

import `in`.belriren.d.component.DApplication
import `in`.peerreview.belriren.google.DApplicationFireBaseManager

class FMRadioApplication : DApplication() {
    /**
     * These lateinit managers are set in onCreate; reading them before then throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var mNetworkManager: NetworkManager
        lateinit var mDFireBaseManager: DApplicationFireBaseManager
    }

    override fun getAppConfig(): AppConfig {
        return AppConfig("in.peerreview.fmradioindia",
            100,
            "8.0.100",
            false,
            BuildVariation.getLangForFlavor(),
            false)
    }
    override fun onCreate() {
        super.onCreate()
        mNetworkManager = NetworkManager(this)
        mDFireBaseManager = DApplicationFireBaseManager()
    }

    override fun onTerminate() {
        // The network manager is released before the base class tears down.
        mNetworkManager.onDestroy()
        super.onTerminate()
    }
}
