/*
 * Listens for media button broadcasts and turns each key-down press into a player command sent
 * over the app's local broadcast channel. The static handleMediaButtonIntent does the work so
 * other components can call it directly, while onReceive only forwards to it and drops its result.
 * Key-up events are ignored, so one press and release yields one command.
 */
package `in`.belriren.android.utils.new_

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.KeyEvent

import `in`.belriren.d.DLocalBroadcast
import `in`.belriren.d.DLog
import `in`.belriren.d.player.DplayerCommand

/**
 * Turns media button key presses into local player command broadcasts.
 */
class RemoteControlReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Returns true for any key-down event, including key codes with no mapping below, and
         * false for a null intent, a missing key event or a key-up.
         */
        fun handleMediaButtonIntent(context: Context?, intent: Intent?): Boolean {
            if (intent == null) {
                return false
            }

            var eventHandled = false

            val event =
                intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)

            if (event != null && event.action == KeyEvent.ACTION_DOWN) {

                DLog.trace(event.keyCode.toString())
                // Commands are sent as the enum's ordinal, so reordering the constants of
                // DplayerCommand changes the integer each key produces.
                when (event.keyCode) {
                    KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                        DLocalBroadcast.sendCMDLocalBroadcast(DplayerCommand.PLAY_PAUSE.ordinal)
                    }

                    KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                        DLocalBroadcast.sendCMDLocalBroadcast(DplayerCommand.PAUSE.ordinal)
                    }

                    KeyEvent.KEYCODE_MEDIA_PLAY -> {
                        DLocalBroadcast.sendCMDLocalBroadcast(DplayerCommand.PLAY.ordinal)
                    }

                    KeyEvent.KEYCODE_MEDIA_NEXT -> {
                        DLocalBroadcast.sendCMDLocalBroadcast(DplayerCommand.NEXT.ordinal)
                    }

                    KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                        DLocalBroadcast.sendCMDLocalBroadcast(DplayerCommand.PREVIOUS.ordinal)
                    }

                    KeyEvent.KEYCODE_MEDIA_STOP -> {
                        DLocalBroadcast.sendCMDLocalBroadcast(DplayerCommand.QUIT.ordinal)
                    }
                }
                eventHandled = true
            }

            return eventHandled
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        handleMediaButtonIntent(context, intent)
    }

}
