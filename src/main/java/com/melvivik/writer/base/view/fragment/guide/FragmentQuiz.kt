/*
 * Shows one quiz question with its answer list and lets the user pick an answer and submit it for
 * grading. newInstance puts the mode and question in the arguments bundle, onViewCreated reads
 * them back, and initUI fills the texts and builds the answer adapter. Tapping an answer records
 * the choice on the question, sets its status to 983 and enables submit. Submitting calls
 * processSelectedAnswer, which sets the status to 984 or 985, passes that status to the adapter
 * and reports the same question object to the listener.
 */
package com.melvivik.writer.base.view.fragment.guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvivik.writer.base.R
import com.melvivik.writer.base.adapter.wg.AdapterQuizAnswers
import com.melvivik.writer.base.model.guide.WGQuiz
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.bl.BlCommonGuide
import com.melvivik.writer.lib.wg.model.PWAnswer

/**
 * Allows the user to perform a single quiz.
 */
class FragmentQuiz : Fragment() {

    private var listener: FragmentQuizListener? = null
    /**
     * The answer being graded: restored from the question's saved selection in initUI or set by a
     * tap. processSelectedAnswer does nothing while it is null.
     */
    private var selectedAnswer: PWAnswer? = null
    /**
     * Changed in place by taps and grading, and then handed to the listener, so the listener
     * receives these changes.
     */
    private var question: WGQuiz.Question? = null
    private var quizMode: Int = 991
    private var adapterQuizAnswers: AdapterQuizAnswers? = null

    //-------------------------------------------
    //  AndroidX Hooks
    //-------------------------------------------

    override fun onCreateView(

        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View? {

        // The layout is not attached here. Later code reaches its views through requireView, so it
        // must run after this method returns.
        return inflater.inflate(R.layout.fragment_quiz, container,false)

    }//onCreateView

    override fun onViewCreated(

        view: View,
        savedInstanceState: Bundle?

    ) {

        super.onViewCreated(view, savedInstanceState)

        // The arguments must be read before initUI, because every branch there depends on
        // question.
        arguments?.let {
            quizMode = it.getInt(ARG_QUIZ_MODE)
            question = it.getParcelable(ARG_QUESTION)
        }

        initUI()

    }//onViewCreated

    //-------------------------------------------
    //  UI Actions
    //-------------------------------------------

    private fun initUI() {

        question?.let {

            // User made answer selection
            if (it.selectedAnswerNumber != -1) {

                // selectedAnswerNumber counts from 1, so a saved selection of 2 picks list index
                // 1.
                selectedAnswer = it.question!!.answers!!

                    .get(it.selectedAnswerNumber!! - 1)

            }

            // Instruction
            requireView().findViewById<TextView>(R.id.fragmentQuiz_textViewQuestionInstruction).text =

                BlCommonGuide.getHtmlFormattedContent(it.question?.instruction ?: "")

            // Display number
            requireView().findViewById<TextView>(R.id.fragmentQuiz_textViewQuestionNumber).text =

                String.format(

                    getString(R.string.fragmentQuiz_questionNumberText),

                    it.question?.questionNumber

                )

            // Question Text
            requireView().findViewById<TextView>(R.id.fragmentQuiz_textViewQuestion).text =

                it.question?.text

            // Answers
            requireView().findViewById<RecyclerView>(R.id.fragmentQuiz_recyclerViewAnswers)?.apply {

                // A vertical list in normal order, so the first answer appears at the top.
                layoutManager = LinearLayoutManager(

                    this@FragmentQuiz.context,
                    RecyclerView.VERTICAL,
                    false

                )

            }

            // The adapter gets the question's status, its answers (an empty list if there are
            // none) and the current selection, where -1 means nothing is chosen.
            adapterQuizAnswers = AdapterQuizAnswers(

                it.questionStatus!!,
                it.question?.answers ?: ArrayList(),
                it.selectedAnswerNumber ?: -1,

                object : AdapterQuizAnswers.ListenerAdapterQuizAnswers {

                    override fun onAnswerClicked(

                        answer: PWAnswer

                    ) {

                        // The selection is saved on both the fragment and the question model, so
                        // the choice is kept even before it is submitted.
                        selectedAnswer = answer

                        // Update question model
                        this@FragmentQuiz.question?.selectedAnswerNumber = selectedAnswer?.answerNumber

                            ?: -1

                        // 983: answer selected but not yet submitted
                        this@FragmentQuiz.question?.questionStatus = 983

                        // Selection model
                        adapterQuizAnswers?.updateSelectedAnswer(

                            selectedAnswer?.answerNumber ?: -1

                        )

                        // Submit becomes usable as soon as any answer is tapped. After that, focus
                        // moves to it for accessibility services.
                        requireView().findViewById<Button>(R.id.fragmentQuiz_buttonSubmit).isEnabled = true

                        // Accessibility

                        BlCommon.focusViewForAccessibility(

                            context!!,
                            requireView().findViewById<Button>(R.id.fragmentQuiz_buttonSubmit),
                            500L,
                            false

                        )

                    }//onAnswerClicked

                }//object

            )//adapterQuizAnswers

            // The adapter is attached only after it has been fully built.
            with(requireView().findViewById<RecyclerView>(R.id.fragmentQuiz_recyclerViewAnswers)) {

                adapter = adapterQuizAnswers

            }

        }//question

        // View Mode

        if (question == null || question?.questionStatus != 981 &&

            question?.questionStatus != 982 &&

            question?.questionStatus != 983)

        {

            // The submit button is hidden when there is no question or its status is not 981, 982
            // or 983. For example, a question graded 984 is shown read only. The early return
            // skips setting up the click handler.
            requireView().findViewById<Button>(R.id.fragmentQuiz_buttonSubmit).visibility = View.GONE

            return

        }

        // Edit Mode

        with(requireView().findViewById<Button>(R.id.fragmentQuiz_buttonSubmit)) {

            visibility = View.VISIBLE

            // A restored question with status 983 already has an answer, so submit starts enabled.
            // With 981 or 982 it stays disabled until a tap.
            isEnabled = question?.questionStatus == 983

            setOnClickListener {

                // The button is hidden before grading, so this view offers no second submit.
                requireView().findViewById<Button>(R.id.fragmentQuiz_buttonSubmit).visibility = View.GONE

                processSelectedAnswer()

                // Accessibility

                BlCommon.focusViewForAccessibility(

                    this@FragmentQuiz.context!!,
                    requireView().findViewById<TextView>(R.id.fragmentQuiz_textViewQuestionInstruction),
                    500L

                )

            }//setOnClickListener

        }//with

    }//initUI

    /**
     * Grades the selection. It needs both a question and a selected answer, and the answer's
     * correct flag must not be null.
     */
    private fun processSelectedAnswer() {

        question?.let {

            selectedAnswer?.let {

                // Update user data
                question?.selectedAnswerNumber = selectedAnswer?.answerNumber

                    ?: -1

                // Correct
                if (selectedAnswer!!.correct!!) {

                    // 984 is stored for a correct answer and 985 for a wrong one. Both fall
                    // outside the 981 to 983 range that initUI treats as editable.
                    question?.questionStatus = 984

                // Incorrect
                } else {

                    question?.questionStatus = 985

                }

                // The adapter gets the new status so it can show the graded state. 981 is used
                // only if question is null.
                adapterQuizAnswers?.updateQuestionStatus(question?.questionStatus ?: 981)

                // Called only after a graded selection exists. Nothing is sent if no listener was
                // set.
                listener?.onQuestionAnswered(question)

            }

        }

    }//processSelectedAnswer

    //-------------------------------------------
    //  Other
    //-------------------------------------------

    /**
     * Allows other classes in the instance to set the listener.
     * @param listener object implementing the FragmentQuiz listener.
     */
    fun setFragmentQuizListener(listener:FragmentQuizListener? = null) {

        // Replaces any earlier listener. Passing nothing clears it, which stops answers from being
        // reported.
        this.listener = listener

    }//setFragmentQuizListener

    /**
     * Called once per submit, with the same question object the fragment changed.
     */
    interface FragmentQuizListener {

        fun onQuestionAnswered(question: WGQuiz.Question?)

    }//FragmentQuizListener

    //-------------------------------------------
    //  Static
    //-------------------------------------------

    companion object {

        // Args
        private const val ARG_QUIZ_MODE = "param_quiz_mode"
        /**
         * The keys that newInstance uses to write these values and onViewCreated uses to read
         * them.
         */
        private const val ARG_QUESTION = "param_question"

        /**
         * Factory method to create new fragment instance.
         * @param quizMode Guide mode indicator.
         * @param question WGQuiz.Question.
         * @param listener & allows the caller to listen for actions in the fragment.
         * @return FragmentQuiz object.
         */
        fun newInstance(

            quizMode: Int,
            question: WGQuiz.Question,
            listener:FragmentQuizListener

        ): FragmentQuiz {

            // The question is passed through the arguments bundle, so WGQuiz.Question has to be
            // Parcelable.
            return FragmentQuiz().apply {

                // The listener is set on this instance only and, unlike quizMode and question, is
                // not stored in arguments.
                setFragmentQuizListener(listener)

                arguments = Bundle().apply {
                    putInt(ARG_QUIZ_MODE, quizMode)
                    putParcelable(ARG_QUESTION, question)
                }//apply

            }//apply

        }//newInstance

    }//companion

}
