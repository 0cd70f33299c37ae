/*
 * Models a writing project that Gson maps to and from JSON and that Android passes around as a
 * Parcelable. The due date lives both in a Calendar cache and in separate date and time strings,
 * which are what JSON and the parcel carry. setProjectDueDate fills both, and getProjectDueDate
 * rebuilds the cache from the strings when it is null. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order.
 */
package com.melvivik.writer.lib.projects.model.project

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melvivik.writer.lib.projects.citationmap.ProjectCommon
import java.util.Calendar
import java.util.Date

/**
 * Representation of a project (without checklists)
 */
class PWProject private constructor() : Parcelable {

    companion object {
        private const val EMPTY = ""
        private const val CREATED_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"
        private const val DUE_DATE_FORMAT = "yyyy-MM-dd"
        private const val DUE_TIME_FORMAT = "h:mm aa"

        @JvmField
        val CREATOR = object : Parcelable.Creator<PWProject> {
            override fun createFromParcel(source: Parcel): PWProject = PWProject(source)
            override fun newArray(size: Int): Array<PWProject?> = arrayOfNulls(size)
        }
    }

    /**
     * This field is not parcelled, so an unparcelled copy gets this default, because the Parcel
     * constructor delegates to the private constructor.
     */
    @Expose
    private var appId : String ?= "MobileApp"

    @Expose
    @SerializedName("name")
    private var projectName : String ?= null

    @Expose
    @SerializedName("defaultStyle")
    private var projectStyle : PWProjectStyle ? = null

    @Expose
    private var projectType : PWProjectType ? = null

    @Expose
    var milestones : List<PWMilestone>? = mutableListOf()

    @Expose
    var userId : Int ? = null
        private set

    @Expose
    @SerializedName("_rev")
    var revisionId : String ?= null
        private set

    /**
     * getProjectId prefers this value and falls back to id, which holds the JSON _id.
     */
    @Expose
    private var projectId : String ?= null

    @Expose
    @SerializedName("_id")
    private var id : String ?= null

    @Expose
    private var emailAlert : Boolean = false

    /**
     * The constructor and setEmailedAlert set this to the same value as emailAlert.
     */
    @Expose
    private var emailed : Boolean = false

    @Expose
    private var calendarAlert : Boolean = false

    /**
     * setLength stores the Int as text, so 1500 becomes "1500", and lengthCountedIn gives its
     * unit.
     */
    @Expose
    @SerializedName("pages")
    var length : String ? = null
        private set

    @Expose
    var lengthCountedIn : PWLengthCountedIn ? = null
        private set

    @Expose
    @SerializedName("status")
    private var projectStatus : PWProjectStatus ? = PWProjectStatus.ACTIVE

    @Expose(serialize = false, deserialize = false)
    private var dueDateCalendar : Calendar ? = null

    @Expose
    private var dueDate: String? = null

    @Expose
    @SerializedName("dueDateStr")
    private var dueDateString: String? = null

    @Expose
    private var dueTime : String ? = null

    @Expose
    private var dateCreated : String ? = null

    @Expose
    private var dateModified : String ? = null

    /**
     * Reads in the order that writeToParcel writes. appId, dueDate and the due-date cache are not
     * in the parcel and keep their initial values.
     */
    constructor(source: Parcel) : this() {
        projectName = source.readString()
        projectStyle = source.readParcelable(PWProjectStyle::class.java.classLoader)
        milestones = source.createTypedArrayList(PWMilestone.CREATOR)
        // A marker byte of 0 means userId was null; otherwise the Int follows.
        userId = if (source.readByte().toInt() == 0) null else source.readInt()
        revisionId = source.readString()
        projectId = source.readString()
        id = source.readString()
        // readValue returns Any?, so each boxed Boolean is cast back to Boolean.
        emailAlert = source.readValue(Boolean::class.java.classLoader) as Boolean
        emailed = source.readValue(Boolean::class.java.classLoader) as Boolean
        calendarAlert = source.readValue(Boolean::class.java.classLoader) as Boolean
        length = source.readString()
        lengthCountedIn = source.readParcelable(PWLengthCountedIn::class.java.classLoader)
        dueDateString = source.readString()
        dueTime = source.readString()
        dateCreated = source.readString()
        dateModified = source.readString()
        projectType = source.readParcelable(PWProjectType::class.java.classLoader)
        // A null status falls back to ACTIVE, which is the field default.
        projectStatus = source.readParcelable(PWProjectStatus::class.java.classLoader) ?: PWProjectStatus.ACTIVE
    }

    /**
     * emailed mirrors emailAlert, and the due date goes through setProjectDueDate so that the
     * strings and the cache agree.
     */
    constructor(projectName : String,
                dueDate : Calendar,
                emailAlert : Boolean = false,
                calendarAlert : Boolean = false) : this() {
        this.projectName = projectName
        setProjectDueDate(dueDate)
        this.emailAlert = emailAlert
        this.emailed = emailAlert
        this.calendarAlert = calendarAlert
    }

    fun getDateCreated() : Date {
        return ProjectCommon.parseDate(dateCreated, CREATED_DATE_FORMAT)
    }

    fun getDateModified() : Date {
        return ProjectCommon.parseDate(dateModified, CREATED_DATE_FORMAT)
    }

    /**
     * Builds the cache once. The day comes from dueDateString, then hour and minute come from
     * dueTime, which is parsed separately. For example, a dueTime of "5:30 PM" gives HOUR_OF_DAY
     * 17 and MINUTE 30 on the parsed day. After that the strings are not read again until
     * setProjectDueDate replaces the cache.
     */
    fun getProjectDueDate() : Date {
        if(dueDateCalendar == null) {
            dueDateCalendar = Calendar.getInstance()
            dueDateCalendar?.let { dateCal -> dateCal.time = ProjectCommon.parseDate(dueDateString, DUE_DATE_FORMAT) }

            val timeCal = Calendar.getInstance()
            timeCal.time = ProjectCommon.parseDate(dueTime, DUE_TIME_FORMAT)

            dueDateCalendar?.let { dateCal ->
                dateCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY))
                dateCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE))
            }
        }

        return dueDateCalendar!!.time
    }

    /**
     * Returns projectId, else the JSON _id, else an empty string.
     */
    fun getProjectId() : String {
        projectId?.let { id -> return id }

        id?.let { id -> return id }

        return EMPTY
    }

    fun getProjectName() : String {
        return projectName ?: EMPTY
    }

    fun setProjectName(projectName : String) {
        this.projectName = projectName
    }

    fun getProjectStyle() : PWProjectStyle? {
        return projectStyle
    }

    fun setProjectStyle(projectStyle : PWProjectStyle) {
        this.projectStyle = projectStyle
    }

    fun getProjectType() : PWProjectType? {
        return projectType
    }

    fun setProjectType(projectType : PWProjectType) {
        this.projectType = projectType
    }

    /**
     * A null status, such as an explicit null in JSON, is replaced by ACTIVE and stored before
     * returning.
     */
    fun getProjectStatus(): PWProjectStatus {
        if (projectStatus == null) {
            projectStatus = PWProjectStatus.ACTIVE
        }
        return projectStatus ?: getProjectStatus()
    }

    fun isCalendarAlert() : Boolean {
        return calendarAlert
    }

    fun isEmailAlerted() : Boolean {
        return emailAlert
    }

    fun setCalendarAlert(calendarAlert : Boolean) {
        this.calendarAlert = calendarAlert
    }

    fun setEmailedAlert(emailAlert : Boolean) {
        this.emailAlert = emailAlert
        this.emailed = emailAlert
    }

    fun setLength(length : Int, lengthCountedIn : PWLengthCountedIn) {
        this.length = length.toString()
        this.lengthCountedIn = lengthCountedIn
    }

    /**
     * Stores the caller's Calendar itself as the cache. Later changes to that object therefore
     * move the date returned by getProjectDueDate, but not the stored strings, which are formatted
     * once here.
     */
    fun setProjectDueDate(dueDate : Calendar) {
        dueDateCalendar = dueDate
        dueDateString = ProjectCommon.formatDate(dueDateCalendar!!.time, DUE_DATE_FORMAT)
        this.dueDate = dueDateString
        dueTime = ProjectCommon.formatDate(dueDateCalendar!!.time, DUE_TIME_FORMAT)
    }

    /**
     * The wrapping Calendar comes from Calendar.getInstance(), so it uses the default time zone
     * and locale.
     */
    fun setProjectDueDate(dueDate : Date) {
        val cal = Calendar.getInstance()
        cal.time = dueDate
        setProjectDueDate(cal)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Adding, removing or reordering a field here needs the same change in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(projectName)
        dest.writeParcelable(projectStyle, flags)
        dest.writeTypedList(milestones)
        if (userId == null) {
            dest.writeByte(0.toByte())
        } else {
            dest.writeByte(1.toByte())
            dest.writeInt(this.userId!!)
        }
        dest.writeString(revisionId)
        dest.writeString(projectId)
        dest.writeString(id)
        dest.writeValue(emailAlert)
        dest.writeValue(emailed)
        dest.writeValue(calendarAlert)
        dest.writeString(length)
        dest.writeParcelable(lengthCountedIn, flags)
        dest.writeString(dueDateString)
        dest.writeString(dueTime)
        dest.writeString(dateCreated)
        dest.writeString(dateModified)
        dest.writeParcelable(projectType, flags)
        dest.writeParcelable(projectStatus, flags)
    }
}
