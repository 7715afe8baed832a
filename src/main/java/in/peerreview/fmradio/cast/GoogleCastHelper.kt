package `in`.peerreview.fmradio.cast

import android.app.Activity
import android.content.Context

import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider

import `in`.belriren.d.DLog

/**
 * Starts the Cast framework for the activity, so the action bar's media route button can find cast
 * devices. Where Google Play services can't run the framework, that is logged and the app goes on
 * without casting.
 */
class GoogleCastHelper(activity: Activity) {
    var mCastContext: CastContext? = null

    init {
        DLog.trace()
        try {
            mCastContext = CastContext.getSharedInstance(activity)
        } catch (e: Exception) {
            DLog.e("Cast is not available: $e")
        }
    }
}

/**
 * Named in the manifest's cast OPTIONS_PROVIDER_CLASS_NAME meta-data: casts to the default media receiver.
 */
class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        return CastOptions.Builder()
            .setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
            .build()
    }

    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
        return null
    }
}
