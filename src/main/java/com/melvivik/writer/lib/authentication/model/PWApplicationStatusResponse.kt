/*
 * Holds the JSON of an application update check and turns it into a PWApplicationStatus by
 * comparing the server's version with the installed one. getUpdateStatus computes its answer once
 * and caches it in mApplicationStatus. That cached value is parcelled with the raw fields, so a
 * restored copy returns the same status without recomputing. The comparison reads the installed
 * version through WriterLibApplication.
 */
package com.melvivik.writer.lib.authentication.model

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melvivik.writer.lib.WriterLibApplication

/**
 * This class represents the web response of the application update check.
 */
class PWApplicationStatusResponse() : Parcelable {

    /**
     * Filled from the JSON key _id; the other exposed fields use their own names as keys.
     */
    @Expose
    @SerializedName("_id")
    private var id: String? = null

    @Expose
    private var version: String? = null

    @Expose
    private var versionCode: String? = null

    @Expose
    private var appName: String? = null

    @Expose
    private var platform: String? = null

    @Expose
    private var forceUpdate: Boolean = false

    @Expose
    private var dateTime: String? = null

    /**
     * Null until getUpdateStatus runs or a parcel restores it; it is the first value written to
     * the parcel.
     */
    private var mApplicationStatus: PWApplicationStatus? = null

    fun getUpdateStatus(): PWApplicationStatus {
        if (mApplicationStatus == null) {
            // A comparison happens only for a forced update with a known version. Every other case
            // gives APP_STATE_UPDATED, including forceUpdate false with a higher version, and this
            // method never chooses APP_STATE_UPDATE_RECOMMENDED.
            mApplicationStatus = if (forceUpdate && version != null) {
                val mVersion = WriterLibApplication.getApplicationInstance().getApplicationVersion()
                if (isHigherVersion(mVersion, version!!)) {
                    PWApplicationStatus.APP_STATE_UPDATE_REQUIRED
                } else {
                    PWApplicationStatus.APP_STATE_UPDATED
                }
            } else {
                PWApplicationStatus.APP_STATE_UPDATED
            }
        }

        return mApplicationStatus ?: PWApplicationStatus.APP_STATE_UPDATED
    }

    private fun isHigherVersion(currentVersion: String, newVersion: String): Boolean {
        var isHigherVersion = false
        try {
            // Each version is split on dots, with trailing empty parts dropped, then weighted as
            // major*10000 + minor*100 + patch. For example, a new version of 10.2.3 gives 100203
            // and a current version of 10.0.0 gives 100000, so the new one counts as higher. Parts
            // after the third are ignored, and a non-numeric part makes the result false.
            val tempVersion = newVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val mVersion = currentVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (tempVersion[0].toInt() * 10000 + tempVersion[1].toInt() * 100 + tempVersion[2].toInt() >
                    mVersion[0].toInt() * 10000 + mVersion[1].toInt() * 100 + mVersion[2].toInt()) {
                isHigherVersion = true
            }
        } catch (nfe: NumberFormatException) {
            Log.d(PWApplicationStatusResponse::class.java.simpleName, "Exception Occurred:" + nfe.message)
        } catch (ioobe: IndexOutOfBoundsException) {
            // A version with fewer than three parts means no update is reported.
            Log.d(PWApplicationStatusResponse::class.java.simpleName, "Exception Occurred:" + ioobe.message)
        }

        return isHigherVersion
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(mApplicationStatus, flags)
        writeString(id)
        writeString(version)
        writeString(versionCode)
        writeString(appName)
        writeString(platform)
        writeByte((if (forceUpdate) 1 else 0).toByte())
        writeString(dateTime)
    }

    companion object CREATOR : Parcelable.Creator<PWApplicationStatusResponse> {
        override fun createFromParcel(source: Parcel): PWApplicationStatusResponse = PWApplicationStatusResponse(source)
        override fun newArray(size: Int): Array<PWApplicationStatusResponse?> = arrayOfNulls(size)
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them, so the two must change
     * together.
     */
    protected constructor(source: Parcel) : this() {
        mApplicationStatus = source.readParcelable<PWApplicationStatus>(PWApplicationStatus::class.java.classLoader)
        id = source.readString()
        version = source.readString()
        versionCode = source.readString()
        appName = source.readString()
        platform = source.readString()
        forceUpdate = source.readByte().toInt() != 0
        dateTime = source.readString()
    }
}
