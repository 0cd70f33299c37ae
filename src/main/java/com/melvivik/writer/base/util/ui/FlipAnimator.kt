/*
 * Flips a card between two views by running two pairs of inflated animators in parallel. Each call
 * loads four fresh animator sets, so separate calls do not share animation state. The showFront
 * flag picks which pair runs.
 */
package com.melvivik.writer.base.util.ui

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.Context
import android.view.View

import com.melvivik.writer.base.R

object FlipAnimator {

    private val TAG = FlipAnimator::class.java.simpleName

    /**
     * Both views should overlap in the same parent so the out-animation and in-animation read as
     * one card turning.
     */
    fun flipView(context: Context, back: View, front: View, showFront: Boolean) {

        val leftIn = AnimatorInflater.loadAnimator(context, R.animator.card_flip_left_in) as AnimatorSet
        val rightOut = AnimatorInflater.loadAnimator(context, R.animator.card_flip_right_out) as AnimatorSet
        val leftOut = AnimatorInflater.loadAnimator(context, R.animator.card_flip_left_out) as AnimatorSet
        val rightIn = AnimatorInflater.loadAnimator(context, R.animator.card_flip_right_in) as AnimatorSet

        val showFrontAnimSet = AnimatorSet()
        val showBackAnimSet = AnimatorSet()

        leftIn.setTarget(back)
        rightOut.setTarget(front)
        // Showing the front rotates back with the left-in set and front with the right-out set.
        showFrontAnimSet.playTogether(leftIn, rightOut)

        leftOut.setTarget(back)
        rightIn.setTarget(front)
        // The reverse pair, used when showFront is false.
        showBackAnimSet.playTogether(rightIn, leftOut)

        if (showFront) {
            showFrontAnimSet.start()
        } else {
            showBackAnimSet.start()
        }
    }
}
