package com.mivitra.lib.library.util

import android.content.Context
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import com.mivitra.lib.R

object AnimationUtils {

    /**
     * Shows the view with a slide animation
     */
    fun showFromLeft(context: Context, view: ViewGroup) {
        val animation = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.from_left_to_right)
        view.startAnimation(animation)
    }

    /**
     * Shows the view with a slide animation
     */
    fun showFromRight(context: Context, view: ViewGroup) {
        val animation = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.from_right_to_left)
        view.startAnimation(animation)
    }

    /**
     * Show view slide up animation.
     * param viewContainer view container to use the animation.
     * param view view to listen event.
     */
    fun slideUp(context: Context, viewContainer: ViewGroup, view: ViewGroup) {
        val animation = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.slide_up)

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                view.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })

        viewContainer.startAnimation(animation)
    }

    /**
     * Show view slide down animation.
     * param viewContainer view container to use the animation.
     * param view view to listen event.
     */
    fun slideDown(context: Context, viewContainer: ViewGroup, view: ViewGroup) {
        val animation = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.slide_down)

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                view.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })

        viewContainer.startAnimation(animation)
    }

    /**
     * Scroll view slide in/out animation.
     *
     * @param view        container scroll view.
     * @param viewScroll  child view of container view.
     * @param ivScroll    scroll icon image view.
     * @param isScrollUp if from scroll up is true, vice versa.
     */
    fun scrollView(view: View, viewScroll: View, ivScroll: ImageView, isScrollUp: Boolean): Boolean {

        // Extra height of the container over its child; the slide distance in both directions.
        val heightDifference = view.measuredHeight - viewScroll.measuredHeight
        val offset: Int

        if (!isScrollUp) {
            // Slides down only when the bottom equals the measured height, meaning the view still
            // sits at its laid-out position; otherwise nothing is animated and false is returned.
            if (view.measuredHeight - view.bottom == 0) {
                offset = -heightDifference
            } else {
                return false
            }
        } else {
            // Slides up only when the view was moved by exactly the height difference earlier, so
            // repeated calls never shift it further.
            if (view.bottom + heightDifference != view.measuredHeight) {
                return false
            }

            offset = heightDifference
        }

        // TranslateAnimation moves only the drawing, so the listener commits the same offset
        // through layout when it ends.
        val slideAnimation = TranslateAnimation(0.0f, 0.0f, 0.0f, offset.toFloat())
        slideAnimation.duration = 200
        slideAnimation.setFillEnabled(true)
        slideAnimation.setAnimationListener(AnimationListeners(view, offset, ivScroll))
        view.startAnimation(slideAnimation)

        return true
    }

    fun visibility(view: View, targetVisibility: Int) {
        ViewCompat.animate(view)
                .alpha(if (targetVisibility == View.VISIBLE) 1f else 0f)
                .setDuration(200)
                .setListener(object : ViewPropertyAnimatorListenerAdapter() {
                    // Set on cancel so a cancelled fade never applies the final visibility.
                    private var cancelled: Boolean = false

                    override fun onAnimationStart(view: View?) {
                        // A fade-out keeps the view visible for its whole run; only a fade-in
                        // shows the view here.
                        if (targetVisibility == View.VISIBLE) view!!.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(view: View?) {
                        if (!cancelled) {
                            // Applies the exact requested value, for example INVISIBLE.
                            view!!.visibility = targetVisibility
                        }
                    }

                    override fun onAnimationCancel(view: View?) {
                        cancelled = true
                    }
                }).start()
    }

    /**
     * Applies the offset to the real layout once the slide finishes and blocks clicks on the
     * scroll icon while it runs.
     */
    private class AnimationListeners(internal var mView: View, internal var mModifier: Int, internal var ivScroll: ImageView) : Animation.AnimationListener {

        override fun onAnimationStart(animation: Animation) {
            ivScroll.isClickable = false
        }

        override fun onAnimationEnd(animation: Animation) {
            // Example: top 100, bottom 400, modifier -50 gives top 50, bottom 350.
            val origin = intArrayOf(mView.left, mView.top + mModifier, mView.right, mView.bottom + mModifier)
            ivScroll.isClickable = true
            mView.layout(origin[0], origin[1], origin[2], origin[3])
        }

        override fun onAnimationRepeat(animation: Animation) {

        }
    }
}
