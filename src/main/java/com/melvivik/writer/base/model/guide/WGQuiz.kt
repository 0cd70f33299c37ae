/*
 * Models quiz state. Question wraps a PWQuiz together with the chosen answer number and a status
 * code, and it parcels these three fields in one fixed order. QuizMode and QuestionStatus hold the
 * integer codes for those states.
 */
package com.melvivik.writer.base.model.guide

import android.os.Parcel
import android.os.Parcelable

import com.melvivik.writer.lib.wg.model.PWQuiz

/**
* Writers Guide Quiz
**/
object WGQuiz {

    /**
     * selectedAnswerNumber defaults to -1, and questionStatus starts at the idle code, 981.
     */
    class Question(var question: PWQuiz,
                   var selectedAnswerNumber: Int = -1,
                   var questionStatus: Int = QuestionStatus.QUESTION_STATUS_IDLE) : Parcelable {

        /**
         * The read order must match writeToParcel: quiz, answer number, then status. A missing
         * quiz becomes PWQuiz().
         */
        constructor(parcel: Parcel) : this(
                parcel.readParcelable(PWQuiz::class.java.classLoader)?: PWQuiz(),
                parcel.readInt(),
                parcel.readInt()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(question, flags)
            parcel.writeInt(selectedAnswerNumber)
            parcel.writeInt(questionStatus)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Question> {
            override fun createFromParcel(parcel: Parcel): Question {
                return Question(parcel)
            }

            override fun newArray(size: Int): Array<Question?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * The mode codes run from 991 to 993, a range separate from the status codes.
     */
    object QuizMode {

        const val QUIZ_MODE_ANSWERING = 991
        const val QUIZ_MODE_REVIEWING = 992
        const val QUIZ_MODE_VIEW_RESULTS  = 993
    }

    /**
     * The status codes run from 981 to 985 and are stored in Question.questionStatus.
     */
    object QuestionStatus {

        const val QUESTION_STATUS_IDLE = 981
        const val QUESTION_STATUS_PROGRESS = 982
        const val QUESTION_STATUS_ANSWERED = 983
        const val QUESTION_STATUS_ANSWERED_CORRECTLY = 984
        const val QUESTION_STATUS_ANSWERED_INCORRECTLY = 985
    }

}
