/*
 * Builds the media-style notification for the playback service from the session's current
 * metadata, with a button row chosen by a playback Type. init stores the PendingIntent that
 * reopens a given activity; it must run first for a tap on the notification to open anything.
 * getNotification asks buildCommonNotification for the shared builder, then adds four actions and
 * a title for the Type. getNotificationAction maps each Action to an icon, label and media-button
 * PendingIntent, so taps arrive at the session as media button events. On Android 5.0 or 5.1
 * HUAWEI devices the MediaStyle is left out.
 */
package `in`.belriren.android.utils.new_

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver

import `in`.belriren.android.utils.R
import `in`.belriren.d.DLog
import `in`.belriren.d.component.DApplication

object MediaStyleNotification {
    /**
     * Chooses which buttons and title getNotification produces; each value yields exactly four
     * actions.
     */
    enum class Type{
        TRY_PAY,PLAY,NOT_PLAY,ERROR,LOADING
    }
    /**
     * Each value maps to one button in getNotificationAction; PLAYING is the play button and
     * LOADING pauses playback.
     */
    enum class Action{
        NO_ACTION,
        PLAY_PAUSE,
        PLAYING,
        PAUSE,
        NEXT,
        PREVIOUS,
        QUIT,
        LOADING
    }

    const val NOTIFICATION_ID = 111
    var mContentInent: PendingIntent?=null
    /**
     * With FLAG_UPDATE_CURRENT and request code 0, each call updates the one stored PendingIntent;
     * CLEAR_TOP brings an existing instance of cls forward instead of stacking a new one.
     */
    fun init(context: Context,cls:Class<out Activity>){
        val notificationIntent = Intent(context, cls)
        notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TOP
        mContentInent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent
                .FLAG_UPDATE_CURRENT)
    }

    /**
     * The order of addAction calls sets the action indices used by setShowActionsInCompactView(0,
     * 1, 2): for PLAY the compact view shows previous, pause and next, and quit appears only when
     * expanded.
     */
    fun getNotification(context:Context,mediaSession: MediaSessionCompat,type: Type): Notification {
        DLog.trace(type.name)
        val builder = buildCommonNotification(mediaSession,context)
        when (type) {
            Type.TRY_PAY -> {
                // Here the middle button shows the loading icon, but tapping it sends a pause.
                builder.addAction(getNotificationAction(context,Action.PREVIOUS))
                builder.addAction(getNotificationAction(context,Action.LOADING))
                builder.addAction(getNotificationAction(context,Action.NEXT))
                builder.addAction(getNotificationAction(context,Action.QUIT))
                // This overrides the title set from metadata; with no metadata only the prefix
                // shows.
                builder.setContentTitle("Try Playing ${mediaSession.controller.metadata?.description?.title ?: ""}")
            }
            Type.PLAY -> {
                builder.addAction(getNotificationAction(context,Action.PREVIOUS))
                builder.addAction(getNotificationAction(context,Action.PAUSE))
                builder.addAction(getNotificationAction(context,Action.NEXT))
                builder.addAction(getNotificationAction(context,Action.QUIT))
                builder.setContentTitle("Playing ${mediaSession.controller.metadata?.description?.title ?: ""}")
            }
            Type.NOT_PLAY -> {
                builder.addAction(getNotificationAction(context,Action.PREVIOUS))
                // Not playing and error both offer a play button in the middle slot.
                builder.addAction(getNotificationAction(context,Action.PLAYING))
                builder.addAction(getNotificationAction(context,Action.NEXT))
                builder.addAction(getNotificationAction(context,Action.QUIT))
                builder.setContentTitle("Stop Playing ${mediaSession.controller.metadata?.description?.title ?: ""}")
            }
            Type.ERROR -> {
                builder.addAction(getNotificationAction(context,Action.PREVIOUS))
                builder.addAction(getNotificationAction(context,Action.PLAYING))
                builder.addAction(getNotificationAction(context,Action.NEXT))
                builder.addAction(getNotificationAction(context,Action.QUIT))
                builder.setContentTitle("Error Playing ${mediaSession.controller.metadata?.description?.title ?: ""}")
            }
            Type.LOADING -> {
                // Three inert slots hold the compact-view positions so that quit stays fourth.
                builder.addAction(getNotificationAction(context,Action.NO_ACTION))
                builder.addAction(getNotificationAction(context,Action.NO_ACTION))
                builder.addAction(getNotificationAction(context,Action.NO_ACTION))
                builder.addAction(getNotificationAction(context,Action.QUIT))
                // This replaces any metadata title set in buildCommonNotification.
                builder.setContentTitle("Tap to open the app")
            }
        }
        return builder.build()
    }

    /**
     * Metadata, when present, fills title, text, subtext and category, and each Type then replaces
     * the title.
     */
    private fun buildCommonNotification(mediaSession: MediaSessionCompat,context: Context): NotificationCompat.Builder {
        val builder = NotificationCompat.Builder(context, DApplication.CHANNEL_ID_LOW)
        val metadata = mediaSession.controller.metadata
        if (metadata != null) {
            val description = metadata.description
            builder.setContentTitle(description.title)
            builder.setContentText(description.subtitle)
            builder.setSubText(description.description)
            // The logo set further down always replaces this metadata bitmap.
            builder.setLargeIcon(description.iconBitmap)
            builder.setCategory(NotificationCompat.CATEGORY_TRANSPORT)
        }
        if (mContentInent != null) builder.setContentIntent(mContentInent)
        // Dismissing the notification sends a stop media-button event to the session.
        builder.setDeleteIntent(
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                        context,
                        PlaybackStateCompat.ACTION_STOP
                )
        )
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC) //show on lock screen
        //adds up the media style to the notification
        if (!isLolliPopHuawei) {
            builder.setStyle(
                    MediaStyle()
                            .setMediaSession(mediaSession.sessionToken)
                            .setShowActionsInCompactView(0, 1, 2)
                            .setShowCancelButton(true)
                            .setCancelButtonIntent(
                                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                                            context,
                                            PlaybackStateCompat.ACTION_STOP
                                    )
                            )
            )
        }
        // Max priority together with the low-importance channel id; on Android 8 and later the
        // channel's importance governs display.
        builder.priority = NotificationCompat.PRIORITY_MAX

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The same small icon is used on both branches; only the accent color depends on the
            // version.
            builder.setSmallIcon(R.drawable.ic_stat_radio)
            //define color
            builder.color =
                    ContextCompat.getColor(context, R.color.tintBackground)
        } else {
            builder.setSmallIcon(R.drawable.ic_stat_radio)
        }

        builder.setAutoCancel(false)
        builder.setLargeIcon(
                BitmapFactory.decodeResource(
                        context.resources,
                        R.drawable.utils_ic_logo
                )
        )
        // Ongoing and not auto-cancelled, so a tap or a swipe does not remove it.
        builder.setOngoing(true)
        return builder
    }

    /**
     * Every Action value has its own branch, so the result depends only on the enum value.
     */
    private fun getNotificationAction(context:Context,action: Action): NotificationCompat.Action {
        return when (action) {
            Action.PLAYING -> {
                NotificationCompat.Action(
                        R.drawable.utils_ic_play, context.resources.getString(R.string.play),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(
                                context, PlaybackStateCompat.ACTION_PLAY
                        )
                )
            }
            Action.PAUSE -> {
                NotificationCompat.Action(
                        R.drawable.utils_ic_pause, context.resources.getString(R.string.pause),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(
                                context, PlaybackStateCompat.ACTION_PAUSE
                        )
                )
            }
            // Uses the pause icon and label but sends the play-pause toggle.
            Action.PLAY_PAUSE -> {
                NotificationCompat.Action(
                        R.drawable.utils_ic_pause, context.resources.getString(R.string.pause),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(
                                context, PlaybackStateCompat.ACTION_PLAY_PAUSE
                        )
                )
            }
            Action.NO_ACTION -> {
                NotificationCompat.Action(
                        R.drawable.utils_ic_loading, context.resources.getString(R.string.loading),
                        null
                )
            }
            Action.NEXT -> {
                NotificationCompat.Action(
                        R.drawable.utils_ic_next, context.resources.getString(R.string.next),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(
                                context, PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        )
                )
            }
            Action.PREVIOUS -> {
                NotificationCompat.Action(
                        R.drawable.utils_ic_prev, context.resources.getString(R.string.prev),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(
                                context, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        )
                )
            }
            Action.QUIT -> {
                NotificationCompat.Action(
                        R.drawable.utils_ic_quit, context.resources.getString(R.string.quit),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(
                                context, PlaybackStateCompat.ACTION_STOP
                        )
                )
            }
            Action.LOADING -> {
                NotificationCompat.Action(
                        R.drawable.utils_ic_loading, context.resources.getString(R.string.loading),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(
                                context, PlaybackStateCompat.ACTION_PAUSE
                        )
                )
            }
            else -> {
                NotificationCompat.Action(
                        R.drawable.utils_ic_stop, context.resources.getString(R.string.error),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(
                                context, PlaybackStateCompat.ACTION_PLAY
                        )
                )
            }
        }
    }

    fun clearAllNotification(context: Context) {
        // cancelAll removes every notification this app has posted, not just NOTIFICATION_ID; a
        // null manager is skipped.
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager?
        manager?.cancelAll()
    }

    /**
     * True only on API 21 or 22 with a manufacturer equal to HUAWEI ignoring case; for example a
     * device reporting "huawei" on API 22 gets a notification without MediaStyle.
     */
    val isLolliPopHuawei: Boolean
        get() = (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)
                && Build.MANUFACTURER.equals(
                "HUAWEI",
                ignoreCase = true
        )

}
