/*
 * Holds a user's profile as read from JSON and carries it between components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the same thirteen fields in the same order, so
 * any field that is added or moved must change in both places.
 */
package com.melvivik.writer.lib.authentication.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * This class represents a user profile.
 */
class PWUserProfile() : Parcelable {

    /**
     * The JSON key username maps to userName; the other exposed properties use their own names as
     * keys.
     */
    @Expose @SerializedName("username") var userName: String? = null
    @Expose var moduleId: String? = null
    @Expose var moduleName: String? = null
    @Expose var institutionId: String? = null
    @Expose var institutionName: String? = null
    @Expose var institutionType: String? = null
    @Expose var subscription: String? = null
    @Expose var email: String? = null
    /**
     * userId and smsUserId can be set only by JSON parsing, which Gson does by reflection, or by
     * the Parcel constructor; they stay 0 when the JSON lacks them.
     */
    @Expose var userId: Int = 0
        private set
    @Expose var smsUserId: Int = 0
        private set
    @Expose var firstName: String? = null
    @Expose var lastName: String? = null
    @Expose var userType: String? = null

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(userName)
        writeString(moduleId)
        writeString(moduleName)
        writeString(institutionId)
        writeString(institutionName)
        writeString(institutionType)
        writeString(subscription)
        writeString(email)
        writeInt(userId)
        writeInt(smsUserId)
        writeString(firstName)
        writeString(lastName)
        writeString(userType)
    }

    companion object CREATOR : Parcelable.Creator<PWUserProfile> {
        override fun createFromParcel(parcel: Parcel): PWUserProfile = PWUserProfile(parcel)
        override fun newArray(size: Int): Array<PWUserProfile?>
                = arrayOfNulls(size)
    }

    /**
     * Reads strings and ints back in the exact sequence writeToParcel wrote them; any mismatch
     * would shift every later field.
     */
    protected constructor(parcel: Parcel) : this() {
        userName = parcel.readString()
        moduleId = parcel.readString()
        moduleName = parcel.readString()
        institutionId = parcel.readString()
        institutionName = parcel.readString()
        institutionType = parcel.readString()
        subscription = parcel.readString()
        email = parcel.readString()
        userId = parcel.readInt()
        smsUserId = parcel.readInt()
        firstName = parcel.readString()
        lastName = parcel.readString()
        userType = parcel.readString()
    }
}
