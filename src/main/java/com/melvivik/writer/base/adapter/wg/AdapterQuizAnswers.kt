/*
 * Shows the answer choices of one quiz question as a RecyclerView list and reports taps through
 * ListenerAdapterQuizAnswers. The adapter holds the question status and the selected answer
 * number, and each bind passes both to AnswerViewHolder.bind. For each row, bind then chooses the
 * status icon, the text weight, the status and explanation texts and the accessibility
 * description. updateSelectedAnswer and updateQuestionStatus change one of these shared values and
 * then redraw every row.
 */
package com.melvivik.writer.base.adapter.wg

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.bl.BlCommonGuide
import com.melvivik.writer.lib.wg.model.PWAnswer

/**
 * selectedAnswer is compared with PWAnswer.answerNumber, not with the list position. The default
 * -1 means no row counts as selected unless an answer carries the number -1.
 */
class AdapterQuizAnswers(private var questionStatus: Int, private var answers: List<PWAnswer>, private var selectedAnswer: Int = -1, private val listenerAdapterQuizAnswers: ListenerAdapterQuizAnswers) : RecyclerView.Adapter<AdapterQuizAnswers.AnswerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterQuizAnswers.AnswerViewHolder {

        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val answerItem: View = inflater.inflate(R.layout.fragment_quiz_answer_item, parent, false)

        return AnswerViewHolder(listenerAdapterQuizAnswers, answerItem)
    }

    override fun onBindViewHolder(holder: AdapterQuizAnswers.AnswerViewHolder, position: Int) {
        // Only the shared status and selection are passed in, so a row's look depends on nothing
        // from its previous bind except the views it reuses.
        holder.bind(questionStatus, answers[position], selectedAnswer)
    }

    override fun getItemCount(): Int {
        return answers.size
    }

    /**
     * notifyDataSetChanged rebinds all rows because both the previously selected row and the newly
     * selected row change their icon and weight. Calling this with no argument clears the
     * selection.
     */
    fun updateSelectedAnswer(selectedAnswer: Int = -1) {
        this.selectedAnswer = selectedAnswer
        notifyDataSetChanged()
    }

    /**
     * Rebinding also replaces each row's click listener, which captured the old status, so taps
     * are accepted or ignored according to the new status.
     */
    fun updateQuestionStatus(questionStatus: Int) {
        this.questionStatus = questionStatus
        notifyDataSetChanged()
    }

    class AnswerViewHolder(private val listenerAdapterQuizAnswers: ListenerAdapterQuizAnswers, itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Every branch below sets the status icon and the typeface, but only some branches show
         * the status and explanation texts.
         */
        fun bind(questionStatus: Int, answer: PWAnswer, selectedAnswer: Int = -1) {

            // Both texts are hidden first because holders are recycled. Without this, a row last
            // bound as a marked answer would keep its status and explanation when it is reused for
            // another answer.
            itemView.findViewById<TextView>(R.id.fragmentQuizAnswerItem_textViewAnswerStatus).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.fragmentQuizAnswerItem_textViewAnswerExplanation).visibility = View.GONE

            // A null answer text is shown as empty.
            itemView.findViewById<TextView>(R.id.fragmentQuizAnswerItem_textViewAnswer).text = BlCommonGuide.getHtmlFormattedContent(answer.text?: "")

            // The null check stops an answer without a number from ever matching. For example,
            // with selectedAnswer 2, only the row whose answerNumber is 2 is bold.
            if ((answer.answerNumber != null) && (selectedAnswer == answer.answerNumber))
                itemView.findViewById<TextView>(R.id.fragmentQuizAnswerItem_textViewAnswer).setTypeface(null, Typeface.BOLD)
            else itemView.findViewById<TextView>(R.id.fragmentQuizAnswerItem_textViewAnswer).setTypeface(null, Typeface.NORMAL)

            // Declared without a value, so every branch of the when below must assign it exactly
            // once, and the compiler enforces this.
            val contentDescriptionText: String
            when (questionStatus) {

                // Question answered correctly
                984 -> {

                    if ((answer.answerNumber != null) && (selectedAnswer == answer.answerNumber)) {

                        itemView.findViewById<ImageView>(R.id.fragmentQuizAnswerItem_imageViewAnswerStatus).setImageResource(R.drawable.icon_wg_quiz_answer_correct)

                        itemView.findViewById<TextView>(R.id.fragmentQuizAnswerItem_textViewAnswerStatus).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.fragmentQuizAnswerItem_textViewAnswerStatus).text = itemView.context.getString(R.string.fragmentQuiz_questionStatusCorrectText)
                        itemView.findViewById<TextView>(R.id.fragmentQuizAnswerItem_textViewAnswerStatus).setTextColor(ContextCompat.getColor(itemView.context, R.color.colorQuiz_correctText))

                        itemView.findViewById<TextView>(R.id.fragmentQuizAnswerItem_textViewAnswerExplanation).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.fragmentQuizAnswerItem_textViewAnswerExplanation).text = BlCommonGuide.getHtmlFormattedContent(getCorrectExplanationText(itemView.context, answer))

                        // Reads the explanation back from its TextView after it is set above, so
                        // the description carries the same formatted text the user sees, together
                        // with the raw answer text.
                        contentDescriptionText = String.format(itemView.context.getString(R.string.fragmentQuiz_contentDescriptionAnsweredCorrectly), answer.text, itemView.findViewById<TextView>(R.id.fragmentQuizAnswerItem_textViewAnswerExplanation).text)
                    } else {

                        itemView.findViewById<ImageView>(R.id.fragmentQuizAnswerItem_imageViewAnswerStatus).setImageResource(R.drawable.icon_wg_quiz_answer_not_selected)

                        contentDescriptionText = answer.text ?: ""
                    }
                }

                // Question answered incorrectly
                985 -> {

                    if ((answer.answerNumber != null) && (selectedAnswer == answer.answerNumber)) {

                        itemView.findViewById<ImageView>(R.id.fragmentQuizAnswerItem_imageViewAnswerStatus).setImageResource(R.drawable.icon_wg_quiz_answer_incorrect)

                        itemView.findViewById<TextView>(R.id.fragmentQuizAnswerItem_textViewAnswerStatus).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.fragmentQuizAnswerItem_textViewAnswerStatus).text = itemView.context.getString(R.string.fragmentQuiz_questionStatusIncorrectText)
                        itemView.findViewById<TextView>(R.id.fragmentQuizAnswerItem_textViewAnswerStatus).setTextColor(ContextCompat.getColor(itemView.context, R.color.colorQuiz_incorrectText))

                        itemView.findViewById<TextView>(R.id.fragmentQuizAnswerItem_textViewAnswerExplanation).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.fragmentQuizAnswerItem_textViewAnswerExplanation).text = BlCommonGuide.getHtmlFormattedContent(getIncorrectExplanationText(itemView.context, answer))

                        contentDescriptionText = String.format(itemView.context.getString(R.string.fragmentQuiz_contentDescriptionAnsweredIncorrectly), answer.text, itemView.findViewById<TextView>(R.id.fragmentQuizAnswerItem_textViewAnswerExplanation).text)
                    } else if (answer.correct) {

                        // Reached for the correct answer when the user picked a different one, so
                        // after a wrong choice the right answer is also marked with its status and
                        // explanation.
                        itemView.findViewById<ImageView>(R.id.fragmentQuizAnswerItem_imageViewAnswerStatus).setImageResource(R.drawable.icon_wg_quiz_answer_not_selected)

                        itemView.findViewById<TextView>(R.id.fragmentQuizAnswerItem_textViewAnswerStatus).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.fragmentQuizAnswerItem_textViewAnswerStatus).text = itemView.context.getString(R.string.fragmentQuiz_questionStatusCorrectText)
                        itemView.findViewById<TextView>(R.id.fragmentQuizAnswerItem_textViewAnswerStatus).setTextColor(ContextCompat.getColor(itemView.context, R.color.colorQuiz_correctText))

                        itemView.findViewById<TextView>(R.id.fragmentQuizAnswerItem_textViewAnswerExplanation).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.fragmentQuizAnswerItem_textViewAnswerExplanation).text = BlCommonGuide.getHtmlFormattedContent(getCorrectExplanationText(itemView.context, answer))

                        contentDescriptionText = String.format(itemView.context.getString(R.string.fragmentQuiz_contentDescriptionAnswerCorrect), answer.text, itemView.findViewById<TextView>(R.id.fragmentQuizAnswerItem_textViewAnswerExplanation).text)
                    } else {

                        itemView.findViewById<ImageView>(R.id.fragmentQuizAnswerItem_imageViewAnswerStatus).setImageResource(R.drawable.icon_wg_quiz_answer_not_selected)

                        contentDescriptionText = answer.text ?: ""
                    }
                }

                // Any other status only shows whether the answer is selected
                else -> {
                    // With any other status, only the selection is marked. Both cases still use a
                    // format string, so selected and unselected rows are described differently.
                    if ((answer.answerNumber != null) && (selectedAnswer == answer.answerNumber)) {

                        itemView.findViewById<ImageView>(R.id.fragmentQuizAnswerItem_imageViewAnswerStatus).setImageResource(R.drawable.icon_wg_quiz_answer_selected)

                        contentDescriptionText = String.format(itemView.context.getString(R.string.fragmentQuiz_contentDescriptionAnswerSelected), answer.text)
                    } else {

                        itemView.findViewById<ImageView>(R.id.fragmentQuizAnswerItem_imageViewAnswerStatus).setImageResource(R.drawable.icon_wg_quiz_answer_not_selected)

                        contentDescriptionText = String.format(itemView.context.getString(R.string.fragmentQuiz_contentDescriptionAnswerNotSelected), answer.text)
                    }
                }
            }

            // Answer clicks are only forwarded for statuses 981 and 982
            itemView.setOnClickListener {
                // questionStatus here is the value captured when this row was bound. For any other
                // status, taps are ignored.
                if ((questionStatus == 981) || (questionStatus == 982))
                    listenerAdapterQuizAnswers.onAnswerClicked(answer)
            }

            itemView.contentDescription = contentDescriptionText
        }

        /**
         * Returns the trimmed text between the first and second match of a pattern read from a
         * string resource, or the text after the first match when there is only one. The text is
         * returned only for a correct answer; for any other answer the result is empty. A correct
         * answer needs a non-null explanation with at least one match, because the result is taken
         * with !! and index 1. For example, if the pattern matched "|", the explanation "A | B |
         * C" splits into "A ", " B " and " C" and yields "B".
         */
        private fun getCorrectExplanationText(context: Context, answer: PWAnswer): String {

            val regex: String = context.getString(R.string.fragmentQuiz_questionStatusCorrectOrIncorrectText)
            val explanationText: String = if (answer.correct) answer.explanation?.split(Regex(regex))!![1] else ""

            return explanationText.trim()
        }

        /**
         * Same split and index as getCorrectExplanationText, but the text is returned only when
         * the answer's correct flag is false; otherwise the result is empty.
         */
        private fun getIncorrectExplanationText(context: Context, answer: PWAnswer): String {

            val regex: String = context.getString(R.string.fragmentQuiz_questionStatusCorrectOrIncorrectText)
            val explanationText: String = if (!answer.correct) answer.explanation?.split(Regex(regex))!![1] else ""

            return explanationText.trim()
        }
    }

    /**
     * onAnswerClicked receives the tapped PWAnswer itself, not its position.
     */
    interface ListenerAdapterQuizAnswers {
        fun onAnswerClicked(answer: PWAnswer)
    }
}
