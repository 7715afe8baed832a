package `in`.peerreview.belriren.google

import `in`.belriren.d.component.DApplication

/** The library's application with the app's config and, as the app does, the Firebase manager. */
class GoogleTestApplication : DApplication() {
    override fun getAppConfig() = AppConfig("in.peerreview.fmradioindia", 100, "8.0.100", false)

    override fun onCreate() {
        super.onCreate()
        DApplicationFireBaseManager()
    }
}
