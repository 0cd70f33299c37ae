/*
 * Shows the end-of-quiz summary: a circular progress bar with a percentage label, a line of
 * correct answers, and two buttons whose clicks go to a listener the caller sets. Both buttons
 * share one click handler on this view, which tells them apart by comparing the clicked view with
 * each button.
 */
package com.melvivik.writer.base.util.ui.guide

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.melvivik.writer.base.R

class CustomQuizResultsLayout : LinearLayout, View.OnClickListener {

    private var listener: CustomQuizResultsLayoutListener? = null

    interface CustomQuizResultsLayoutListener {

        fun onReviewAnswersButtonClicked()
        fun onExitQuizButtonClicked()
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
        inflater.inflate(R.layout.custom_quiz_results_layout, this, true)

        findViewById<Button>(R.id.customQuizResultsLayout_buttonExitQuiz).setOnClickListener(this)
        findViewById<Button>(R.id.customQuizResultsLayout_buttonReviewAnswers).setOnClickListener(this)
    }

    /**
     * Clicks that arrive before a listener is set are dropped; the field is read at click time, so
     * the listener may be set at any point after construction.
     */
    override fun onClick(view: View?) {

        if (view == findViewById<Button>(R.id.customQuizResultsLayout_buttonExitQuiz)) {

            listener?.onExitQuizButtonClicked()
        }
        else if (view == findViewById<Button>(R.id.customQuizResultsLayout_buttonReviewAnswers)) {

            listener?.onReviewAnswersButtonClicked()
        }
    }

    fun setProgress(progressPercentage: Float, correctAnsweredQuestions: Int, totalQuestions: Int) {

        val progress = progressPercentage

        // toInt truncates rather than rounds, so 87.6 shows as "87%" while the bar still animates
        // to 87.6.
        val progressText = progress.toInt().toString() + "%"

        findViewById<CustomCircleProgressBar>(R.id.customQuizResultsLayout_customCircleProgressBar).setProgressWithAnimation(progress)

        findViewById<TextView>(R.id.customQuizResultsLayout_textViewProgress).text = progressText

        // The string resource is formatted with the correct count first and the total second, for
        // example 7 and 10.
        findViewById<TextView>(R.id.customQuizResultsLayout_correctTextView).text = String.format(context.getString(R.string.fragmentQuiz_quizResultsNumberOfCorrectAnswersText), correctAnsweredQuestions, totalQuestions)
    }

    fun setCustomQuizResultsLayoutListener(listener: CustomQuizResultsLayoutListener) {

        this.listener = listener
    }
}
