/*
 * Base for the YouTube player screens. It extends YouTubeBaseActivity and passes each lifecycle
 * step to a DActivityHelper, which is created in onCreate and told about each step before the
 * superclass call.
 */
package `in`.peerreview.belriren.youtube

import android.os.Bundle

import com.google.android.youtube.player.YouTubeBaseActivity

import `in`.belriren.d.component.DActivityHelper

open class DYoutubeBaseActivity : YouTubeBaseActivity() {
    lateinit var mDActivityHelper: DActivityHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDActivityHelper =  DActivityHelper(this)
        mDActivityHelper.onCreate()
        // Intents that the helper delivers go through onNewIntent, the same path as intents from
        // the system.
        mDActivityHelper.onIntentFromLB = {
            onNewIntent(it)
        }
    }

    override fun onResume() {
        mDActivityHelper.onResume()
        super.onResume()
    }
    override fun onPause() {
        mDActivityHelper.onPause()
        super.onPause()
    }
    override fun onDestroy() {
        mDActivityHelper.onDestroy()
        super.onDestroy()
    }
}
