/*
 * Shared constants for the ads and push-notification code: the banner test unit ID that
 * registerAdView checks each banner against, the backend URL that sendRegistrationToServer posts
 * Firebase tokens to, and the event names passed to DTelemetry. Telemetry names equal their own
 * identifiers, so the strings show up unchanged in reports.
 */
package `in`.peerreview.belriren.google

const val YOUTUBE_DEVELOPER_KEY = "FAKE"
const val PUSH_NOTIFICATION_ID = "PUSH_NOTIFICATION_ID"
const val TEST_INS_ID = "ca-app-pub-3940256099942544/1033173712"
const val TEST_BANNER_ID = "ca-app-pub-3940256099942544/6300978111"

const val PUSH_NOTIFICATION_ENDPOINT = "https://registry.example/api/push_notification/insert"

const val TELEMETRY_ADS_LOAD = "TELEMETRY_ADS_LOAD"
const val TELEMETRY_ADS_LOAD_ERROR = "TELEMETRY_ADS_LOAD_ERROR"
const val TELEMETRY_ADS_CLICKED = "TELEMETRY_ADS_CLICKED"
const val TELEMETRY_ADS_IMPRESSION = "TELEMETRY_ADS_IMPRESSION"
const val TELEMETRY_ADS_INITIALIZED = "TELEMETRY_ADS_INITIALIZED"
const val TELEMETRY_ADS_REQUEST = "TELEMETRY_ADS_REQUEST"

const val TELEMETRY_ISTL_ADS_REQUEST = "TELEMETRY_ISTL_ADS_REQUEST"
const val TELEMETRY_ISTL_ADS_IMPRESSION = "TELEMETRY_ISTL_ADS_IMPRESSION"
const val TELEMETRY_ISTL_ADS_LOAD_SUCCESS = "TELEMETRY_ISTL_ADS_LOAD_SUCCESS"
const val TELEMETRY_ISTL_ADS_LOAD_ERROR = "TELEMETRY_ISTL_ADS_LOAD_ERROR"
