/*
 * Holds the JSON of an application update status check and derives a PWApplicationStatus from its
 * status and message, caching the result in mApplicationStatus. The cached value is parcelled with
 * the raw fields, in the same order that the Parcel constructor reads them back.
 */
package com.melvivik.writer.lib.authentication.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

/**
 * This class represents the web response of the application update status check.
 */
class PWApplicationUpdateStatusResponse() : Parcelable {

    @Expose private var status: String? = null
    @Expose private var message: String? = null
    @Expose private var error: String? = null

    private var mApplicationStatus: PWApplicationStatus? = null

    fun getUpdateStatus(): PWApplicationStatus {
        if (mApplicationStatus == null) {
            // Only status "ok" together with message "Current.", both compared ignoring case,
            // gives APP_STATE_UPDATED. A null status, a null message or a message such as
            // "Current" without the period gives APP_STATE_UPDATE_REQUIRED. The error field plays
            // no part.
            mApplicationStatus = if (status != null && status!!.equals(STATUS_OK, ignoreCase = true)) {
                if (message != null && message!!.equals(MSG_CURRENT, ignoreCase = true)) {
                    PWApplicationStatus.APP_STATE_UPDATED
                } else {
                    PWApplicationStatus.APP_STATE_UPDATE_REQUIRED
                }
            } else {
                PWApplicationStatus.APP_STATE_UPDATE_REQUIRED
            }
        }

        return mApplicationStatus ?: PWApplicationStatus.APP_STATE_UPDATED
    }

    override fun describeContents(): Int = 0

    companion object {

        private const val STATUS_OK = "ok"
        private const val MSG_CURRENT = "Current."

        @JvmField val CREATOR: Parcelable.Creator<PWApplicationUpdateStatusResponse> = object : Parcelable.Creator<PWApplicationUpdateStatusResponse> {
            override fun createFromParcel(source: Parcel): PWApplicationUpdateStatusResponse = PWApplicationUpdateStatusResponse(source)
            override fun newArray(size: Int): Array<PWApplicationUpdateStatusResponse?> = arrayOfNulls(size)
        }
    }

    protected constructor(source: Parcel) : this() {
        mApplicationStatus = source.readParcelable<PWApplicationStatus>(PWApplicationStatus::class.java.classLoader)
        status = source.readString()
        message = source.readString()
        error = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(mApplicationStatus, flags)
        writeString(status)
        writeString(message)
        writeString(error)
    }
}
