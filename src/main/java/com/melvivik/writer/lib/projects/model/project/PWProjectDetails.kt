/*
 * Pairs one project with its checklist categories, for JSON under the keys project and checklists
 * and for parcelling. The parcel holds the project first and then the typed list, and the Parcel
 * constructor reads them back in that order.
 */
package com.melvivik.writer.lib.projects.model.project

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory

open class PWProjectDetails : Parcelable {

    @Expose
    @SerializedName("project")
    var project : PWProject? = null

    @Expose
    @SerializedName("checklists")
    var checklists : List<PWChecklistCategory>? = null

    /**
     * A companion named CREATOR gives the class the static CREATOR field that Android needs for
     * unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<PWProjectDetails> {
        override fun createFromParcel(parcel: Parcel): PWProjectDetails {
            return PWProjectDetails(parcel)
        }

        override fun newArray(size: Int): Array<PWProjectDetails?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) {
        project = parcel.readParcelable(PWProject::class.java.classLoader)
        // PWChecklistCategory's companion object serves as the creator for each list element.
        checklists = parcel.createTypedArrayList(PWChecklistCategory)
    }

    constructor(project: PWProject, checklists: List<PWChecklistCategory>) {
        this.project = project
        this.checklists = checklists
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(project, flags)
        parcel.writeTypedList(checklists)
    }
}
