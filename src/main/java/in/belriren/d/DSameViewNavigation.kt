/*
 * Shows one registered pane view at a time inside a single activity and keeps a back stack of
 * lowercased pane names. Panes are registered hidden, and exactly one must be marked as home
 * before navigate runs. navigate and onBackPressed change the stack. Then render tells the top
 * view it is about to show, and switchView animates from the current entry to the top one. The
 * current entry changes only when the show animation ends, except for the very first pane, which
 * appears at once. handleIntent maps the "pane" and "target" intent extras onto navigate or onto
 * external actions.
 */
package `in`.belriren.d

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.animation.AccelerateInterpolator
import `in`.belriren.d.utilities.DAssert
import `in`.belriren.d.views.DAppPaneView
import java.util.Stack

/**
 * onCommonBackPressed gets true when back leaves the pane stack (empty stack, or home alone) and
 * false after an ordinary pop.
 */
class DSameViewNavigation(private val context: Activity,
                          private val onCommonBackPressed: (isDefaultFocus: Boolean) -> Unit) {


    /**
     * These pane values in handleIntent start an external action instead of opening a registered
     * pane, and they are compared case-sensitively.
     */
    private val INTENT_TYPE_PLAYSTORE = "open_playstore"
    private val INTENT_TYPE_MARKET = "market"
    private val INTENT_TYPE_FBPAGE = "fbpage"
    /**
     * Values in this list skip the duplicate-intent check, so repeating one of them runs its
     * action again.
     */
    private val spacialIntentList= arrayListOf(INTENT_TYPE_FBPAGE, INTENT_TYPE_MARKET,
            INTENT_TYPE_PLAYSTORE)

    enum class ANIMATION_TYPE {
        CROSS_FADE, SLIDE_DOWN, SLIDE_RIGHT
    }

    /**
     * Duration in milliseconds for every show and hide animation.
     */
    private val ANIMATION_TIME = 200L
    /**
     * openCount counts how many times render has prepared this pane, and zero means the next show
     * is its first.
     */
    data class Entry(val pane: String,
                     val view: DAppPaneView,
                     val animationType: ANIMATION_TYPE,
                     var openCount: Int = 0)


    /**
     * Lowercased name of the home pane. Back from a lone non-home pane navigates here.
     */
    private var mHomePane: String? = null
    /*
     * Lower-cased pane name to its entry
     */
    private val pageMap = HashMap<String, Entry>()

    /*
     * Back stack
     */
    private val stack = Stack<String>()

    /**
     * Set only after a show animation finishes (or at once for the first pane), so during a
     * transition it still points at the outgoing entry.
     */
    private var mCurView: Entry? = null


    fun register(pane: String, view: DAppPaneView, animationType: ANIMATION_TYPE =
            ANIMATION_TYPE.CROSS_FADE,
                 isDefault: Boolean = false) {
        // Keys and stored names are lowercased, so registering "Home" after "home" replaces the
        // earlier entry and openCount restarts at zero.
        pageMap[pane.toLowerCase()] = Entry(pane.toLowerCase(), view, animationType)
        view.visibility = View.GONE

        if (!isDefault) {
            return
        }

        // A second default registration fails this assertion.
        DAssert.verifyElseCrash(mHomePane == null, "You can have only Home")
        mHomePane = pane.toLowerCase()
    }


    /**
     * Null until the first switch completes.
     */
    fun getCurrentPane() = mCurView?.pane



    fun navigate(paneName: String,
                 shouldClearStack: Boolean = false,
                 anyArg: Any? = null,
                 targetId: String? = null) {
        // Requires an earlier register call with isDefault = true.
        DAssert.verifyElseCrash(mHomePane != null, "You must have one and only one default pane")
        val p = paneName.toLowerCase()
        DLog.d("Navigation to $p")
        // Unknown names return without touching the stack.
        if (!pageMap.containsKey(p)) {
            DLog.markFuncReturn("Not the right pane")
            return
        }

        if (shouldClearStack) {
            stack.clear()
        }

        // Maintain uniqueness in stack
        if (stack.isEmpty() || stack.peek() != p) {
            // Only an equal top is skipped, so A, B, A can still stack up and back walks through
            // each.
            stack.push(p)
        }

        // render receives shouldClearStack as its back-pressed flag, and the home redirect in
        // onBackPressed passes true here. render runs before switchView so the view is prepared
        // before it becomes visible.
        render(shouldClearStack, anyArg, targetId)
        switchView()

    }


    private fun render(onBackPressed: Boolean = false, anyArg: Any? = null, targetId: String? = null) {
        val entry = pageMap[stack.peek()]
        entry?.let { it ->
            it.view.onViewAboutToShow(it.openCount == 0, onBackPressed, anyArg)
            // The target is handed over after the view has been told it will show.
            if (targetId != null) {
                it.view.handleIntentTarget(targetId)
            }
            // Incremented after the first-time check, so the first render sees 0 and later ones
            // see 1, 2 and so on.
            ++entry.openCount

            // Paired with timeitEnd in the hide listeners of changeVisibility, which build the
            // same uppercased key.
            DTelemetry.timeitStart("APP_PANE_OPENED_${it.pane.toUpperCase()}")
        }
    }


    /**
     * Returns true only when the stack is empty or holds just home, after calling
     * onCommonBackPressed(true); otherwise it returns false.
     */
    fun onBackPressed(): Boolean {
        DLog.trace()
        if (stack.isEmpty()) {
            onCommonBackPressed.invoke(true)
            return true
        }

        // Example: stack [settings] goes home through a cleared navigate and returns false without
        // calling onCommonBackPressed, while stack [home] ends in onCommonBackPressed(true).
        if (stack.size == 1) {
            if (stack[0] == mHomePane) {
                onCommonBackPressed.invoke(true)
                return true
            }
            navigate(mHomePane!!, true)
            return false
        }

        // With stack [home, a, b], pop leaves a on top, render(true) tells a it is shown by going
        // back, and switchView moves b out.
        stack.pop()
        render(true)
        switchView()
        // Call should always come to common code
        onCommonBackPressed.invoke(false)
        return false
    }

    /**
     * Cache of the last handled pane and target. switchView clears both after a real switch, so an
     * identical intent is ignored only when the previous one stopped before that reset, for
     * example when its pane was already showing and switchView returned early.
     */
    private var mCacheTagetId : String? = null
    private var mCachePane = ""
    fun handleIntent(intent: Intent) {
        if (intent.extras == null || intent.getStringExtra("pane") == null) {
            DLog.markFuncReturn("Missing Intent of extra")
            return
        }
        val page = intent.getStringExtra("pane")
        val pageTargetid = intent.getStringExtra("target")
        // Compares the raw pane value, not the lowercased one.
        if (mCachePane == page && mCacheTagetId == pageTargetid && !spacialIntentList.contains(page)) {
            DLog.markFuncReturn("Duplicate pane and target ignored")
            return
        }
        // The cache is updated before the external and target checks, so intents that stop there
        // are still remembered.
        mCachePane = page
        mCacheTagetId = pageTargetid


        // External panes need no target and never touch the stack.
        if(shouldHandleExternalPane(mCachePane))
            return


        // A registered pane is opened only when a target is present.
        if (pageTargetid == null) {
            DLog.markFuncReturn("Missing page or target")
            return
        }
        // Lookup is lowercased to match the keys from register.
        if (!pageMap.containsKey(page.toLowerCase())) {
            // crash
            DAssert.crashIfControlIsHere("Push notification sends invalid pane: $page")
            return
        }


        // shouldClearStack is false, so the pane is pushed over the current stack.
        navigate(page, false, targetId = pageTargetid)
    }

    /**
     * Returns true when the pane matched one of the three external values and its action was
     * started.
     */
    private fun shouldHandleExternalPane(pane: String): Boolean {
        return when {
            pane == INTENT_TYPE_PLAYSTORE -> {
                DExternalIntent.navigatePlayStore(context)
                true
            }

            pane == INTENT_TYPE_MARKET -> {
                DExternalIntent.GoToMarket(context)
                true
            }

            pane == INTENT_TYPE_FBPAGE -> {
                DExternalIntent.shareApp(context)
                true
            }
            else -> false
        }
    }


    /**
     *  Shows the pane on top of the stack.
     *  Animates from the current view if curView is not null
     */
    private fun switchView() {
        DAssert.verifyElseCrash(!stack.isEmpty(), "top most is going to visible")
        val selected = pageMap[stack.peek()]
        // For the same entry nothing animates and the intent cache is kept.
        if (mCurView == selected) {
            DLog.markFuncReturn("try to swicth same view")
            return
        }
        selected?.let {
            DLog.d("Switching page ${it.pane}")
            // The first pane appears without animation and becomes current at once.
            if (mCurView == null) {
                // First view
                selected.view.visibility = View.VISIBLE
                mCurView = selected
            } else {
                DLog.d("Switching from ${mCurView?.pane} to ${selected.pane}")
                // mCurView stays the old entry until the incoming show animation ends.
                crossFade(mCurView!!, selected)
            }
        }

        // Clearing the cache after a switch lets a later intent with the same pane and target be
        // handled again.
        mCacheTagetId = ""
        mCachePane = ""

    }

    private fun crossFade(outView: Entry, inView: Entry) {
        DLog.trace("OutView: ${outView.pane} inView: ${inView.pane}")
        // Each side uses its own entry's animation type, so a cross-fading pane can leave while a
        // sliding one enters.
        changeVisibility(inView, true)
        changeVisibility(outView, false)
    }


    /**
     * Show sets a start state, makes the view visible, animates it to rest and then makes it
     * current. Hide animates out, then sets GONE, calls onViewAboutToHide and ends the telemetry
     * timer.
     */
    private fun changeVisibility(viewEntry: Entry, isShow: Boolean) {
        DLog.trace("${viewEntry.pane} visible: $isShow")

        when (viewEntry.animationType) {
            ANIMATION_TYPE.CROSS_FADE -> {
                if (isShow) {
                    viewEntry.view.apply {
                        // Reset to 0 because a pane that was never hidden still has full alpha.
                        alpha = 0.0f
                        visibility = View.VISIBLE
                        animate()
                                .alpha(1f)
                                .setDuration(ANIMATION_TIME)
                                .setListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        mCurView = viewEntry
                                    }
                                })
                    }
                } else {
                    viewEntry.view.animate()
                            .alpha(0f)
                            .setDuration(ANIMATION_TIME)
                            .setListener(object : AnimatorListenerAdapter() {
                                // onViewAboutToHide runs only after the fade finishes and the view
                                // is already GONE.
                                override fun onAnimationEnd(animation: Animator) {
                                    viewEntry.view.visibility = View.GONE
                                    viewEntry.view.onViewAboutToHide()
                                    DTelemetry.timeitEnd("APP_PANE_OPENED_${viewEntry.pane.toUpperCase()}")
                                }
                            })
                }
            }

            ANIMATION_TYPE.SLIDE_DOWN -> {
                if (isShow) {
                    viewEntry.view.apply {
                        // Starts one screen height below, for example 1920 px on a display 1920
                        // pixels tall, and slides up to 0.
                        translationY = DUtils.getDisplayWidthHeight(context).heightPixels.toFloat()
                        visibility = View.VISIBLE
                        animate()
                                .translationY(0f)
                                .setInterpolator(AccelerateInterpolator())
                                .setDuration(ANIMATION_TIME)
                                .setListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        mCurView = viewEntry
                                    }
                                })
                    }
                } else {
                    // The view keeps this offset after GONE, and the next show resets
                    // translationY.
                    viewEntry.view.animate()
                            .translationY(DUtils.getDisplayWidthHeight(context).heightPixels.toFloat())
                            .setDuration(ANIMATION_TIME)
                            .setInterpolator(AccelerateInterpolator())
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    viewEntry.view.visibility = View.GONE
                                    viewEntry.view.onViewAboutToHide()
                                    DTelemetry.timeitEnd("APP_PANE_OPENED_${viewEntry.pane.toUpperCase()}")
                                }
                            })
                }
            }


            ANIMATION_TYPE.SLIDE_RIGHT -> {
                if (isShow) {
                    viewEntry.view.apply {
                        // Starts one screen width to the right and slides left to 0.
                        translationX = DUtils.getDisplayWidthHeight(context).widthPixels.toFloat()
                        visibility = View.VISIBLE
                        animate()
                                .translationX(0f)
                                .setInterpolator(AccelerateInterpolator())
                                .setDuration(ANIMATION_TIME)
                                .setListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        mCurView = viewEntry
                                    }
                                })
                    }
                } else {
                    // Slides back out to the right by the screen width.
                    viewEntry.view.animate()
                            .translationX(DUtils.getDisplayWidthHeight(context).widthPixels.toFloat())
                            .setDuration(ANIMATION_TIME)
                            .setInterpolator(AccelerateInterpolator())
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    viewEntry.view.visibility = View.GONE
                                    viewEntry.view.onViewAboutToHide()
                                    DTelemetry.timeitEnd("APP_PANE_OPENED_${viewEntry.pane.toUpperCase()}")
                                }
                            })
                }
            }
        }

    }
}
