/*
 * One answer option that Gson fills from the exposed JSON keys and that moves between Android
 * components as a Parcelable, written and read as five fields in one fixed order.
 */
package com.melvivik.writer.lib.wg.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PWAnswer() : Parcelable {
    @Expose
    @SerializedName("answerNumber")
    var answerNumber: Int? = null

    @Expose
    @SerializedName("text")
    var text: String? = null

    @Expose
    @SerializedName("explanation")
    var explanation: String? = null

    @Expose
    @SerializedName("correct")
    var correct = false

    @Expose
    @SerializedName("id")
    var id: Int? = null

    /**
     * Reads the fields in exactly the order writeToParcel writes them. writeValue tags each value
     * with its type, so a null answerNumber or id comes back as null.
     */
    constructor(parcel: Parcel) : this() {
        answerNumber = parcel.readValue(Int::class.java.classLoader) as? Int
        text = parcel.readString()
        explanation = parcel.readString()
        correct = parcel.readValue(Boolean::class.java.classLoader) as Boolean
        id = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(answerNumber)
        parcel.writeString(text)
        parcel.writeString(explanation)
        parcel.writeValue(correct)
        parcel.writeValue(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this companion by the name CREATOR to rebuild answers from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<PWAnswer> {
        override fun createFromParcel(parcel: Parcel): PWAnswer {
            return PWAnswer(parcel)
        }

        override fun newArray(size: Int): Array<PWAnswer?> {
            return arrayOfNulls(size)
        }
    }
}
