/*
 * Represents a project milestone with an id, a label, a due date and a flag for whether the due
 * date was emailed, read and written by Gson and passed as a Parcel. The due date is kept in two
 * forms: a yyyy-MM-dd string, which the parcel and the serialized JSON carry, and a Calendar. The
 * public constructor and setDueDate update both forms. After Gson or unparcelling only the string
 * is set, and milestoneDueDate builds the Calendar from it on first read and caches it.
 */
package com.melvivik.writer.lib.projects.model.project

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melvivik.writer.lib.projects.citationmap.ProjectCommon

import java.util.Calendar

class PWMilestone : Parcelable {

    @Expose
    @SerializedName("id")
    var milestoneId: String? = null

    @Expose
    @SerializedName("label")
    var milestoneName: String? = null

    @Expose
    @SerializedName("dueDate")
    private var dueDateString: String? = null

    @Expose(serialize = false, deserialize = false)
    private var dueDateCalendar: Calendar? = null

    @Expose
    @SerializedName("emailed")
    var dueDateEmailed: Boolean = false

    // Parsed lazily from dueDateString when not set yet
    val milestoneDueDate: Calendar
        get() {
            // The date is parsed only once. A later change to dueDateString alone would not
            // refresh the cache, which is why setDueDate writes both forms.
            if (this.dueDateCalendar == null) {
                this.dueDateCalendar = Calendar.getInstance()
                dueDateCalendar!!.time = ProjectCommon.parseDate(dueDateString, DUE_DATE_FORMAT)
            }
            return this.dueDateCalendar!!
        }

    override fun describeContents(): Int {
        return 0
    }

    constructor(milestoneName: String, dueDate: Calendar, dueDateEmailed: Boolean) {
        this.milestoneName = milestoneName
        this.dueDateCalendar = dueDate
        this.dueDateEmailed = dueDateEmailed

        // Keeps the string in step with the Calendar, so the JSON and parcels carry the same day.
        this.dueDateString = ProjectCommon.formatDate(dueDate.getTime(), DUE_DATE_FORMAT)
    }

    fun setDueDate(dueDate: Calendar) {
        this.dueDateCalendar = dueDate
        this.dueDateString = ProjectCommon.formatDate(dueDate.getTime(), DUE_DATE_FORMAT)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.milestoneId)
        dest.writeString(this.milestoneName)
        dest.writeString(this.dueDateString)
        // writeValue stores the Boolean with a type tag, which the readValue cast in the parcel
        // constructor depends on.
        dest.writeValue(this.dueDateEmailed)
    }

    protected constructor(source: Parcel) {
        this.milestoneId = source.readString()
        this.milestoneName = source.readString()
        this.dueDateString = source.readString()
        // The fields are read in the order writeToParcel writes them. dueDateCalendar stays null
        // until milestoneDueDate is first read.
        this.dueDateEmailed = source.readValue(Boolean::class.java.classLoader) as Boolean
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PWMilestone> = object : Parcelable.Creator<PWMilestone> {
            override fun createFromParcel(source: Parcel): PWMilestone {
                return PWMilestone(source)
            }

            override fun newArray(size: Int): Array<PWMilestone?> {
                return arrayOfNulls(size)
            }
        }
        /**
         * The pattern keeps only year, month and day, so any time of day in the Calendar is lost
         * in the string form.
         */
        private const val DUE_DATE_FORMAT = "yyyy-MM-dd"
    }
}
