/*
 * Models one quiz question with its id, position, status, text, instruction and answers, read by
 * Gson from JSON and flattened into a Parcel field by field in a fixed order that the Parcel
 * constructor reads back the same way.
 */
package com.melvivik.writer.lib.wg.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Suppress("unused")
class PWQuiz : Parcelable {

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("questionNumber")
    @Expose
    var questionNumber: Int = 0

    @SerializedName("status")
    @Expose
    var status: Int? = null

    @SerializedName("text")
    @Expose
    var text: String? = null

    @SerializedName("instruction")
    @Expose
    var instruction: String? = null

    @SerializedName("answers")
    @Expose
    var answers: List<PWAnswer>? = null

    constructor()

    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        // Uses a plain cast rather than as?, because writeToParcel always writes questionNumber as
        // a non-null Int; a null or non-Int value at this position would throw.
        questionNumber = parcel.readValue(Int::class.java.classLoader) as Int
        status = parcel.readValue(Int::class.java.classLoader) as? Int
        text = parcel.readString()
        instruction = parcel.readString()
        answers = parcel.createTypedArrayList(PWAnswer.CREATOR)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(questionNumber)
        parcel.writeValue(status)
        parcel.writeString(text)
        parcel.writeString(instruction)
        parcel.writeTypedList(answers)
    }

    companion object CREATOR : Parcelable.Creator<PWQuiz> {

        override fun createFromParcel(parcel: Parcel): PWQuiz {
            return PWQuiz(parcel)
        }

        override fun newArray(size: Int): Array<PWQuiz?> {
            return arrayOfNulls(size)
        }
    }
}
