/*
 * Shows a searchable three-column grid of the radio entries held in the network manager's entry
 * cache, with banner ads supplied by the hosting MainActivity. Every edit to the search box calls
 * loadItems, which refilters the cached entries by name. The clear button and the first display
 * both put a hint message over the grid. The back button goes back through the activity's
 * navigation.
 */
package `in`.peerreview.fmradio.pane

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import com.google.android.gms.ads.AdSize
import `in`.belriren.d.DGenericRecyclerView
import `in`.belriren.d.DUtils
import `in`.belriren.d.SpacesItemDecoration
import `in`.belriren.d.utilities.DAnimation
import `in`.belriren.d.views.DAppPaneView
import `in`.peerreview.fmradio.FMRadioApplication
import `in`.peerreview.fmradio.NetworkManager
import `in`.peerreview.fmradio.R
import `in`.peerreview.fmradio.activity.MainActivity
import `in`.peerreview.fmradio.subview.Utils

class AppPaneSearchView(context: Context, attrs: AttributeSet) : DAppPaneView(context, attrs) {

    init {
        inflate(context, R.layout.app_pane_search, this)

        // Each cell is cast to NetworkManager.RadioEntry, so the list passed to setItems must hold
        // only that type; the renderer fills the cell and then fades it in.
        findViewById<DGenericRecyclerView>(R.id.app_pane_search_rv).setup(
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
                        this@AppPaneSearchView.context, AdSize.FULL_BANNER, resources.getString(R.string.ads_common_banner)
                    )
                }
            )
        )

        findViewById<ImageButton>(R.id.app_pane_search_back)
            .setOnClickListener {
                (context as MainActivity).navigation?.onBackPressed()
            }
        findViewById<ImageButton>(R.id.app_pane_search_clear)
            .setOnClickListener {
                // Setting empty text fires onTextChanged, which reloads every cached entry, so the
                // hint message is shown after this call and replaces that list on screen.
                findViewById<EditText>(R.id.app_pane_search_edittext).setText("")
                findViewById<ImageButton>(R.id.app_pane_search_clear).visibility = INVISIBLE
                findViewById<DGenericRecyclerView>(R.id.app_pane_search_rv)
                    .showError(R.string.type_to_serach_sub)
                DUtils.hideKeyboard(this)
            }

        findViewById<EditText>(R.id.app_pane_search_edittext)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
                override fun afterTextChanged(p0: Editable) { }

                // The filter runs on every keystroke, including deletions, so the grid always
                // matches the current text.
                override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                    loadItems(text.toString())
                    if (text.isNotEmpty()) {
                        findViewById<ImageButton>(R.id.app_pane_search_clear).visibility = View.VISIBLE
                    }
                }
            })
    }

    override fun onViewAboutToShow(firstTime: Boolean, onBackPressed: Boolean, anyArgs: Any?) {
        // With no key every cached entry matches, so the grid starts filled; on the first display
        // the hint message is then shown over it.
        loadItems()
        if (firstTime) {
            findViewById<DGenericRecyclerView>(R.id.app_pane_search_rv).showError(R.string.type_to_serach)
        }
    }

    override fun onViewAboutToHide() {
        DUtils.hideKeyboard(this)
    }

    /**
     * The match is a case-insensitive substring test on the name, so key "fm" matches "Radio FM
     * 93", and an empty key matches every entry.
     */
    private fun loadItems(key: String = "") {
        val allEntries = FMRadioApplication.mNetworkManager.mRadioEntryCache
            .getAllCacheEntries().values
        // An empty cache is passed on unchanged as an empty list.
        if (allEntries.isEmpty()) {
            findViewById<DGenericRecyclerView>(R.id.app_pane_search_rv)
                .setItems(allEntries.toList(), true)
        } else {
            findViewById<DGenericRecyclerView>(R.id.app_pane_search_rv)
                .setItems(allEntries.filter {
                    it.name.toLowerCase().contains(key.toLowerCase())
                }, true)
        }
    }
}
