/*
 * Shows a list of YoutubeItem entries passed in through an intent, and puts the tapped entry's
 * title in the title view. startYoutubePlay stores the list under YOUTUBE_LIST and starts the
 * activity. onCreate builds the row renderer, then loadList reads the list back, closes the screen
 * if it is empty, fills the list view and selects entry 0. onResume and onPause tell the player
 * view it is shown or hidden.
 */
package `in`.peerreview.belriren.youtube

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.TextView

import `in`.belriren.d.DGenericRecyclerView
import `in`.belriren.d.DImageButton
import `in`.belriren.d.DRenderUtils
import `in`.belriren.d.IdEntry
import `in`.peerreview.belriren.google.R
import `in`.peerreview.belriren.google.youtube.DYoutubePlayerView

import kotlinx.android.parcel.Parcelize

class DYouTubeFixedPlayer : DYoutubeBaseActivity() {
    /**
     * loadList replaces this list and passes the same list to setItems, so the adapter positions
     * given to play match the indexes here.
     */
    var playList   : ArrayList<YoutubeItem> = ArrayList()
    var index=0

    companion object {
        fun startYoutubePlay(context: Context, myList : ArrayList<YoutubeItem>) {
            val intent = Intent(context, DYouTubeFixedPlayer::class.java)
            intent.putParcelableArrayListExtra(YOUTUBE_LIST, myList)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dyoutubefixedplayer)

        val titleview= findViewById<TextView>(R.id.title_view)!!
        // A TextView's marquee only scrolls while the view is selected; this matters only if the
        // layout sets marquee ellipsizing.
        titleview.isSelected=true

        findViewById<DImageButton>(R.id.back)!!.setOnClickListener {
            finish()
        }
        val generic=findViewById<DGenericRecyclerView>(R.id.list)!!
        // The renderer casts each entry to YoutubeItem, so setItems must only receive YoutubeItem
        // entries; each row's click sends its bound position to play.
        generic.setup(DGenericRecyclerView.Config (
            layoutId  = R.layout.sample_rv_img_txt_txt,
            render    = { itemView, position, entry ->
                val  item =  entry as YoutubeItem
                DRenderUtils.genericRender(itemView, text1 = item.title , text2 = item.subtitle , imgUrl= item.img)
                itemView.setOnClickListener { play(position) }
            }
        ))

        val intent= getIntent()
        if(intent!=null) {
            loadList(intent)
        } else {
            finish()
        }
    }

    fun loadList(intent: Intent) {
        playList = intent.getParcelableArrayListExtra<YoutubeItem>(YOUTUBE_LIST) as ArrayList<YoutubeItem>
        // Closing on an empty list and returning means play(0) is never reached, so playList[0]
        // cannot throw.
        if(playList.isEmpty()){
            finish()
            return
        }
        findViewById<DGenericRecyclerView>(R.id.list)!!.setItems(playList)
        play(0)
    }
    /**
     * The index must be in 0 until playList.size; this only updates the title text.
     */
    fun play(index : Int){
        val item = playList[index]
        findViewById<TextView>(R.id.title_view)!!.text= item.title
    }
    override fun onResume() {
        super.onResume()
        DYoutubePlayManager.addUiCallback {

        }
        val player = findViewById<DYoutubePlayerView>(R.id.player)!!
        player.onViewAboutToShow(true, false, null)
    }
    /**
     * The index wraps around. For example, with 3 items and index 2, it becomes 3, which equals
     * the size, so it resets to 0.
     */
    private fun playNext() {
        index++
        if(index==playList.size) {
            index=0
        }
        play(index)
    }
    override fun onPause() {
        val player = findViewById<DYoutubePlayerView>(R.id.player)!!
        player.onViewAboutToHide()
        super.onPause()
    }

    @Parcelize
    data class YoutubeItem(
        val id: String,
        val url: String,
        val title : String,
        var img: String,
        var subtitle: String?=""
    ): IdEntry(), Parcelable

}
