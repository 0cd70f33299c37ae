/*
 * A content asset that Gson fills from JSON and that travels as a Parcelable. writeToParcel and
 * the Parcel constructor are a pair, and their field order must stay identical. In that order id
 * comes first, even though it is declared after contentType. The quiz list is parcelled through
 * PWQuiz.CREATOR and the child assets through this class's own CREATOR, so a tree of nested assets
 * is written and rebuilt recursively.
 */
package com.melvivik.writer.lib.wg.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PWAsset() : Parcelable {
    @Expose
    @SerializedName("contentType")
    var contentType: PWContentType = PWContentType.TEXT

    @Expose
    @SerializedName("id")
    var id: Int? = null

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("desktopUrl")
    var desktopUrl: String? = null

    @Expose
    @SerializedName("description")
    var description: String? = null

    @Expose
    @SerializedName("course")
    var course: String? = null

    @Expose
    @SerializedName("lesson")
    var lesson: String? = null

    @Expose
    @SerializedName("subLesson")
    var subLesson: String? = null

    @Expose
    @SerializedName("isCoreConcept")
    var isCoreConcept = false

    @Expose
    @SerializedName("isBookmarked")
    var isBookmarked = false

    @Expose
    @SerializedName("mobileUrl")
    var mobileUrl: String? = null

    @Expose
    @SerializedName("quiz")
    var quiz: List<PWQuiz>? = null

    @Expose
    @SerializedName("assets")
    var assets: List<PWAsset>? = null

    /**
     * A null content type read from the parcel falls back to TEXT, matching the field default. For
     * a null list, writeTypedList writes a marker that makes createTypedArrayList return null, so
     * an absent quiz or assets list stays null.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        title = parcel.readString()
        contentType = parcel.readParcelable(PWContentType::class.java.classLoader) ?: PWContentType.TEXT
        desktopUrl = parcel.readString()
        description = parcel.readString()
        course = parcel.readString()
        lesson = parcel.readString()
        subLesson = parcel.readString()
        isCoreConcept = parcel.readValue(Boolean::class.java.classLoader) as Boolean
        isBookmarked = parcel.readValue(Boolean::class.java.classLoader) as Boolean
        mobileUrl = parcel.readString()
        quiz = parcel.createTypedArrayList(PWQuiz.CREATOR)
        assets = parcel.createTypedArrayList(CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(title)
        // writeParcelable stores the enum's class name and then its ordinal through
        // PWContentType.writeToParcel.
        parcel.writeParcelable(contentType, flags)
        parcel.writeString(desktopUrl)
        parcel.writeString(description)
        parcel.writeString(course)
        parcel.writeString(lesson)
        parcel.writeString(subLesson)
        parcel.writeValue(isCoreConcept)
        parcel.writeValue(isBookmarked)
        parcel.writeString(mobileUrl)
        parcel.writeTypedList(quiz)
        parcel.writeTypedList(assets)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PWAsset> {
        override fun createFromParcel(parcel: Parcel): PWAsset {
            return PWAsset(parcel)
        }

        override fun newArray(size: Int): Array<PWAsset?> {
            return arrayOfNulls(size)
        }
    }
}
