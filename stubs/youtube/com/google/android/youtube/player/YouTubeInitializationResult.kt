// Stand-in for the YouTube Android Player API (not served by any registry): why a player view could
// not be initialized. Written from the project's callers only.
package com.google.android.youtube.player

enum class YouTubeInitializationResult {
    DEVELOPER_KEY_MISSING
}
