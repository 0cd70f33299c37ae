package com.melvivik.writer.base.util.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

class CustomImageView : ImageView {

    private var mListener: CustomOnTouchEventListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun setCustomOnTouchEventListener(listener: CustomOnTouchEventListener?) {
        mListener = listener
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // With a custom listener set, every ACTION_UP counts as a click, before that listener sees
        // the event. Click listeners therefore run even when that listener consumes the touch.
        if (mListener != null && event?.action == MotionEvent.ACTION_UP) {
            performClick()
        }
        // When a listener is set, its result decides whether the event is consumed. Otherwise the
        // default ImageView handling applies.
        return mListener?.onTouchEvent(this, event) ?: super.onTouchEvent(event)
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    /**
     * Long presses are reported as handled without calling super, so long-click listeners never
     * run.
     */
    override fun performLongClick(): Boolean {
        return true
    }


    interface CustomOnTouchEventListener {
        fun onTouchEvent(view: View, motionEvent: MotionEvent?): Boolean
    }

}
