package `in`.belriren.d.utilities

import android.net.Uri
import android.webkit.WebResourceResponse
import java.io.ByteArrayInputStream

/**
 * Tells ad and tracker requests apart by host so DWebView can answer them with an empty
 * resource.
 */
object DAdsBlocker {
    private val AD_HOSTS = hashSetOf(
        "doubleclick.net", "googlesyndication.com", "googleadservices.com", "adservice.google.com",
        "google-analytics.com", "googletagservices.com", "googletagmanager.com", "admob.com",
        "adnxs.com", "taboola.com", "outbrain.com", "scorecardresearch.com", "amazon-adsystem.com",
        "adsafeprotected.com", "moatads.com", "criteo.com", "pubmatic.com", "rubiconproject.com"
    )

    /**
     * True when the URL's host or any of its parent domains is a known ad host.
     */
    fun isAd(url: String): Boolean {
        var host = Uri.parse(url).host?.toLowerCase() ?: return false
        while (host.contains(".")) {
            if (AD_HOSTS.contains(host)) return true
            host = host.substringAfter(".")
        }
        return false
    }

    fun createEmptyResource(): WebResourceResponse {
        return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
    }
}
