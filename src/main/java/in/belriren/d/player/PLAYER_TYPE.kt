/*
 * Player kinds keying the manager's player map, each with an integer type.
 */
package `in`.belriren.d.player

enum class PLAYER_TYPE(val type: Int) {
    AUDIO(0), EXO(1), YOUTUBE(2)
}
