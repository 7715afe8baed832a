/*
 * Receives Firebase Cloud Messaging pushes. When a message carries a notification with a non-empty
 * title, it shows a local notification whose tap intent launches the app with every data pair as
 * extras, and reports title, body and the PUSH_NOTIFICATION_ID value to mDFireBaseManager. New
 * registration tokens go to the same manager for sending to the server.
 */
package `in`.peerreview.belriren.google

import android.content.Intent

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import `in`.belriren.d.DLog
import `in`.belriren.d.DNotification
import `in`.belriren.d.component.DApplication

class DFireBaseMessagingService : FirebaseMessagingService() {
    var mDFireBaseManager = DApplicationFireBaseManager()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        DLog.trace("$remoteMessage")

        // Check if message contains a notification payload.
        if (remoteMessage.notification?.title.isNullOrEmpty().not()) {

            val title = remoteMessage.notification?.title
            val body = remoteMessage.notification?.body


            val appPackageName = DApplication.appContext.packageName
            // getLaunchIntentForPackage may return null; the safe calls then skip the extras and
            // the notification receives a null intent.
            val clickIntent = packageManager.getLaunchIntentForPackage(appPackageName)
            remoteMessage.data?.run {
                entries.forEach { (key, value) ->
                    DLog.d("Building Extra with key:$key with value $value.")
                    clickIntent?.putExtra(key, value)
                    clickIntent?.putExtra("type", "PUSH_NOTIFICATION")
                }
            }
            DNotification.showNotification(DApplication.appContext, title = title, subtitle = body, intent = clickIntent)
            mDFireBaseManager.notify(DApplicationFireBaseManager.Payload(title, body, remoteMessage.data["PUSH_NOTIFICATION_ID"]))
        }
    }

    override fun onNewToken(token: String) {
        DLog.trace(token)

        mDFireBaseManager.sendRegistrationToServer(token)
    }

}
