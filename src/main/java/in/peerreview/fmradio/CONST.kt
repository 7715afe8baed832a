/*
 * Holds the app's shared constants: telemetry event names, group keys, an item limit and storage
 * preference keys.
 */
package `in`.peerreview.fmradio

object CONST  {
    const val TELEMETRY_CLICK_VOLUME_CONTROL = "TELEMETRY_CLICK_VOLUME_CONTROL"
    const val TELEMETRY_PLAYER_TRY = "TELEMETRY_PLAYER_TRY"
    const val TELEMETRY_PLAYER_SUCCESS = "TELEMETRY_PLAYER_SUCCESS"
    const val TELEMETRY_PLAYER_ERROR = "TELEMETRY_PLAYER_ERROR"

    const val REG_ITEM_LIMIT = 2000
    const val KEY_ALL_ITEM = ""

    const val KEY_ALL_TV_GROUP = "tv"
    const val KEY_ALL_RADIO_GROUP = "radio"

    const val KEY_PROMOTED_GROUP = "promoted"
    const val KEY_RECENT_GROUP = "recent"
    const val KEY_SAVE_GROUP = "saved"
    const val KEY_NEW_GROUP = "new"

    /**
     * Changing any of these key strings leaves values saved under the old key unread.
     */
    const val STORAGE_KEY_RECENT_PREF = "STORAGE_KEY_RECENT_PREF_96"
    const val STORAGE_KEY_SAVED_PREF = "STORAGE_KEY_SAVED_PREF_96"
    const val STORAGE_KEY_GROUP_PREF = "STORAGE_KEY_GROUP_PREF_96"
    const val STORAGE_ALL_LIST = "ALL_LIST_95"
    const val SHOW_FTUX = "SHOW_FTUX_96"

    const val PREF_LANGUAGE =  "PREF_LANGUAGE_96"
}
