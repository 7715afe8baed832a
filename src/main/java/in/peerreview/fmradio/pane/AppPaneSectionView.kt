/*
 * Shows the radio entries of one group in a three-column grid, with a row of tags that lists the
 * cached groups. Tapping a tag, or opening the pane with a group key as its argument, calls
 * loadItems. That fetches the group asynchronously from the group cache and fills the grid and the
 * title on the UI thread. A fixed banner ad is paused and resumed through the activity's ads
 * helper as the pane is shown and hidden.
 */
package `in`.peerreview.fmradio.pane

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import `in`.belriren.d.DGenericRecyclerView
import `in`.belriren.d.DPendingExecutor
import `in`.belriren.d.DTabLayout
import `in`.belriren.d.SpacesItemDecoration
import `in`.belriren.d.utilities.DAnimation
import `in`.belriren.d.views.DAppPaneView
import `in`.peerreview.fmradio.FMRadioApplication
import `in`.peerreview.fmradio.NetworkManager
import `in`.peerreview.fmradio.R
import `in`.peerreview.fmradio.activity.MainActivity
import `in`.peerreview.fmradio.subview.Utils

class AppPaneSectionView(context: Context, attrs: AttributeSet) : DAppPaneView(context, attrs) {

    init {
        inflate(context, R.layout.app_pane_section, this)

        findViewById<ImageButton>(R.id.back)
            .setOnClickListener {
                (context as MainActivity).navigation?.onBackPressed()
            }

        findViewById<DGenericRecyclerView>(R.id.app_pane_section_rv).setup(
            DGenericRecyclerView.Config(
                R.layout.item_radio_entry_list,
                itemDecoration = SpacesItemDecoration(10),
                render = { itemView: View, itemPosition: Int, item: Any ->
                    (item as NetworkManager.RadioEntry).let {
                        Utils.renderRadioItemView(itemView, it)
                        DAnimation.setVisibilityWithFading(itemView, 0)
                    }
                },
                gridCount = 3,
                getAdsView = {
                    (context as MainActivity).mDGoogleHelper.buildAdsViewProgrammatically(
                        this@AppPaneSectionView.context, AdSize.FULL_BANNER, resources.getString(R.string.ads_common_banner)
                    )
                }
            )
        )

        // A tag with a null key does nothing; otherwise its key is the group cache key used for
        // the fetch.
        findViewById<DTabLayout>(R.id.app_pane_section_tag_list).onTapItemClicked { item, _ ->
            item.key?.let {
                loadItems(key = it)
            }
        }
    }

    /**
     * The target id is used directly as a group cache key.
     */
    override fun handleIntentTarget(targetId: String) {
        loadItems(targetId)
    }


    override fun onViewAboutToShow(firstTime: Boolean, onBackPressed: Boolean, anyArgs: Any?) {
        (context as MainActivity).mDGoogleHelper.onViewAboutToShow(
            arrayListOf(findViewById<AdView>(R.id.app_pane_section_ads))
        )
        // The tag row is built only on the first display, from whatever groups are cached at that
        // moment, so groups cached later do not appear until it is rebuilt.
        if (firstTime) {
            findViewById<DGenericRecyclerView>(R.id.app_pane_section_rv).showError(R.string.tap_on_tag)
            updateData()
        }
        findViewById<AdView>(R.id.app_pane_section_ads).resume()
        // Going back keeps the grid as it was and does not reload the argument; anyArgs must be a
        // String key, or the cast throws.
        if (onBackPressed) {return}
        anyArgs?.let {
            handleIntentTarget(it as String)
        }
    }

    private fun updateData() {
        findViewById<DTabLayout>(R.id.app_pane_section_tag_list)
            .setItems(
                FMRadioApplication.mNetworkManager
                    .mRadioGroupEntryCache
                    .getAllCacheEntries()
                    .entries
                    .filter { it.value.entry.isNotEmpty() }
                .map { radioCollection ->
                    DTabLayout.Item(
                        key = radioCollection.key,
                        string = radioCollection.value.name.capitalize()
                    )
                }
            )
    }

    override fun onViewAboutToHide() {
        (context as MainActivity).mDGoogleHelper.onViewAboutToHide(
            arrayListOf(findViewById<AdView>(R.id.app_pane_section_ads))
        )
    }

    private fun loadItems(key: String) {
        FMRadioApplication.mNetworkManager.mRadioGroupEntryCache
            .getAsync(
                key,
                object : DPendingExecutor.PendingExecution<NetworkManager.RadioGroupEntry>() {
                    override fun onSuccessUI(items: NetworkManager.RadioGroupEntry) {
                        // A null or empty list shows the empty-list message and leaves the title
                        // unchanged; only a non-empty group updates both the title and the grid.
                        if (items.entry.isNullOrEmpty()) {
                            findViewById<DGenericRecyclerView>(R.id.app_pane_section_rv).showNoItemError()
                        }
                        else {
                            findViewById<TextView>(R.id.title).text = items.name

                            findViewById<DGenericRecyclerView>(R.id.app_pane_section_rv)
                                .setItems(items.entry, true)
                        }
                    }

                    // The error text in msg is not shown; the grid shows its default error
                    // instead.
                    override fun onErrorUI(msg: String) {
                        findViewById<DGenericRecyclerView>(R.id.app_pane_section_rv)
                            .showError()
                    }
                }
            )
    }
}
