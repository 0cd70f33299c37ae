/*
 * Describes one person credited on a citation, both as JSON through Gson and across an Android
 * Parcel. The SerializedName annotations map short JSON keys such as first and last onto the name
 * fields. Expose marks each field for Gson setups that only handle exposed fields. writeToParcel
 * and the Parcel constructor handle the six strings in one fixed order.
 */
package com.melvivik.writer.lib.citation.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

// #parcelable
class PWContributor : Parcelable {

    @SerializedName("first")
    @Expose
    var firstName: String? = null

    @SerializedName("middle")
    @Expose
    var middleName: String? = null

    @SerializedName("last")
    @Expose
    var lastName: String? = null

    @SerializedName("name")
    @Expose
    var fullName: String? = null

    @SerializedName("suffix")
    @Expose
    var suffix: String? = null

    @SerializedName("function")
    @Expose
    var function: String? = null // Function the contributor served, such as author

    constructor() {}

    // #region - #parcelable
    protected constructor(parcel: Parcel) {
        // Unlike the citation classes, nulls are kept as read, so any name part may be null.
        firstName = parcel.readString()
        middleName = parcel.readString()
        lastName = parcel.readString()
        fullName = parcel.readString()
        suffix = parcel.readString()
        function = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(firstName)
        dest.writeString(middleName)
        dest.writeString(lastName)
        dest.writeString(fullName)
        dest.writeString(suffix)
        dest.writeString(function)
    }
    // endregion

    companion object CREATOR : Parcelable.Creator<PWContributor> {
        override fun createFromParcel(parcel: Parcel): PWContributor {
            return PWContributor(parcel)
        }

        override fun newArray(size: Int): Array<PWContributor?> {
            return arrayOfNulls(size)
        }
    }
}
