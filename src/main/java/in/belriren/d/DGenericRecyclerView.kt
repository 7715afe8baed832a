/*
 * Wraps a RecyclerView in a layout that switches between the list, a loading panel, a loading-more
 * panel and an error or empty panel, with rows drawn by callbacks from Config. setup must run
 * first: it picks a linear or grid layout manager, an optional shared view pool, decorations and
 * animation, then installs the Adapter and a scroll listener that reports last-item and direction
 * changes. setItems stores the source list in mItems and hands it to the Adapter, which may splice
 * ad placeholders in, and setFilter re-filters mItems the same way. Each entry's layoutId doubles
 * as its view type, which chooses the layout or ad view a holder gets.
 */
package `in`.belriren.d

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import `in`.belriren.d.googlebugs.SafeLinearLayoutManager
import `in`.belriren.d.lifecyle.DConstraintLayout
import `in`.belriren.d.utilities.DAssert
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * Layout id given to ad placeholder entries; getItemViewType returns it as the view type, so
 * onCreateViewHolder builds those holders from getAdsView and onBindViewHolder skips render for
 * them.
 */
private const val FAKE_ID_FOR_ADS = -2

/**
 * Generic list view wrapping a RecyclerView together with loading, empty and error states.
 */
class DGenericRecyclerView(context: Context, attrs: AttributeSet? = null) : DConstraintLayout(context, attrs) {

    /**
     * Copied from config.onLastItemShown in setup; the scroll listener calls it when the last item
     * comes into view after a drag.
     */
    var mOnLastItemShown: (() -> Unit)? = null

    // Used to detect when the user has scrolled to the last item
    var isScrolling: Boolean = false

    /**
     * These three are snapshots from the latest onScrolled: visible child count, adapter item
     * count and first visible position. They are only updated in linear mode, because the listener
     * reads linearLayoutManager, which the grid branch of setup never sets.
     */
    var currentItems = 0

    var totalItems = 0

    var scrollOutItems = 0

    /**
     * Set only when gridCount is -1; while it is null, last-item and direction tracking do
     * nothing.
     */
    var linearLayoutManager: SafeLinearLayoutManager? = null

    /**
     * First visible position seen by the previous onScrolled, compared with the new one to tell
     * the scroll direction.
     */
    private var firstVisibleInListview: Int = 0
    // For tracking the last user scrool direction
    private var isScrollUp = false

    enum class CONTENT_TYPE(i: Int) {
        ADS(1), CONTENT(2)
    }

    /**
     * Last non-empty list given to setItems, without ad placeholders; setFilter filters this list,
     * not the rows the adapter shows.
     */
    var mItems: List<Any> = CopyOnWriteArrayList()
    /**
     * itemDecoration and _render_internal are vars that setup overwrites, so a Config passed to
     * setup is changed in place, and the changes carry over if the same instance is reused.
     */
    data class Config(
        val layoutId: Int,
        // for List only
        val isHorizantal: Boolean = false,
        // for grid only
        val gridCount: Int = -1,

        val nestedScrollingEnabled: Boolean = true,
        val onLastItemShown: (() -> Unit)? = null,
        // Set this if you want to use a single drawable as a separator else it will be decided by item_decorations
        val separatorDrawable: Int? = null,
        var itemDecoration: RecyclerView.ItemDecoration? =
            SpacesItemDecoration(10),
        val itemAnimationType: ItemAnimationType? = null,
        val onViewAttached: ((View) -> Unit)? = null,
        val onViewDetached: ((View) -> Unit)? = null,
        val onViewDestroy: ((View) -> Unit)? = null,
        val onScrollDirectionChanged: ((scrollUp: Boolean) -> Unit)? = null,
        val render: ((rootView: View, position: Int, item: IdEntry) -> Unit)?,
        // Having internal render
        var _render_internal: ((rootView: View, position: Int, item: IdEntry) -> Unit)? = null,

        val ads_inside: Int = 0,
        val getAdsView: (() -> View)? = null,
        // Create a single pool which will be used to inflat view from static pool
        // So , when all view will inflat, this view will get in a single pool and later we will use that view
        // pool size should be reasonable when you can able to visible maximum visible view
        val pool: RecyclerView.RecycledViewPool? = null,
        // in normal case it's not required for single screen size means when there will be no scroll
        // but, mostly we use cards which will scroll and screen will flicker, so, enable when you use pool
        val pool_size: Int? = null,
        val showMoveTotopBtn: Boolean = false,
        var performScrollAnimation: ((first: Int, last: Int, total: Int) -> Unit)? = null
    )

    // Plain holder keeping the inflated root view
    class BaseViewHolder<T : Any>(val rootView: View) : RecyclerView.ViewHolder(rootView)


    /**
     * setup maps each value to one layout animation resource.
     */
    enum class ItemAnimationType {
        ANIMATION_FALL_DOWN,
        SLIDE_FROM_RIGHT,
        SLIDE_FROM_BOTTOM,
        ZOOM_IN
    }

    /**
     * Inflates the list and panel layout into this view and wires the move-to-top button to
     * goToTop.
     */
    init {

        inflate(context, R.layout.app_snipper_rv, this)

        findViewById<ImageButton>(R.id.move_to_top).setOnClickListener {
            goToTop()
        }
    }

    /**
     * Jumps to position 0 without animation through markHighlight, then marks the button gone;
     * _render_internal can show it again when a row at position 5 or more is bound.
     */
    fun goToTop() {
        markHighlight(0, false)
        findViewById<ImageButton>(R.id.move_to_top).gone()

    }

    /**
     * Clearing the adapter makes RecyclerView call the Adapter's onDetachedFromRecyclerView, so
     * onViewDetached fires before the base teardown.
     */
    override fun onDestroy() {
        findViewById<RecyclerView>(R.id.app_snippet_rv_rv).adapter = null
        super.onDestroy()
    }

    fun setup(
        config: Config
    ) {
        // Replaces any _render_internal the caller set; it runs on every bind and passes
        // manageView whether the bound position is 5 or more.
        if (config.showMoveTotopBtn) {
            config._render_internal = { _, p, _ ->
                findViewById<ImageButton>(R.id.move_to_top).manageView(p >= 5)
            }
        }
        // add item decoration
        if (config.itemDecoration == null) {
            // Only reached when the caller passed null explicitly; the Config default passes 10
            // unconverted, while this branch converts 10dp to pixels first.
            config.itemDecoration =
                SpacesItemDecoration(DUtils.dpToPixel(context, 10f).toInt())
        }

        mOnLastItemShown = config.onLastItemShown
        // add manager
        if (config.gridCount == -1) {
            // Single item in row
            linearLayoutManager =
                SafeLinearLayoutManager(context, if (config.isHorizantal) LinearLayoutManager.HORIZONTAL else LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.app_snippet_rv_rv).layoutManager =
                linearLayoutManager
            // Makes the manager hand its children to the pool when the RecyclerView detaches, so
            // the shared pool receives them for reuse.
            if (config.pool != null) {
                (findViewById<RecyclerView>(R.id.app_snippet_rv_rv).layoutManager as LinearLayoutManager).setRecycleChildrenOnDetach(
                    true
                )
            }
        } else {
            // multiple item in row with grid
            findViewById<RecyclerView>(R.id.app_snippet_rv_rv).layoutManager =
                GridLayoutManager(context, config.gridCount)
        }

        if (config.pool != null) {
            DLog.d("Using shared pool")
            DAssert.verifyElseCrash(
                config.pool_size != null,
                "You must pass some poll size to get the optimization"
            )
            // Only view type 0 is capped, which is the type of entries whose layoutId is 0 and
            // which inflate config.layoutId; other types keep the pool's own limit. The fallback
            // of 10 is used only if pool_size is null and DAssert lets execution continue.
            config.pool.setMaxRecycledViews(0, config.pool_size ?: 10)
            findViewById<RecyclerView>(R.id.app_snippet_rv_rv).setRecycledViewPool(config.pool)
        }



        findViewById<RecyclerView>(R.id.app_snippet_rv_rv).adapter =
            Adapter(context, config)
        findViewById<RecyclerView>(R.id.app_snippet_rv_rv).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Example: 5 children visible, first visible position 15, 20 items gives 5 + 15 ==
                // 20, so the callback fires once and isScrolling stays false until the next drag.
                linearLayoutManager?.let { lln ->
                    currentItems = lln.childCount
                    totalItems = lln.itemCount
                    scrollOutItems = lln.findFirstVisibleItemPosition()
                    if (isScrolling && currentItems + scrollOutItems == totalItems) {
                        isScrolling = false
                        mOnLastItemShown?.invoke()
                    }

                    // for scrolling direction
                    val mVisibleItem = lln.findFirstVisibleItemPosition()

                    // An unchanged first visible position returns early, which also skips
                    // performScrollAnimation for that event.
                    if (mVisibleItem == firstVisibleInListview) {
                        // do nothing
                        return
                    } else if (mVisibleItem > firstVisibleInListview) {
                        // user scrolled down
                        if (isScrollUp) {
                            isScrollUp = false
                            config.onScrollDirectionChanged?.invoke(isScrollUp)
                        }
                    } else {
                        // user scrolled up
                        if (!isScrollUp) {
                            isScrollUp = true
                            config.onScrollDirectionChanged?.invoke(isScrollUp)
                        }
                    }
                    firstVisibleInListview = mVisibleItem

                    // Only reached when the first visible position changed; it receives the first
                    // and last visible positions.
                    config.performScrollAnimation?.invoke(
                        lln.findFirstVisibleItemPosition(),
                        lln.findLastVisibleItemPosition(),
                        childCount
                    )
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only a drag sets the flag, so a scroll that starts programmatically triggers
                // mOnLastItemShown only if an earlier drag left the flag set.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true
                }
            }
        })

        findViewById<RecyclerView>(R.id.app_snippet_rv_rv).isNestedScrollingEnabled =
            config.nestedScrollingEnabled
        // for separator blocks
        if (config.separatorDrawable != null) {
            val dividerItemDecoration = DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            )
            dividerItemDecoration.setDrawable(context.resources.getDrawable(config.separatorDrawable))
            findViewById<RecyclerView>(R.id.app_snippet_rv_rv).addItemDecoration(
                dividerItemDecoration
            )
        } else if (config.itemDecoration != null) {
            config.itemDecoration?.let { decoration ->
                findViewById<RecyclerView>(R.id.app_snippet_rv_rv).addItemDecoration(
                    decoration
                )
            }
        }


        // Add Animation to recycleview
        if (config.itemAnimationType != null) {
            // The when covers every ItemAnimationType, so this starting value is always
            // overwritten. The layout animation runs on first layout and again whenever
            // notifyDataSetChanged schedules it.
            var resId = R.anim.layout_animation_fall_down
            config.itemAnimationType?.let { type ->
                when (type) {
                    ItemAnimationType.ANIMATION_FALL_DOWN -> resId =
                        R.anim.layout_animation_fall_down
                    ItemAnimationType.SLIDE_FROM_RIGHT -> resId =
                        R.anim.layout_item_animation_slide_from_right
                    ItemAnimationType.SLIDE_FROM_BOTTOM -> resId =
                        R.anim.layout_item_animation_slide_from_bottom
                    ItemAnimationType.ZOOM_IN -> resId = R.anim.layout_item_animation_zoom
                }
            }
            val animationController: LayoutAnimationController =
                AnimationUtils.loadLayoutAnimation(
                    context,
                    resId
                )
            findViewById<RecyclerView>(R.id.app_snippet_rv_rv).layoutAnimation =
                animationController
        }
    }

    /**
     * A null or empty list shows the empty panel and returns without touching mItems or the
     * adapter, so the earlier rows stay in the adapter while the list is hidden. Otherwise the
     * list is stored, handed to the adapter, optionally smooth-scrolled to the top, and the list
     * panel is shown.
     */
    fun setItems(items: List<IdEntry>?, scrollToTop: Boolean = false) {
        if (items.isNullOrEmpty()) {
            showEmpty(context.resources.getString(R.string.no_item_found))
            // show not found
        } else {
            mItems = items
            findViewById<RecyclerView>(R.id.app_snippet_rv_rv).let {
                (it.adapter as Adapter).setItem(items)
                // Go top
                if (scrollToTop) {
                    it.smoothScrollToPosition(0)
                }
            }

            showItems()
        }
    }

    // Implementation should call refresh adapter notify and animation
    fun notifyDataSetChanged() {
        // scheduleLayoutAnimation makes the animation set in setup replay on the next layout;
        // refreshList notifies without it.
        findViewById<RecyclerView>(R.id.app_snippet_rv_rv).let {
            (it.adapter as Adapter).notifyDataSetChanged()
            findViewById<RecyclerView>(R.id.app_snippet_rv_rv).scheduleLayoutAnimation()
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun setFilter(editText: EditText, predicate: (String, Any) -> Boolean) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Empty text returns without resetting, so clearing the field keeps the last
                // filtered rows. Otherwise each mItems entry is tested against the query text and
                // the matches go through setItem, which re-inserts ad placeholders; mItems itself
                // stays unchanged.
                if (s.isEmpty())
                    return

                (findViewById<RecyclerView>(R.id.app_snippet_rv_rv).adapter as Adapter).apply {
                    // The unchecked cast relies on this class only ever assigning a List<IdEntry>
                    // to mItems, in setItems.
                    setItem(mItems.filter { item -> predicate.invoke(s.toString(), item) } as List<IdEntry>)
                }
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })

    }

    fun markHighlight(position: Int, smoothscroll: Boolean = true) {
        // Exceptions from scrolling are reported to DTelemetry and not rethrown, so callers never
        // see a failure from here.
        try {
            if (smoothscroll)
                findViewById<RecyclerView>(R.id.app_snippet_rv_rv).smoothScrollToPosition(position)
            else
                findViewById<RecyclerView>(R.id.app_snippet_rv_rv).scrollToPosition(
                    position
                )
        } catch (e: Exception) {
            DTelemetry.exception(e)
        }
    }

    fun refreshList() {
        findViewById<RecyclerView>(R.id.app_snippet_rv_rv).adapter?.notifyDataSetChanged()
    }

    // Views
    private fun showItems() {

        // Hides the error, loading and loading-more panels and shows the list; only a non-empty
        // setItems calls it.
        findViewById<LinearLayout>(R.id.holder).gone()
        findViewById<LinearLayout>(R.id.grv_progress_bar).gone()
        findViewById<LinearLayout>(R.id.loading_more_view).gone()
        findViewById<RecyclerView>(R.id.app_snippet_rv_rv).visible()
    }

    /**
     * The defaults describe a load failure, and each resource can be swapped separately.
     */
    fun showError(@StringRes titleRes: Int = R.string.no_able_to_load, @StringRes subtitleRes: Int = R.string.check_internet, @DrawableRes imgRes: Int = R.drawable.ic_danger_72) {
        showErrorInternal(context.getString(titleRes), context.getString(subtitleRes), imgRes)
    }

    /**
     * The title is always the no-item string and msg becomes the subtitle.
     */
    private fun showEmpty(msg: String) {
        showErrorInternal(
            context.getString(R.string.no_item_found),
            msg,
            R.drawable.ic_wink_72
        )
    }

    /**
     * The RecyclerView's visibility is left as it is, so rows already shown stay visible alongside
     * the progress panel.
     */
    fun showLoading() {
        findViewById<LinearLayout>(R.id.holder).gone()
        findViewById<LinearLayout>(R.id.grv_progress_bar).visible()
        findViewById<LinearLayout>(R.id.loading_more_view).gone()
    }

    /**
     * Like showLoading but with the loading-more panel; the list keeps its current visibility
     * while more rows load.
     */
    fun showLoadingMore() {
        findViewById<LinearLayout>(R.id.holder).gone()
        findViewById<LinearLayout>(R.id.grv_progress_bar).gone()
        findViewById<LinearLayout>(R.id.loading_more_view).visible()
    }

    fun showNoItemError() {
        showErrorInternal(
            context.getString(R.string.no_item_found),
            context.getString(R.string.no_item_found),
            R.drawable.ic_wink_72
        )
    }

    /**
     * Shared by the error and empty states: fills the panel's image and texts, then shows only the
     * panel and hides the list and both loading views.
     */
    private fun showErrorInternal(title: String, subtitle: String, imgRes: Int) {
        findViewById<ImageView>(R.id.img).setImageResource(imgRes)
        findViewById<TextView>(R.id.title).text = title
        findViewById<TextView>(R.id.subtitle).text = subtitle

        findViewById<LinearLayout>(R.id.holder).visible()
        findViewById<LinearLayout>(R.id.grv_progress_bar).gone()
        findViewById<LinearLayout>(R.id.loading_more_view).gone()
        findViewById<RecyclerView>(R.id.app_snippet_rv_rv).gone()
    }

    ////////////////////////////////////////////////////////////////////
    private class Adapter(val context: Context, val config: Config) :
        RecyclerView.Adapter<BaseViewHolder<IdEntry>>() {


        /**
         * Rows as displayed, including ad placeholders when ads_inside is above 0; replaced only
         * through setItem.
         */
        var items: List<IdEntry> = ArrayList()


        override fun getItemCount() = items.size

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BaseViewHolder<IdEntry> {
            // count lives in the companion and is shared by every Adapter instance, so the logged
            // number is a running total of inflations across all lists.
            DLog.r("Inflate view holder for times: ${count.incrementAndGet()}")
            // The view type is the entry's layoutId. FAKE_ID_FOR_ADS uses getAdsView, checked with
            // DAssert first; any other non-zero type is inflated as a layout resource, and 0 falls
            // back to config.layoutId.
            if (viewType == FAKE_ID_FOR_ADS) {
                DAssert.verifyElseCrash(
                    config.getAdsView != null,
                    "You must pass this func to render the ads"
                )
                config.getAdsView?.let { getAdsView ->
                    return BaseViewHolder(getAdsView.invoke())
                }
            }
            return if (viewType != 0) {
                // When we know the R fields
                BaseViewHolder(
                    LayoutInflater.from(context).inflate(viewType, parent, false)
                )
            } else
                BaseViewHolder(
                    LayoutInflater.from(context)
                        .inflate(config.layoutId, parent, false)
                )
        }


        override fun onBindViewHolder(holder: BaseViewHolder<IdEntry>, position: Int) {
            // Ad placeholders skip render, but _render_internal still runs for every position, ads
            // included, so the move-to-top check sees each bound position.
            if (items[position].layoutId != FAKE_ID_FOR_ADS)
                config.render?.invoke(holder.rootView, position, items[position])
            config._render_internal?.invoke(holder.rootView, position, items[position])
        }

        fun setItem(list: List<IdEntry>) {
            // With ads_inside 0 the list is used as is. Otherwise a placeholder goes before each
            // element whose index + 1 is a multiple of ads_inside + 1. Example with ads_inside 2
            // and items a to f: indices 2 and 5 match, giving a, b, ad, c, d, e, ad, f.
            if (config.ads_inside == 0) {
                items = list
            } else {

                val withAds = ArrayList<IdEntry>()
                list.withIndex().forEach { (index, value) ->
                    if ((index + 1) % (config.ads_inside + 1) == 0) {
                        withAds.add(IdEntry("ads", FAKE_ID_FOR_ADS))
                    }
                    withAds.add(value)
                }
                items = withAds
            }
            // Every call triggers a full refresh with no diffing, so all visible rows rebind and
            // no per-item change animations run.
            notifyDataSetChanged()
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            DLog.trace()
            // onViewAttached receives the RecyclerView itself, not a row view; this runs when
            // setup assigns the adapter.
            config.onViewAttached?.invoke(recyclerView)
            super.onAttachedToRecyclerView(recyclerView)
        }

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            DLog.trace()
            config.onViewDetached?.invoke(recyclerView)
            super.onDetachedFromRecyclerView(recyclerView)
        }

        override fun onViewRecycled(holder: BaseViewHolder<IdEntry>) {
            DLog.trace()
            // Runs each time a holder is recycled, so onViewDestroy may receive the same row view
            // many times.
            config.onViewDestroy?.invoke(holder.rootView)
            super.onViewRecycled(holder)
        }

        override fun getItemViewType(position: Int): Int {
            DLog.d("Type: ${items[position].layoutId}")
            // Entries that share a layoutId share recycled holders, because RecyclerView pools
            // holders by view type.
            return items[position].layoutId
        }

        companion object {
            private val count = AtomicInteger(0)
        }
    }
}
