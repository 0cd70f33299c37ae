/*
 * One item of a quiz progress strip: it shows a question's number and a status icon, can show a
 * highlight behind them, and reports clicks. updateProgressItem first resets the item, then picks
 * the icon and number color from the question's status code, and then reattaches the click
 * handler. Because of that reset, it can be called again on the same item as the quiz moves on.
 * The highlight and the click callback take effect only when quizMode is 992.
 */
package com.melvivik.writer.base.util.ui.guide

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.melvivik.writer.base.R
import com.melvivik.writer.base.model.guide.WGQuiz

class CustomQuizProgressItemLayout : LinearLayout {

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
     * Inflates the item layout into this view; updateProgressItem looks up its children afterwards
     * on every call.
     */
    private fun initializeView(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.custom_quiz_progress_item_layout, this, true)
    }

    fun updateProgressItem(quizMode: Int, question: WGQuiz.Question, questionInProgress: Int, listener: CustomQuizProgressLayout.CustomQuizProgressLayoutListener?) {

        // Hides the highlight and the number first so nothing from an earlier update lingers; a
        // status outside 981 to 985 leaves both hidden and the progress icon as it was.
        findViewById<ImageView>(R.id.customQuizProgressItemLayout_imageViewBackground).visibility = View.GONE
        findViewById<TextView>(R.id.customQuizProgressItemLayout_textViewQuestionNumber).visibility = View.GONE

        when (question.questionStatus) {

            // idle
            981 -> {

                findViewById<TextView>(R.id.customQuizProgressItemLayout_textViewQuestionNumber).visibility = View.VISIBLE

                findViewById<TextView>(R.id.customQuizProgressItemLayout_textViewQuestionNumber).text = question.question.questionNumber.toString()
                findViewById<TextView>(R.id.customQuizProgressItemLayout_textViewQuestionNumber).setTextColor(ContextCompat.getColor(context, R.color.colorQuiz_progressQuestionNumberIdle))
                findViewById<ImageView>(R.id.customQuizProgressItemLayout_imageViewProgress).setImageResource(R.drawable.icon_wg_quiz_progress_idle)

            }
            // shown as active
            982, 983 -> {

                findViewById<TextView>(R.id.customQuizProgressItemLayout_textViewQuestionNumber).visibility = View.VISIBLE

                findViewById<TextView>(R.id.customQuizProgressItemLayout_textViewQuestionNumber).text = question.question.questionNumber.toString()
                findViewById<TextView>(R.id.customQuizProgressItemLayout_textViewQuestionNumber).setTextColor(ContextCompat.getColor(context, R.color.colorQuiz_progressQuestionNumberActive))
                findViewById<ImageView>(R.id.customQuizProgressItemLayout_imageViewProgress).setImageResource(R.drawable.icon_wg_quiz_progress_active)

            }
            // correct
            984 -> {

                // Correct and incorrect items show only the icon, since the number stays hidden
                // from the reset above.
                findViewById<ImageView>(R.id.customQuizProgressItemLayout_imageViewProgress).setImageResource(R.drawable.icon_wg_quiz_progress_correct)

            }
            // incorrect
            985 -> {

                findViewById<ImageView>(R.id.customQuizProgressItemLayout_imageViewProgress).setImageResource(R.drawable.icon_wg_quiz_progress_incorrect)

            }

        }

        if (quizMode == 992) {

            // The highlight marks the question whose number is questionInProgress + 1, e.g. a
            // questionInProgress of 2 highlights question 3.
            if (question.question.questionNumber == questionInProgress + 1) {
                findViewById<ImageView>(R.id.customQuizProgressItemLayout_imageViewBackground).visibility = View.VISIBLE
            }

        }

        // Each call replaces the previous click handler. In other modes the item still takes
        // clicks but does nothing, and a null listener is skipped.
        this.setOnClickListener(object: OnClickListener {
            override fun onClick(view: View?) {

                if (quizMode == 992) {
                    listener?.onQuestionNumberClicked(question)
                }

            }
        })

    }

}
