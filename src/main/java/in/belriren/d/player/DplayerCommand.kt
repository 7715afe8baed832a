/*
 * Commands sent as ordinals in the CMD extra, so their order matters.
 */
package `in`.belriren.d.player

enum class DplayerCommand {
    PLAY, PAUSE, PLAY_PAUSE, NEXT, PREVIOUS, QUIT
}
