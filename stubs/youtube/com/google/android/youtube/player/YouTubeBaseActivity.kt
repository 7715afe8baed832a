// Stand-in for the YouTube Android Player API (not served by any registry): the activity that hosts
// YouTubePlayerViews. Written from the project's callers only; it is a plain Activity.
package com.google.android.youtube.player

import android.app.Activity

open class YouTubeBaseActivity : Activity()
