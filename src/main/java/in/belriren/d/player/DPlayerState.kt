/*
 * Playback states that players report through notifyStateChangeEvent.
 */
package `in`.belriren.d.player

enum class DPlayerState {
    PLAY, STOP, BUFFERING, ERROR
}
