/*
 * Models a notebook as a project name, a layout mode for its notes, the notes themselves and an
 * outline, mapped from JSON by Gson and passed as a Parcel. The display mode getter falls back to
 * grid when no mode is set. Outside the class, set() is the only way to change the mode.
 * Parcelling writes the name, the mode and the notes, and the parcel constructor reads them back
 * in that order. The outline is not written to the parcel, so it is null after unparcelling.
 */
package com.melvivik.writer.lib.projects.model.notes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PWNotebook : Parcelable {

    @Expose
    @SerializedName("project_name")
    var projectName: String? = null

    @Expose
    @SerializedName("display_mode")
    var displayMode: DisplayMode? = null
        get() {
            // Gson leaves the field null when the JSON has no display_mode key. Grid is stored at
            // that point, so every later read returns the same mode.
            if (field == null) {
                field = DisplayMode.DISPLAY_MODE_GRID
            }
            return field ?: displayMode
        }
        private set

    @Expose
    @SerializedName("notes")
    var notes: MutableList<PWNote>? = null

    @SerializedName("outline")
    @Expose
    var outline: List<Any>? = null

    constructor()

    protected constructor(parcel: Parcel) : this() {
        projectName = parcel.readString()
        displayMode = parcel.readParcelable(DisplayMode::class.java.classLoader)
        notes = parcel.createTypedArrayList(PWNote.CREATOR)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The property's setter is private, so callers change the layout through this method.
     */
    fun set(displayMode: DisplayMode) {
        this.displayMode = displayMode
    }

    override fun writeToParcel(destination: Parcel, flags: Int) {
        destination.writeString(this.projectName)
        // DisplayMode writes itself as its ordinal, so the reader needs the same enum order.
        destination.writeParcelable(this.displayMode, flags)
        destination.writeTypedList(notes)
    }

    // Layout of the notes in a notebook: free or grid
    enum class DisplayMode(val key: String) : Parcelable {

        @SerializedName("free")
        DISPLAY_MODE_FREE("free"),
        @SerializedName("grid")
        DISPLAY_MODE_GRID("grid");

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Only the ordinal is written, so reordering or inserting constants changes how
            // existing parcels decode.
            dest.writeInt(ordinal)
        }

        companion object CREATOR : Parcelable.Creator<DisplayMode> {

            override fun createFromParcel(source: Parcel): DisplayMode {
                // The stored ordinal indexes values(), so 0 reads back as DISPLAY_MODE_FREE and 1
                // as DISPLAY_MODE_GRID.
                return DisplayMode.values()[source.readInt()]
            }

            override fun newArray(size: Int): Array<DisplayMode?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<PWNotebook> {

        override fun createFromParcel(source: Parcel): PWNotebook {
            return PWNotebook(source)
        }

        override fun newArray(size: Int): Array<PWNotebook?> {
            return arrayOfNulls(size)
        }
    }
}
