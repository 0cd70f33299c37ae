/*
 * Makes a ViewPager take its height from one view that the caller chooses, and lets swiping be
 * switched off. The caller passes a page view to measureCurrentView, which stores it and asks for
 * a new layout. onMeasure then measures that view with no height limit and passes its height to
 * the ViewPager as an exact size. Until a view has been given, the pager measures the standard
 * way. The swipe flag is read on every touch, so changing it takes effect on the next gesture.
 */
package com.melvivik.writer.base.util.ui.guide

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Custom implementation of [ViewPager] that will resize itself to match the height of the current fragment
 */
class CustomViewPager : ViewPager {

    @Suppress("CanBePrimaryConstructorProperty")
    private var swipeEnabled: Boolean = true

    /**
     * This is the view whose measured height sets the pager's height; it stays null until
     * measureCurrentView is called.
     */
    private var currentView: View? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // When swiping is off, returning false means the pager does not handle the gesture.
        return if (this.swipeEnabled) {
            super.onTouchEvent(event)
        } else false
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Returning false here also means the pager never takes the gesture away from its child
        // views.
        return if (this.swipeEnabled) {
            super.onInterceptTouchEvent(event)
        } else false
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The current view is measured with an unspecified height:
        // view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        val currentView: View? = this.currentView

        if (currentView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        // Leaving the height unspecified lets the view report the full height of its content
        // rather than the height the parent offers.
        currentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))

        var measuredHeight = currentView.measuredHeight

        // A negative height is clamped to 0 so it cannot produce an invalid measure spec.
        if (measuredHeight <= 0) {
            measuredHeight = 0
        }

        // With EXACTLY, the view's height becomes the pager's height: for example, a view measured
        // at 640 px makes the pager 640 px tall.
        val newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
    }

    fun measureCurrentView(currentView: View) {
        this.currentView = currentView
        // requestLayout starts a new pass, so onMeasure runs again with the new view.
        this.requestLayout()
    }

    fun measureFragment(view: View?): Int {
        if (view == null) {
            return 0
        }

        // A spec of 0 is UNSPECIFIED with size 0, so both width and height are unconstrained. The
        // view is only measured here and is not stored, so the pager's height does not change.
        view.measure(0, 0)
        return view.measuredHeight
    }

    fun setSwipeEnabled(swipeEnabled: Boolean) {
        this.swipeEnabled = swipeEnabled
    }
}
