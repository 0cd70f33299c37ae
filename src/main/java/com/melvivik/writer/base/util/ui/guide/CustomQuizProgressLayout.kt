/*
 * Draws a horizontal row of quiz question markers with a thin bar between each pair. The whole row
 * is rebuilt from scratch on every public update. Callers pass a mode, the question list and the
 * index of the question in progress, and these are stored. Each question then becomes a
 * CustomQuizProgressItemLayout that receives the current listener, with a divider placed before
 * every marker except the first.
 */
package com.melvivik.writer.base.util.ui.guide

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.melvivik.writer.base.R
import com.melvivik.writer.base.model.guide.WGQuiz
import com.melvivik.writer.base.util.ui.UiCommon

class CustomQuizProgressLayout : LinearLayout {

    companion object {
        val TAG: String = CustomQuizProgressLayout::class.java.simpleName
    }

    /**
     * Mode code handed to every item and compared with 992 when colouring dividers; it keeps this
     * initial value until the first update.
     */
    private var quizMode = 991

    private var questions: ArrayList<WGQuiz.Question>? = null

    /**
     * Index into questions of the current question; the divider at position i is active when i is
     * at most this value.
     */
    private var questionInProgress = -1

    private var listener: CustomQuizProgressLayoutListener? = null

    interface CustomQuizProgressLayoutListener {

        fun onQuestionNumberClicked(question: WGQuiz.Question)
    }


    constructor(context: Context) : super(context) {

        initializeView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        initializeView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        initializeView(context)
    }

    private fun initializeView(context: Context) {

        val inflater: LayoutInflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.custom_quiz_progress_layout, this, true)
    }

    /**
     * Set the listener before calling this, because it is passed to each item only when the item
     * is built, so items built earlier keep the listener that was current then.
     */
    fun updateProgressLayout(quizMode: Int, questions: ArrayList<WGQuiz.Question>, questionInProgress: Int) {

        this.quizMode = quizMode
        this.questions = questions
        this.questionInProgress = questionInProgress

        updateProgressLayout()
    }

    fun setCustomQuizProgressLayoutListener(listener: CustomQuizProgressLayoutListener) {

        this.listener = listener
    }

    private fun updateProgressLayout() {

        // Clearing first keeps repeated calls from stacking duplicate rows; with a null list the
        // row is left empty.
        findViewById<LinearLayout>(R.id.customQuizProgressLayout_linearLayoutProgress).removeAllViews()

        // For 3 questions with questionInProgress 1 the row becomes item0, an active divider (1 <=
        // 1), item1, an idle divider (2 > 1, unless mode is 992), then item2.
        questions?.forEachIndexed { index, question ->

            if (index > 0) {

                /* Dividers up to the current question, or all of them in mode 992, are shown as active */
                val divider = getDivider(index <= questionInProgress || this.quizMode == 992)

                findViewById<LinearLayout>(R.id.customQuizProgressLayout_linearLayoutProgress).addView(divider)
            }

            val customQuizProgressItemLayout = CustomQuizProgressItemLayout(context)

            customQuizProgressItemLayout.updateProgressItem(this.quizMode, question, this.questionInProgress, listener)

            customQuizProgressItemLayout.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO

            findViewById<LinearLayout>(R.id.customQuizProgressLayout_linearLayoutProgress).addView(customQuizProgressItemLayout)
        }
    }

    private fun getDivider(isActive: Boolean = false): View {

        val view = View(context)

        fun getView(view: View) {

            val widthPx: Int = 0
            val heightPx = UiCommon.dpToPx(2, resources)
            val weight = 1f

            // Zero width with weight 1 makes all dividers split the row's leftover width equally
            // once the items have taken theirs, each at a fixed 2dp height.
            val layoutParams = LinearLayout.LayoutParams(widthPx, heightPx, weight)

            view.layoutParams = layoutParams

            if (isActive) {

                view.background = ContextCompat.getDrawable(context, R.color.colorQuiz_progressDividerActive)
            }
            else {

                view.background = ContextCompat.getDrawable(context, R.color.colorQuiz_progressDividerIdle)
            }

            /* TalkBack */
            view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }

        getView(view)

        return view
    }
}
