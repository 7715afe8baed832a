/*
 * Shared UI glue of the radio app: binds a station's data into item views and action buttons,
 * turns a station into a one-item play list for MediaPlayerClient, and opens dialogs and screens.
 * A play request by id goes through the network manager's entry cache, then playRadioByObj, then
 * MediaPlayerClient.loadList. Item clicks route through MainActivity's navigation. Several helpers
 * cast the given Context to MainActivity or Activity, so the view or context passed in must belong
 * to one.
 */
package `in`.peerreview.fmradio.subview

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import `in`.belriren.android.utils.new_.MediaPlayerClient
import `in`.belriren.d.DExtendedImageView
import `in`.belriren.d.DExternalIntent
import `in`.belriren.d.DFTUXView
import `in`.belriren.d.DLanguageSelection
import `in`.belriren.d.DLocaleHelper
import `in`.belriren.d.DLocaleHelper.setLocale
import `in`.belriren.d.DLog
import `in`.belriren.d.DPendingExecutor
import `in`.belriren.d.DStateImageButton
import `in`.belriren.d.player.DPlayItem
import `in`.belriren.d.player.PLAYER_TYPE
import `in`.belriren.d.views.DDialog
import `in`.peerreview.belriren.youtube.AppPaneYouTubeActivity
import `in`.peerreview.fmradio.FMRadioApplication
import `in`.peerreview.fmradio.NetworkManager
import `in`.peerreview.fmradio.R
import `in`.peerreview.fmradio.activity.MainActivity
import java.lang.ref.WeakReference

/**
 * Shared rendering and actions of the radio app: a station's views, the player controls and the
 * app-wide dialogs.
 */
object Utils {

    /**
     * Looks the station up (cache, else server) and plays it; onError gets the failure message.
     */
    fun playRadioById(id: String, playNow: Boolean, onError: ((String) -> Unit)? = null) {
        DLog.trace(id)
        // onSuccessUI plays the found entry with the same playNow flag. onErrorUI forwards the
        // message, so when onError is null a failure is dropped.
        FMRadioApplication.mNetworkManager.mRadioEntryCache.getAsync(id,
            object : DPendingExecutor.PendingExecution<NetworkManager.RadioEntry>() {
                override fun onSuccessUI(item: NetworkManager.RadioEntry) {
                    playRadioByObj(item, playNow)
                }

                override fun onErrorUI(msg: String) {
                    onError?.invoke(msg)
                }
            })
    }

    /**
     * Live TV goes to the video player, every other station to the audio player.
     */
    fun playRadioByObj(entry: NetworkManager.RadioEntry, playNow: Boolean) {
        DLog.trace(entry._id)
        // The player type depends only on is_livetv, and it is passed to the client as the enum's
        // name string.
        val type = if (entry.is_livetv) PLAYER_TYPE.EXO else PLAYER_TYPE.AUDIO
        // The station becomes a one-item list started at index 0. A null subtitle is sent as an
        // empty string.
        MediaPlayerClient.loadList(arrayListOf(DPlayItem(entry._id, entry.name, entry.subtitle ?: "", entry.url)),
            0, playNow, type.name)
    }

    /**
     * A YouTube entry is opened in its own activity; returns true when it was.
     */
    fun shouldHandleYoutube(ctx: Context, entry: NetworkManager.RadioEntry): Boolean {
        // Returning false for non-YouTube entries tells the caller to continue with its own
        // handling.
        if (!entry.is_youtube) return false
        AppPaneYouTubeActivity.startYoutubePlay(ctx, entry._id)
        return true
    }

    /**
     * Throws ClassCastException when ctx is not a MainActivity. A null navigation skips the move.
     */
    fun showPaneMusic(ctx: Context, id: String) {
        (ctx as MainActivity).navigation?.navigate(MainActivity.Pane.MUSIC.name, anyArg = id)
    }

    /**
     * ctx is unused; the toggle goes straight to the client.
     */
    fun playOrPause(ctx: Context) {
        DLog.trace()
        MediaPlayerClient.playOrPause()
    }

    fun renderRadioItemView(view: View, entry: NetworkManager.RadioEntry, clickable: Boolean = true) {
        view.findViewById<TextView>(R.id.radio_name)?.text = entry.name
        view.findViewById<TextView>(R.id.radio_subtitle)?.text = entry.subtitle
        // The category falls back to the station name when tagKey is null. For example, a tagKey
        // of "news" shows "News".
        view.findViewById<TextView>(R.id.radio_category)?.text = entry.tagKey?.capitalize() ?: entry.name
        // The name's first letter goes along with the image URL; an empty name gives an empty
        // string.
        view.findViewById<DExtendedImageView>(R.id.radio_img)?.setURLImage(entry.img, entry.name.take(1))
        view.findViewById<DExtendedImageView>(R.id.radio_entry_background)?.setURLImage(entry.img, entry.name.take(1))
        // With clickable false no listener is set, so a listener left on a recycled view stays in
        // place.
        if (clickable) {
            view.setOnClickListener {
                showPaneMusic(view.context, entry._id)
            }
        }
    }

    /**
     * The save button shows and toggles the saved state; share sends the station to other apps.
     */
    fun renderAction(view: View, entry: NetworkManager.RadioEntry) {
        val save = view.findViewById<DStateImageButton>(R.id.action_save)
        save?.setActiveThis(entry.is_saved)
        save?.setOnClickListener {
            // The call's result is taken as the new saved state and drives both the button and the
            // toast text.
            val isSaved = FMRadioApplication.mNetworkManager.addRemoveToSavedList(entry._id)
            save.setActiveThis(isSaved)
            // The view's context is cast to Activity, so this click needs an activity-hosted view.
            DDialog.showToast(WeakReference(view.context as Activity),
                if (isSaved) R.string.saved_to_favorite else R.string.removed_from_favorite)
        }
        view.findViewById<ImageButton>(R.id.action_share)?.setOnClickListener {
            val activity = view.context as Activity
            // Replaces shareApp's default store-link text with share_radio_msg, filled with the
            // station name and the app name.
            DExternalIntent.shareApp(activity, activity.getString(R.string.share_radio_msg, entry.name,
                activity.getString(R.string.app_name)))
        }
    }

    fun renderPlayerControl(view: View, isPlaying: Boolean, isTryPlaying: Boolean, isError: Boolean) {
        // Each of the three parts is set on both branches, so a reused view is fully reset. Views
        // missing from the layout are skipped by the safe calls.
        view.findViewById<ImageButton>(R.id.player_control_playpause)
            ?.setImageResource(if (isPlaying) R.drawable.ic_pause_24 else R.drawable.ic_play_24)
        view.findViewById<ProgressBar>(R.id.player_control_progress)?.visibility =
            if (isTryPlaying) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.player_control_error)?.visibility =
            if (isError) View.VISIBLE else View.GONE
    }

    fun attachActionOnPlayer(view: View) {
        // Only the listeners are attached here; the icons and indicators come from
        // renderPlayerControl.
        view.findViewById<ImageButton>(R.id.player_control_playpause)?.setOnClickListener {
            playOrPause(view.context)
        }
        view.findViewById<ImageButton>(R.id.player_control_next)?.setOnClickListener {
            MediaPlayerClient.playNext()
        }
        view.findViewById<ImageButton>(R.id.player_control_prev)?.setOnClickListener {
            MediaPlayerClient.playPrev()
        }
    }

    fun showTimerDialog(activity: Activity) {
        DSleepTimer.showBottomSheet(activity)
    }

    /**
     * With restart the chosen language is applied by recreating the activity.
     */
    fun performLanguageSelection(activity: FragmentActivity, restart: Boolean,
                                 onSelected: () -> Unit = {}, onIgnore: () -> Unit = {}) {
        // onSelected runs after either locale path; onIgnore is handed straight to the dialog.
        DLanguageSelection.showLanguageSelectionDialog(activity, { lang ->
            if (restart) {
                DLocaleHelper.setLocalAndRestart(activity, lang.code)
            } else {
                // Without restart the locale is only set on the activity.
                activity.setLocale(lang.code)
            }
            onSelected()
        }, onIgnore = onIgnore)
    }

    /**
     * Four first-run pages in a fixed order (radio, TV, favorites, timer). The strings are read
     * from resources on every call.
     */
    fun getftuxItems(ctx: Context): ArrayList<DFTUXView.Item> {
        return arrayListOf(
            DFTUXView.Item(ctx.getString(R.string.ftux_title_radio), ctx.getString(R.string.ftux_subtitle_radio), R.drawable.ftux_radio),
            DFTUXView.Item(ctx.getString(R.string.ftux_title_tv), ctx.getString(R.string.ftux_subtitle_tv), R.drawable.ftux_tv),
            DFTUXView.Item(ctx.getString(R.string.ftux_title_favorite), ctx.getString(R.string.ftux_subtitle_favorite), R.drawable.ftux_favorite),
            DFTUXView.Item(ctx.getString(R.string.ftux_title_timer), ctx.getString(R.string.ftux_subtitle_timer), R.drawable.ftux_timer)
        )
    }
}
