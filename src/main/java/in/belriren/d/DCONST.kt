/*
 * Enum constants whose names serve as keys and messages, e.g. CRASH_WRONG_THREAD.name as storage's
 * crash text.
 */
package `in`.belriren.d

enum class DCONST {
    DEFAULT_SF,

    TELEMETRY_DIALOG_RATING,
    TELEMETRY_DIALOG_REPORT,
    TELEMETRY_DIALOG_MAIL,
    TELEMETRY_DIALOG_SHARE,


    ERROR_TIME_IT_REPORTING,
    LAST_PLAY_ITEM_ID,
    CRASH_WRONG_THREAD,
    CRASH_EMPTY_LIST,

    PREF_DISABLE_NOTIFICATION,
    PREF_DISABLE_IMAGE_DOWNLOAD,
    PREF_DISABLE_STORAGE

}
