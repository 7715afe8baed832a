/*
 * Base Application that subclasses configure through getAppConfig. attachBaseContext first applies
 * the configured default language. onCreate then stores the context and config in companion
 * fields, creates the notification channels, builds the activity config, and starts lifecycle
 * tracking, the OS broadcast receiver, the network receiver and telemetry. onTerminate tears down
 * lifecycle tracking and the broadcast receiver, then runs the count check.
 */
package `in`.belriren.d.component

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build

import `in`.belriren.d.DLocaleHelper
import `in`.belriren.d.DLog
import `in`.belriren.d.DNetworkReceiver
import `in`.belriren.d.DTelemetry
import `in`.belriren.d.lifecyle.DLifeCycleManager
import `in`.belriren.d.utilities.DActivityAppConfig
import `in`.belriren.d.utilities.DCountMatcher

abstract class DApplication : Application() {
    companion object {
        /**
         * lateinit: reading this before onCreate sets it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var sAppConfig: AppConfig
        lateinit var mDAppConfig: DActivityAppConfig

        val CHANNEL_ID_HIGH = "DAPPLICATION_NOTIFICATION_CHANNEL_HIGH"
        val CHANNEL_ID_LOW = "DAPPLICATION_NOTIFICATION_CHANNEL_LOW"
        lateinit var appContext: Context
    }

    data class AppConfig(
        val APPLICATION_ID: String,
        val VERSION_CODE: Int,
        val VERSION_NAME: String,
        val DEBUG: Boolean,
        val defaultLang: String = "en",
        val isRingToneSound: Boolean = false
    )

    abstract fun getAppConfig(): AppConfig

    override fun onCreate() {
        DLog.trace()
        super.onCreate()
        appContext = this
        // Must come before createNotificationChannel and DActivityAppConfig, because both read
        // sAppConfig.
        sAppConfig = getAppConfig()
        createNotificationChannel()
        mDAppConfig = DActivityAppConfig(this, sAppConfig)
        DLifeCycleManager.onApplicationCreate(this)
        DBroadcastReceiver.init(this)
        DNetworkReceiver.init(this)
        DTelemetry.init(this)
        DLog.markEnd()
    }

    override fun onTerminate() {
        DLog.trace()
        super.onTerminate()
        DLifeCycleManager.onApplicationDestroy()
        DBroadcastReceiver.destroy(this)
        DCountMatcher.validate()
    }

    override fun attachBaseContext(base: Context) {
        // Runs before onCreate, while sAppConfig is still unset, so getAppConfig is called
        // directly here and called again in onCreate.
        DLog.d("==============>    STARTING APP NOW      <======================")
        // set language
        super.attachBaseContext(DLocaleHelper.onAttach(base, getAppConfig().defaultLang))
    }

    /**
     * Adding this helps to show Notification on Android 8+
     */
    private fun createNotificationChannel() {
        DLog.trace()
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only on API 26 and later; older versions skip the whole block.
            val highChanel = NotificationChannel(
                CHANNEL_ID_HIGH,
                "Example Service Channel",
                NotificationManager.IMPORTANCE_HIGH
            )
            // The high channel plays the default notification ringtone only when the config asks
            // for it.
            if (sAppConfig.isRingToneSound) {
                highChanel.setSound(
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
                )
            } else {
                // Passing null for the sound and its attributes makes the channel silent.
                highChanel.setSound(null, null)
            }

            val lowChanel =
                NotificationChannel(
                    CHANNEL_ID_LOW,
                    "Example Service Channel",
                    NotificationManager.IMPORTANCE_LOW
                )
            // The low channel is always silent, whatever the config says.
            lowChanel.setSound(null, null)

            // Register the channels with the system
            val notificationManager = getSystemService(NotificationManager::class.java)
            // If the service lookup returns null, no channel is created and no error is raised.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(highChanel)
                notificationManager.createNotificationChannel(lowChanel)
            }
        }

    }
}
