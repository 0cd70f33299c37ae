/*
 * A panel that shows a title and a vertical list of error messages, and slides itself down into
 * view from above its own top edge and back up out of view. Each constructor inflates the same
 * layout and caches the title and message container, so setTitleText, setErrorMessages and
 * focusTitleView rely on initializeView having run during construction. showView acts only from
 * GONE and hideView only from VISIBLE, and each changes visibility at a different point of its
 * slide, so calling them alternately moves the panel between the two states.
 */
package com.melvivik.writer.base.util.ui.error

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.UiCommon

class CustomErrorLayout : ConstraintLayout {

    companion object {
        private val TAG = CustomErrorLayout::class.java.simpleName
        private const val FONT_SIZE_ERROR_MESSAGES = 16f
    }

    private lateinit var titleTextView: TextView
    private lateinit var errorMessagesLayout: LinearLayout

    constructor(context: Context) : super(context) {
        initializeView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initializeView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initializeView(context)
    }

    /**
     * Inflates the layout with this view as its attached parent, then looks up the two children;
     * the lookups must come after the inflate, since the children exist only once it has run.
     */
    fun initializeView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.custom_error_layout, this, true)
        titleTextView = findViewById(R.id.customErrorLayout_titleTextView)
        errorMessagesLayout = findViewById(R.id.customErrorLayout_errorMessagesLinearLayout)
        titleTextView.typeface = UiCommon.getTypefaceMedium(context)
    }


    fun getTitleText() : String {
        return titleTextView.text.toString()
    }

    fun setTitleText(text: String) {
        titleTextView.text = text
    }

    /**
     * Clears the container first, so each call replaces the previous messages instead of
     * appending; an empty list leaves it empty. Every message gets its own new TextView at 16 sp
     * in colorText, added in list order.
     */
    fun setErrorMessages(errorMessages: ArrayList<String>) {

        errorMessagesLayout.removeAllViews()

        for (errorMessage in errorMessages) {
            val errorMessageTextView = TextView(context)
            errorMessageTextView.text = errorMessage
            errorMessageTextView.textSize = FONT_SIZE_ERROR_MESSAGES
            errorMessageTextView.setTextColor(ContextCompat.getColor(context, R.color.colorText))
            errorMessagesLayout.addView(errorMessageTextView)
        }

    }

    /**
     * Hands the title view to BlCommon with a delay that defaults to 1000 ms.
     */
    fun focusTitleView(delayMillis: Long = 1000) {
        BlCommon.focusViewForAccessibility(context, titleTextView, delayMillis)
    }

    fun showView() {

        // Only a GONE panel slides in; a panel that is already VISIBLE or INVISIBLE is left as it
        // is.
        if (visibility == View.GONE) {

            // The slide starts one full panel height above the resting place and ends there, e.g.
            // a 120 px tall panel begins shifted up by 120 px.
            val animate = TranslateAnimation(
                0f,  // fromXDelta
                0f,  // toXDelta
                -height.toFloat(), // fromYDelta
                0f    // toYDelta
            )

            animate.duration = 500
            animate.fillAfter = true
            animate.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    // Visibility becomes VISIBLE at the start so the panel can be seen while it
                    // slides down.
                    visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation?) {

                }

                override fun onAnimationRepeat(animation: Animation?) {

                }

            })
            startAnimation(animate)

        }

    }

    fun hideView() {

        // Only a VISIBLE panel slides out, so a second hideView in a row does nothing.
        if (visibility == View.VISIBLE) {

            val animate = TranslateAnimation(
                0f,  // fromXDelta
                0f,  // toXDelta
                0f, // fromYDelta
                -height.toFloat()     // toYDelta
            )

            animate.duration = 500
            animate.fillAfter = true
            animate.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    // Visibility drops to GONE only after the slide ends, so the panel stays
                    // visible while moving up; fillAfter holds it at the raised offset until then.
                    visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation?) {

                }

            })
            startAnimation(animate)

        }

    }

}
