/*
 * Defines two top-level compile-time string constants whose names mark them as telemetry keys.
 */
package `in`.belriren.android.utils

const val  TELEMETRY_PLAYER_ERROR = "TELEMETRY_PLAYER_ERROR"

const val TELEMETRY_SERVICE_TIMEIT = "in.peerreview.fmradio.FMMusicService"
