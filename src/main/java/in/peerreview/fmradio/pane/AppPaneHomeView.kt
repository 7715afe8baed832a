/*
 * Shows a home screen pane that sorts the cached radio group entries into three sections (home,
 * radio, TV) and lists the chosen section in a recycler list with a floating section bar. The
 * constructor wires the buttons, configures the list and registers one callback on two
 * network-manager observers. Each time the callback fires, it rebuilds the section map and then
 * redraws the current section. On the first show, the same rebuild-then-show pair runs directly.
 * The current section and the three section lists are state shared by the nav buttons, the rebuild
 * and the redraw, and the callback is removed from both observers in onDestroy.
 */
package `in`.peerreview.fmradio.pane

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton

import `in`.belriren.d.DGenericRecyclerView
import `in`.belriren.d.DLog
import `in`.belriren.d.DStateButton
import `in`.belriren.d.DUtils
import `in`.belriren.d.SpacesItemDecoration
import `in`.belriren.d.moveToFront
import `in`.belriren.d.showGroupPrefDialog
import `in`.belriren.d.lifecyle.DLifeCycleObserver
import `in`.belriren.d.utilities.DAnimation
import `in`.belriren.d.views.DAppPaneView
import `in`.peerreview.fmradio.FMRadioApplication
import `in`.peerreview.fmradio.NetworkManager
import `in`.peerreview.fmradio.R
import `in`.peerreview.fmradio.activity.MainActivity
import `in`.peerreview.fmradio.group.GroupRadioClassicView
import `in`.peerreview.fmradio.group.GroupRadioHeadView

class AppPaneHomeView : DAppPaneView {

    /**
     * Held in a single val so the same lambda instance registered on both observers can later be
     * passed to removeCallback; the rebuild must come before showSection, or the old lists are
     * redrawn.
     */
    private val mUserGroupPrefObserverCallback = {
       reBuildSectionMap()
        showSection()
    }

    /**
     * Unregisters from both observers so the shared NetworkManager stops calling into a destroyed
     * view.
     */
    override fun onDestroy() {
        super.onDestroy()
        FMRadioApplication.mNetworkManager.mMainListObserver.removeCallback(mUserGroupPrefObserverCallback)
        FMRadioApplication.mNetworkManager.mUserGroupPrefObserver.removeCallback(mUserGroupPrefObserverCallback)
    }

    /**
     * Every click handler here casts the context to MainActivity or FragmentActivity, so the pane
     * must be inflated inside a MainActivity or the cast throws on click.
     */
    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        View.inflate(context, R.layout.app_pane_home, this)

        this.findViewById<TextView>(R.id.app_pane_home_search_btn).setOnClickListener {
            (context as MainActivity).navigation?.navigate(MainActivity.Pane.SEARCH.name)
        }

        this.findViewById<ImageButton>(R.id.app_pane_home_nav_btn).setOnClickListener {
            (context as MainActivity).toggleDrawer()
        }

        this.findViewById<ImageButton>(R.id.app_pane_home_power).setOnClickListener {
            DUtils.doSafeFinishWithDialog(context as Activity)
        }

        this.findViewById<FloatingActionButton>(R.id.app_pane_home_fab).setOnClickListener {
            showGroupPrefDialog(context as FragmentActivity) {

            }
        }

        //Floating-nav
        DAnimation.setVisibilityWithSlideFromTop(
            this.findViewById<MaterialCardView>(R.id.floating_nav_holder),
            View.GONE
        )
        // The floating nav starts hidden, and the list's scroll callback slides it away when hide
        // is true and back in otherwise.
        this.findViewById<DGenericRecyclerView>(R.id.app_pane_home_item_list).run {
            setup(
                DGenericRecyclerView.Config(
                    layoutId = R.layout.group_radio_classic_holder,
                    itemDecoration = SpacesItemDecoration(
                        DUtils.dpToPixel(context, 12.0f).toInt(),
                        0,
                        0,
                        0
                    ),
                    itemAnimationType = DGenericRecyclerView.ItemAnimationType.ANIMATION_FALL_DOWN,
                    onViewAttached = { view -> if(view is DLifeCycleObserver) view.onAttach() },
                    onViewDetached = { view -> if(view is DLifeCycleObserver) view.onDetach() },
                    onViewDestroy = { view -> if(view is DLifeCycleObserver) view.onDestroy() },
                    onScrollDirectionChanged = { hide ->
                        if (hide) {
                            DAnimation.setVisibilityWithSlideFromTop(
                                this@AppPaneHomeView.findViewById<MaterialCardView>(R.id.floating_nav_holder),
                                View.GONE
                            )
                        } else {
                            DAnimation.setVisibilityWithSlideFromTop(
                                this@AppPaneHomeView.findViewById<MaterialCardView>(R.id.floating_nav_holder),
                                View.VISIBLE
                            )
                        }
                    },
                    render = { view, _, idEntry ->
                        when (idEntry.layoutId) {
                            // The layoutId set in reOrderList picks the holder; for example, a
                            // group given layoutId 0 matches neither layout and falls to the else
                            // branch, so it renders as a classic view.
                            R.layout.group_radio_classic_holder -> (view as GroupRadioClassicView).render(idEntry as NetworkManager.RadioGroupEntry)
                            R.layout.group_radio_head_holder -> (view as GroupRadioHeadView).render(idEntry as NetworkManager.RadioGroupEntry)
                            else -> (view as GroupRadioClassicView).render(idEntry as NetworkManager.RadioGroupEntry)
                        }
                    },
                    ads_inside = 0,
                    getAdsView = { (context as MainActivity).mDGoogleHelper.buildAdsViewProgrammatically(context,
                        AdSize.SMART_BANNER, resources.getString(R.string.ads_common_banner)
                    )
                    }
                )
            )
        }

        FMRadioApplication.mNetworkManager.mMainListObserver.addCallback(mUserGroupPrefObserverCallback)
        FMRadioApplication.mNetworkManager.mUserGroupPrefObserver.addCallback(mUserGroupPrefObserverCallback)

        //Floating-nav
        this.findViewById<DStateButton>(R.id.floating_nav_home).setOnClickListener {
            mCurrentSection = SECTION.HOME
            showSection()
        }

        this.findViewById<DStateButton>(R.id.floating_nav_radio).setOnClickListener {
            mCurrentSection = SECTION.RADIO
            showSection()
        }

        this.findViewById<DStateButton>(R.id.floating_nav_tv).setOnClickListener {
            mCurrentSection = SECTION.TV
            showSection()
        }

    }

    private fun showSection() {
        // If the map has no list for the section, nothing is redrawn, but the nav button states
        // are still updated.
        mSectionGroupMap[mCurrentSection]?.let { list ->
            reOrderList(list)
            // The list is reordered before it is handed to the recycler, and then scrolled to the
            // top so a section switch starts at the first group.
            this.findViewById<DGenericRecyclerView>(R.id.app_pane_home_item_list).setItems(list,true)
            this.findViewById<DGenericRecyclerView>(R.id.app_pane_home_item_list).goToTop()
        }
        changeNavigationColor()
    }

    /**
     * All three buttons are reset first and then exactly one is activated, because the when covers
     * every SECTION value.
     */
    private fun changeNavigationColor() {
        //ALL Default state
        this.findViewById<DStateButton>(R.id.floating_nav_home).setActiveThis(false)
        this.findViewById<DStateButton>(R.id.floating_nav_radio).setActiveThis(false)
        this.findViewById<DStateButton>(R.id.floating_nav_tv).setActiveThis(false)

        //Activate on according to selected
        when (mCurrentSection) {
            SECTION.HOME -> this.findViewById<DStateButton>(R.id.floating_nav_home).setActiveThis(true)
            SECTION.RADIO -> this.findViewById<DStateButton>(R.id.floating_nav_radio).setActiveThis(true)
            SECTION.TV -> this.findViewById<DStateButton>(R.id.floating_nav_tv).setActiveThis(true)
        }
    }

    /**
     * Reorders the list in place and also changes the layoutId of the cached group object, so the
     * change shows up wherever that group is rendered next.
     */
    private fun reOrderList(curSectionItemList: ArrayList<NetworkManager.RadioGroupEntry>) {
        if (mCurrentSection == SECTION.TV) {
            // In the TV section the "tv" group gets the head layout; if the cache has no such
            // group, the list is left as it is.
            FMRadioApplication.mNetworkManager.mRadioGroupEntryCache.getCache("tv")?.let { tvGroup ->
                curSectionItemList.moveToFront(tvGroup)
                tvGroup.layoutId = R.layout.group_radio_head_holder
            }

        } else if (mCurrentSection == SECTION.RADIO) {
            FMRadioApplication.mNetworkManager.mRadioGroupEntryCache.getCache("radio")?.let { radioGroup ->
                curSectionItemList.moveToFront(radioGroup)
                radioGroup.layoutId = R.layout.group_radio_head_holder
            }
        } else if (mCurrentSection == SECTION.HOME) {
            FMRadioApplication.mNetworkManager.mRadioGroupEntryCache.getCache("saved")?.let { savedGroup ->
                curSectionItemList.moveToFront(savedGroup)
                // Resetting to 0 undoes a head layout that may have been set while another section
                // was shown, since the same cached entry object is reused.
                savedGroup.layoutId = 0 //Default layoutId
            }
            FMRadioApplication.mNetworkManager.mRadioGroupEntryCache.getCache("saved")?.let { savedGroup ->
                curSectionItemList.moveToFront(savedGroup)
                savedGroup.layoutId = 0 //Default layoutId
            }
            FMRadioApplication.mNetworkManager.mRadioGroupEntryCache.getCache("promoted")?.let { promotedGroup ->
                curSectionItemList.moveToFront(promotedGroup)
                promotedGroup.layoutId = 0 //Default layoutId
            }
        }
    }

    private val homeTags = arrayListOf("new","recent","saved")
    private val allTags = arrayListOf("","radio","tv")
    /**
     * Keys in allTags never show on home. Otherwise a key shows if the user's group preferences
     * contain it, or if there are no preferences at all. For example, with prefs {"news"}, "news"
     * gives true, "sports" gives false, and "radio" gives false either way.
     */
    private fun shouldShowInHome(key: String): Boolean {
        DLog.trace(key)
        if(allTags.contains(key))
            return false
        return if (FMRadioApplication.mNetworkManager.mUserGroupPrefObserver.contains(key))
            true
        else if (FMRadioApplication.mNetworkManager.mUserGroupPrefObserver.isEmpty())
            true
        else false
    }

    private fun reBuildSectionMap() {
        // The three lists are cleared in place rather than replaced, so the map keeps its same
        // ArrayList instances.
        mSectionGroupMap[SECTION.HOME]?.clear()
        mSectionGroupMap[SECTION.TV]?.clear()
        mSectionGroupMap[SECTION.RADIO]?.clear()
        
        FMRadioApplication.mNetworkManager.mRadioGroupEntryCache.getAllCacheEntries().run {
            entries.forEach {
                val key = it.key
                val radioGroupEntry = it.value
                // Only the map key is checked for the empty string; the membership tests below use
                // the entry's own key.
                if(key == "")
                    return@forEach
                // Recent and saved groups go to home even when they have no entries, and they are
                // kept out of the radio and TV sections.
                if(arrayListOf("recent","saved").contains(radioGroupEntry.key)) {
                    mSectionGroupMap[SECTION.HOME]?.add(radioGroupEntry) //Add recent and saved to home
                    return@forEach
                }

               // Any other group with no entries is dropped from every section.
               if(radioGroupEntry.entry.isEmpty())
                   return@forEach

                // A group can land in home and also in one of TV or radio. For example, with no
                // user prefs, a "news" group whose first entry is not live TV is added to both
                // home and radio.
                if(shouldShowInHome(radioGroupEntry.key))
                    mSectionGroupMap[SECTION.HOME]?.add(radioGroupEntry) //Add others to home
                // Only the first entry decides TV or radio, so a mixed group is sorted by
                // whichever entry comes first.
                if(radioGroupEntry.entry.isNotEmpty() && radioGroupEntry.entry[0].is_livetv)
                    mSectionGroupMap[SECTION.TV]?.add(radioGroupEntry)
                else
                    mSectionGroupMap[SECTION.RADIO]?.add(radioGroupEntry)
            }
        }
    }

    /**
     * Starts on HOME; only the floating nav buttons change it.
     */
    private var mCurrentSection: AppPaneHomeView.SECTION = SECTION.HOME

    private val mSectionGroupMap = hashMapOf<SECTION, ArrayList<NetworkManager.RadioGroupEntry>>(
        SECTION.TV to arrayListOf<NetworkManager.RadioGroupEntry>(),
        SECTION.RADIO to arrayListOf<NetworkManager.RadioGroupEntry>(),
        SECTION.HOME to arrayListOf<NetworkManager.RadioGroupEntry>()
    )

    enum class SECTION(s: String) {
        HOME("home"),
        RADIO("radio"),
        TV("tv"),
    }

    /**
     * Ad views are notified before the base class runs. The section map is built here only on the
     * first show, and later shows rely on the observer callback to refresh it.
     */
    override fun onViewAboutToShow(firstTime: Boolean, onBackPressed: Boolean, anyArgs: Any?) {
        (context as MainActivity).mDGoogleHelper.onViewAboutToShow(arrayListOf(this.findViewById<AdView>(R.id.ads_homescreen_view)))
        super.onViewAboutToShow(firstTime, onBackPressed, anyArgs)

        if(firstTime) {
            reBuildSectionMap()
            showSection()
        }
    }

    /**
     * Mirrors onViewAboutToShow for the same ad view, so the ad helper sees both sides of the
     * visibility change.
     */
    override fun onViewAboutToHide() {
        (context as MainActivity).mDGoogleHelper.onViewAboutToHide(arrayListOf(this.findViewById<AdView>(R.id.ads_homescreen_view)))
        super.onViewAboutToHide()
    }

}
