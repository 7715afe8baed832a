/*
 * Plays the first item of a passed list in a DYoutubePlayerView, with banner ads above and below
 * it. startYoutubePlay stores the list under YOUTUBE_LIST. onCreate creates the Google helper
 * before setting the layout, then loadList closes the screen on an empty list, or sets the title
 * and starts the first item. onResume and onPause pass both ad views to the helper and tell the
 * player it is shown or hidden.
 */
package `in`.peerreview.belriren.youtube

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.google.android.gms.ads.AdView

import `in`.belriren.d.DImageButton
import `in`.peerreview.belriren.google.DActivityGoogleHelper
import `in`.peerreview.belriren.google.R
import `in`.peerreview.belriren.google.youtube.DYoutubePlayerView
import `in`.peerreview.belriren.youtube.DYouTubeFixedPlayer.YoutubeItem

class DYouTubeSimplePlayerActivity:  DYoutubeBaseActivity() {
    companion object {
        fun startYoutubePlay(context: Context, myList : ArrayList<YoutubeItem>) {
            val intent = Intent(context, DYouTubeSimplePlayerActivity::class.java)
            intent.putParcelableArrayListExtra(YOUTUBE_LIST, myList)
            context.startActivity(intent)
        }
    }
    /**
     * This is assigned in onCreate, which the lifecycle runs before onResume and onPause, where it
     * is read.
     */
    private lateinit var mDGoogleHelper: DActivityGoogleHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDGoogleHelper =  DActivityGoogleHelper(this)
        setContentView(R.layout.dyoutube_player_simple)
        findViewById<DImageButton>(R.id.back)!!.setOnClickListener {
            finish()
        }
        val intent= getIntent()
        if(intent!=null) {
            loadList(intent)
        } else {
            finish()
        }
    }

    private fun loadList(intent: Intent) {
        val playList = intent.getParcelableArrayListExtra<YoutubeItem>(YOUTUBE_LIST)
        // Returning right after finish keeps playList[0] below from throwing on an empty list.
        if(playList.isEmpty()){
            finish()
            return
        }
        findViewById<TextView>(R.id.title_view).text     = playList[0].title
        val player = findViewById<DYoutubePlayerView>(R.id.player)!!
        // Only element 0 is played, and any later entries are ignored. Its id, img and url go to
        // the player in that order.
        player.play(playList[0].id, playList[0].img, playList[0].url)
    }


    override fun onResume() {
        super.onResume()
        val ads_top= findViewById<AdView>(R.id.ads_top)!!
        val ads_bottom= findViewById<AdView>(R.id.ads_bottom)!!
        mDGoogleHelper.onViewAboutToShow(arrayListOf(ads_top, ads_bottom))
        val player = findViewById<DYoutubePlayerView>(R.id.player)!!
        player.onViewAboutToShow(true, false, null)
    }

    /**
     * Ads and player are hidden before super.onPause runs, the reverse of onResume, where they are
     * shown after super.onResume.
     */
    override fun onPause() {
        val ads_top= findViewById<AdView>(R.id.ads_top)!!
        val ads_bottom= findViewById<AdView>(R.id.ads_bottom)!!
        mDGoogleHelper.onViewAboutToHide(arrayListOf(ads_top, ads_bottom))
        val player = findViewById<DYoutubePlayerView>(R.id.player)!!
        player.onViewAboutToHide()
        super.onPause()
    }

}
