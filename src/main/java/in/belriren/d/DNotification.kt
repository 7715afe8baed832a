/*
 * Builds and posts system notifications, and a global disableNotification switch can suppress
 * them. buildNotification assembles a builder from icons, an optional title, expanded text, a tap
 * intent and a priority paired with a channel. showNotification builds that and posts it under
 * noti_id. showCustomImageNotification instead fills a RemoteViews layout, either the default one
 * with a downloaded image or one the caller supplies, and posts it under a request code that can
 * repeat, so later posts replace earlier ones.
 */
package `in`.belriren.d

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.squareup.picasso.Picasso

import `in`.belriren.d.component.DApplication

object DNotification {
    /**
     * Used by custom notifications posted with isSameNotification as both the PendingIntent
     * request code and the notification id, so each such post replaces the previous one.
     */
    var REQ_CODE = 99
        private set
    var disableNotification = false

    fun buildNotification(context: Context,
                          small_icon: Int = android.R.drawable.ic_dialog_alert,
                          large_icon: Int = android.R.drawable.ic_dialog_alert,
                          title: String? = null,
                          subtitle: String? = null,
                          intent: Intent? = null,
                          noti_id: Int = NotificationID.id,
                          isHighPri: Boolean = false
    ): NotificationCompat.Builder {
        val notBuilder = NotificationCompat.Builder(context)
                .setSmallIcon(small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, large_icon))
                .setColor(ContextCompat.getColor(context, R.color.transparent))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
        if (subtitle != null)
            notBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(subtitle))
        if (title != null)
            notBuilder.setContentTitle(title)
        if (intent != null) {
            // noti_id doubles as the request code. With FLAG_UPDATE_CURRENT, an existing matching
            // pending intent gets this intent's extras instead of a new one being created.
            val pendingIntent = PendingIntent.getActivity(context, noti_id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT)
            notBuilder.setContentIntent(pendingIntent)
        }
        // High priority pairs maximum priority and vibration with the high channel. On API 26 and
        // up the channel's importance governs, while priority applies on older versions. The
        // pattern alternates off and on durations in milliseconds, starting with a 1000 ms wait.
        if (isHighPri) {
            notBuilder.setPriority(Notification.PRIORITY_MAX)
                    .setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
            notBuilder.setChannelId(DApplication.CHANNEL_ID_HIGH)
        } else {
            notBuilder.priority = Notification.PRIORITY_DEFAULT
            notBuilder.setChannelId(DApplication.CHANNEL_ID_LOW)
        }

        return notBuilder
    }


    fun showNotification(context: Context,
                         small_icon: Int = android.R.drawable.ic_dialog_alert,
                         large_icon: Int = android.R.drawable.ic_dialog_alert,
                         title: String? = null,
                         subtitle: String? = null,
                         intent: Intent? = null,
                         noti_id: Int = NotificationID.id,
                         isForce: Boolean = false
    ) {
        DLog.trace()
        // isForce overrides the disable switch, and showCustomImageNotification has no such
        // override.
        if (disableNotification == true && isForce == false) {
            DLog.d("Ignored showing Notification as it is disabled uisng setting")
            return
        }
        // isHighPri is not passed, so notifications shown here always use default priority and the
        // low channel.
        val notification = buildNotification(context, small_icon, large_icon, title, subtitle,
                intent, noti_id).build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Set after build, replacing the transparent colour given to the builder.
            notification.color = context.resources.getColor(R.color.error_color_dark, null)
        }
        val notificationManager = context.getSystemService(
                Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posting again with the same noti_id replaces the notification already shown under that
        // id.
        notificationManager.notify(noti_id, notification)
    }

    /**
     * @param layoutRes if value is null then DCustom notification layout will be used
     * @param render render callback invoked with the views when layoutRes is given
     */
    @Throws(Throwable::class)
    fun showCustomImageNotification(
            context: Context,
            small_icon: Int = R.drawable.ic_notification,
            imgUrl: String,
            title: String,
            subtitle: String,
            intent: Intent? = null,
            isSameNotification: Boolean = true,
            layoutRes: Int? = null,
            render: ((RemoteViews) -> Unit)? = null, isHighPri: Boolean = false
    ) {

        DLog.trace()
        if (disableNotification == true) {
            DLog.d("Ignored showing Notification as it is disabled uisng setting")
            return
        }
        // With isSameNotification false the code is drawn from 0 to 1000 inclusive, so separate
        // notifications usually, but not always, stay apart.
        val requestCode = if (isSameNotification) REQ_CODE else (0..1000).random()

        val collapsedView: RemoteViews
        if (layoutRes == null) {
            collapsedView = RemoteViews(context.packageName, R.layout.notification_custom)
            collapsedView.setTextViewText(R.id.title, title)
            collapsedView.setTextViewText(R.id.subtitle, subtitle)
            try {
                // Picasso's synchronous get blocks while downloading and throws if called on the
                // main thread, so this method has to run off it. Any failure is caught, and the
                // notification is then shown without the image.
                collapsedView.setBitmap(R.id.img_imgview, "setImageBitmap", Picasso.get().load(imgUrl).get())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            collapsedView = RemoteViews(context.packageName, layoutRes)
            // With a custom layout, filling its views is left entirely to render. title, subtitle
            // and imgUrl are not applied to it.
            render?.invoke(collapsedView)
        }

        val notBuilder = NotificationCompat.Builder(context)
                .setSmallIcon(small_icon)
                .setContent(collapsedView)
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        if (intent != null) {
            val pendingIntent = PendingIntent.getActivity(context, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT)
            notBuilder.setContentIntent(pendingIntent)
        }


        if (isHighPri) {
            notBuilder.setPriority(Notification.PRIORITY_MAX)
                    .setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
            notBuilder.setChannelId(DApplication.CHANNEL_ID_HIGH)
        } else {
            notBuilder.priority = Notification.PRIORITY_DEFAULT
            notBuilder.setChannelId(DApplication.CHANNEL_ID_LOW)
        }

        val notificationManager = context
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = notBuilder.build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notification.color = context.resources.getColor(R.color.error_color_dark, null)
        }
        // requestCode serves as the notification id as well, so the same value both updates the
        // pending intent and replaces the shown notification.
        notificationManager.notify(requestCode, notification)
    }


}
