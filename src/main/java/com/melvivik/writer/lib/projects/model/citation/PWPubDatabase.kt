/*
 * Carries a publication database name in db, exposed to Gson under the same key and written to a
 * Parcel as one nullable string.
 */
package com.melvivik.writer.lib.projects.model.citation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

class PWPubDatabase() : Parcelable {

    @Expose
    var db: String? = null

    protected constructor(source: Parcel) : this() {
        db = source.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(db)
    }

    /**
     * Named CREATOR so Android finds the static field it needs to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<PWPubDatabase> {
        override fun createFromParcel(source: Parcel): PWPubDatabase {
            return PWPubDatabase(source)
        }

        override fun newArray(size: Int): Array<PWPubDatabase?> {
            return arrayOfNulls(size)
        }
    }
}
