/*
 * Shows and hides views by sliding or fading them, and plays scale, pulse and rotate effects on a
 * view. In every show branch the view is made VISIBLE before its animation starts. In every hide
 * branch the animation runs first, and the new visibility is set in onAnimationEnd, so the view
 * stays drawn while it moves or fades. Slide distances come from view.height, so a view that has
 * not been laid out (height 0) does not move. The object keeps no state between calls, and
 * stopAnimation clears whatever animation a view is running.
 */
package `in`.belriren.d.utilities

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

import `in`.belriren.d.DLog
import `in`.belriren.d.R

object DAnimation {
     /**
      * Length in milliseconds for the bottom slide, the fade and the scale; the top slide uses 300
      * ms instead.
      */
     private val DURATION = 500L

    /**
     * Any visibility other than VISIBLE takes the slide-out branch and is set when the slide ends.
     */
    fun setVisibilityWithSlideFromBottom(view: View, visibility: Int) {
        DLog.trace("Visiblity:$visibility")
        if (visibility == View.VISIBLE) {
            view.visibility = View.VISIBLE
            // fromYDelta is the view's own height, so a 200 px view starts 200 px below its
            // laid-out position and rises to 0 over 500 ms.
            val animate = TranslateAnimation(
                    0F,                 // fromXDelta
                    0F,                 // toXDelta
                    view.height.toFloat(),  // fromYDelta
                    0F)                // toYDelta
            animate.duration = DURATION
            // fillAfter keeps the final offset after the animation ends; on hide the view is also
            // given the requested visibility then.
            animate.fillAfter = true
            view.startAnimation(animate)
        } else { // view.GONE
            // This is the reverse of the show path: the view moves from its position down by its
            // own height.
            val animate = TranslateAnimation(
                    0F,                 // fromXDelta
                    0F,                 // toXDelta
                    0F,                 // fromYDelta
                    view.height.toFloat())             // toYDelta
            animate.duration = DURATION
            animate.fillAfter = true
            animate.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(p0: Animation?) {
                }

                override fun onAnimationEnd(p0: Animation?) {
                    // The visibility passed in, whether GONE or INVISIBLE, is applied as is once
                    // the slide has finished.
                    view.visibility = visibility
                }

                override fun onAnimationStart(p0: Animation?) {
                }
            })
            view.startAnimation(animate)
        }
    }

    /**
     * offset adds extra pixels beyond the view's height so the slide starts or ends past the top
     * edge; with height 100 and the default 20 the view enters from -120.
     */
    fun setVisibilityWithSlideFromTop(view: View, visibility: Int, offset:Int = 20) {
        DLog.trace("Visiblity:$visibility")
        if (visibility == View.VISIBLE) {
            view.visibility = View.VISIBLE
            val animate = TranslateAnimation(
                    0F,                 // fromXDelta
                    0F,                 // toXDelta
                    (-view.height.toFloat()-offset),  // fromYDelta
                    0F)                // toYDelta
            animate.duration = 300
            animate.fillAfter = true
            animate.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(p0: Animation?) {
                }

                override fun onAnimationEnd(p0: Animation?) {
                }

                override fun onAnimationStart(p0: Animation?) {
                    view.visibility = View.VISIBLE
                }
            })
            view.startAnimation(animate)
        } else { // view.GONE
            val animate = TranslateAnimation(
                    0F,                 // fromXDelta
                    0F,                 // toXDelta
                    0F,                 // fromYDelta
                    -view.height.toFloat()-offset)             // toYDelta
            animate.duration = 300
            animate.fillAfter = true
            animate.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(p0: Animation?) {
                }

                override fun onAnimationEnd(p0: Animation?) {
                    // Unlike the bottom slide, this ends in GONE for any visibility other than
                    // VISIBLE, whatever value was passed.
                    view.visibility = View.GONE
                }

                override fun onAnimationStart(p0: Animation?) {
                }
            })
            view.startAnimation(animate)
        }
    }

    fun setVisibilityWithFading(view: View, visibility: Int) {
        if (visibility == View.VISIBLE) {
            // Shown first: a view that is not shown is not drawn, so its animation would never
            // start.
            view.visibility = View.VISIBLE
            val animate = AlphaAnimation(0F, 1F)
            animate.duration = DURATION
            animate.setAnimationListener(object: Animation.AnimationListener{
                override fun onAnimationRepeat(p0: Animation?) {
                }

                override fun onAnimationEnd(p0: Animation?) {
                }

                override fun onAnimationStart(p0: Animation?) {
                    view.visibility = View.VISIBLE
                }
            })
            view.startAnimation(animate)
        } else { // view.GONE
            // Without fillAfter the alpha change is dropped when the fade ends, so the GONE set in
            // onAnimationEnd is what keeps the view hidden.
            val animate = AlphaAnimation(1F, 0F)
            animate.duration = DURATION
            animate.setAnimationListener(object: Animation.AnimationListener{
                override fun onAnimationRepeat(p0: Animation?) {
                }

                override fun onAnimationEnd(p0: Animation?) {
                    view.visibility = View.GONE
                }

                override fun onAnimationStart(p0: Animation?) {
                }
            })
            view.startAnimation(animate)
        }
    }

    fun doScaleAnimation(view: View) {
        // The view grows from zero to full size on both axes, with both pivots at 0.5 relative to
        // itself, so it expands from its centre.
        val animate = ScaleAnimation(
            0F, // From ScaleX
            1F,
            0F,
            1F,

            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        animate.duration = DURATION
        view.startAnimation(animate)
    }

    fun doPulseAnimation(view: View) {
        // The animation is loaded from its resource on every call, so what it does is defined in
        // that resource.
        val anim = AnimationUtils.loadAnimation(view.context,R.anim.d_pulse)
        view.startAnimation(anim)
    }

    fun doRotateAnimation(view: View) {
        val anim = AnimationUtils.loadAnimation(view.context,R.anim.d_rotate_infi)
        view.startAnimation(anim)
    }


    /**
     * Removes the view's current animation, including one started by any method above.
     */
    fun stopAnimation(view: View) {
        view.clearAnimation()
    }
}
