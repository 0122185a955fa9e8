/*
 * View extensions run 300 ms fades and slide-fades using show and hide. A slide moves 10 px
 * vertically. The slide variants return early when the view is already in the target visibility.
 * animate() returns the view's single ViewPropertyAnimator, so each call's setListener replaces
 * the listener of an earlier call on the same view. ViewAnimations exposes the same four effects
 * as plain functions that take the view.
 */
package app.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Resets alpha to 0 and fades to 1 over 300 ms. show runs both before the start and again at the
 * end.
 */
fun View.fadeIn() {
    alpha = 0f
    show()
    animate()
        .alpha(1f)
        .setDuration(300L)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                show()
            }
        })
}

fun View.slideFadeIn() {
    // An already visible view is left unchanged, with no reset and no replay.
    if (visibility == View.VISIBLE) return
    translationY = -10f
    alpha = 0f
    show()
    animate()
        .setDuration(300L)
        .translationY(0f)
        .alpha(1f)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                show()
            }
        })
}

fun View.fadeOut() {
    // The fade starts from the current alpha with no guard, and hide runs only when the animation
    // ends.
    animate()
        .alpha(0f)
        .setDuration(300L)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                hide()
            }
        })
}

fun View.slideFadeOut() {
    // Only GONE returns early, so an INVISIBLE view still runs the slide-out.
    if (visibility == View.GONE) return
    translationY = 0f
    alpha = 1f
    animate()
        .translationY(-10f)
        .alpha(0f)
        .setDuration(300L)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                hide()
            }
        })
}

object ViewAnimations {
    fun fadeIn(view: View) = view.fadeIn()
    fun fadeOut(view: View) = view.fadeOut()
    fun slideFadeIn(view: View) = view.slideFadeIn()
    fun slideFadeOut(view: View) = view.slideFadeOut()
}
