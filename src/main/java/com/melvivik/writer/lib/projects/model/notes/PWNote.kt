/*
 * Models a note that can contain child notes and assets, mapped to JSON by Gson and passed between
 * Android components as a Parcelable. The public constructor sets the content fields; ids,
 * position, flags and creation time come later from setters, JSON or a Parcel. The Parcel
 * constructor and writeToParcel must list the fields in the same order. Color and type are
 * nullable underneath, and their getters substitute TEAL and NOTE_TYPE_NOTE.
 */
package com.melvivik.writer.lib.projects.model.notes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melvivik.writer.lib.projects.citationmap.colors.NoteColorPalette

import java.util.Calendar
import java.util.Date

class PWNote(
    noteTitle: String,
    noteDescription: String? = null,
    color: NoteColor = NoteColor.TEAL,
    citationId: String? = null,
    clippedText: String? = null,
    noteClipper: Boolean = false
) : Parcelable {
    @Expose
    @SerializedName("x")
    var x: String = "0px"

    @Expose
    @SerializedName("y")
    var y: String = "0px"

    @Expose
    @SerializedName("assets")
    var assets: List<PWNoteAsset>? = null

    /**
     * Private so callers go through getCitationId and setCitationId. The setter takes only a
     * non-null id, but JSON or a Parcel can still leave this null.
     */
    @Expose
    @SerializedName("citation")
    private var citationId: String? = citationId

    @Expose
    @SerializedName("description")
    var noteDescription:String? = noteDescription

    @Expose
    @SerializedName("hasAssets")
    var hasAssets: Boolean = false

    @Expose
    @SerializedName("in_outline")
    var inOutline: Boolean = false

    @Expose
    @SerializedName("index")
    var index: Int = 0

    @Expose
    @SerializedName("note_clipper")
    var noteClipper: Boolean = noteClipper

    @Expose
    @SerializedName("note_id")
    var noteId: String? = null

    @Expose
    @SerializedName("note_title")
    var noteTitle: String = noteTitle

    @Expose
    @SerializedName("z_index")
    var zIndex: Int = 1

    @Expose
    @SerializedName("notes")
    var notes: List<PWNote>? = null

    @Expose
    @SerializedName("color")
    private var noteColor: NoteColor? = color

    /**
     * Milliseconds since the epoch. This stays 0 unless JSON or a Parcel supplies a value, and
     * creationTime turns it into a Date.
     */
    @Expose
    @SerializedName("creation_time")
    private var creationTimeMillis: Long = 0

    @Expose
    @SerializedName("note_type")
    private var noteType: NoteType? = NoteType.NOTE_TYPE_NOTE

    @Expose
    @SerializedName("clipped_text")
    var clippedText: String? = clippedText

    /**
     * Delegates to the primary constructor with an empty title, then overwrites every field from
     * the Parcel. Each read matches the write in the same position in writeToParcel.
     */
    protected constructor(input: Parcel) : this("") {
        x = "0px"
        y = "0px"
        assets = input.createTypedArrayList(PWNoteAsset.CREATOR)
        citationId = input.readString()
        noteDescription = input.readString()
        hasAssets = input.readByte().toInt() != 0
        inOutline = input.readByte().toInt() != 0
        index = input.readInt()
        noteClipper = input.readByte().toInt() != 0
        noteId = input.readString()
        noteTitle = input.readString()
        x = input.readString()
        y = input.readString()
        zIndex = input.readInt()
        notes = input.createTypedArrayList(CREATOR)
        noteColor = input.readParcelable(NoteColor::class.java.getClassLoader())
        creationTimeMillis = input.readLong()
        noteType = input.readParcelable(NoteType::class.java.getClassLoader())
        clippedText = input.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Rebuilt from creationTimeMillis on every access through a Calendar. The resulting Date
     * denotes the same instant whatever the default time zone.
     */
    val creationTime:Date
    get() {
        val calendar = Calendar.getInstance()
        calendar.setTimeInMillis(creationTimeMillis)
        return calendar.time
    }

    fun getCitationId(): String? {
        return citationId
    }

    fun setCitationId(citationId: String) {
        this.citationId = citationId
    }

    /**
     * Repairs a null color to TEAL and stores it. The elvis fallback only gives the compiler a
     * non-null result, since noteColor is a mutable property and cannot be smart-cast.
     */
    fun getNoteColor(): NoteColor {
        if (noteColor == null) {
            noteColor = NoteColor.TEAL
        }
        return noteColor ?: getNoteColor()
    }

    fun setNoteColor(color: NoteColor) {
        this.noteColor = color
    }

    /**
     * Looks up the palette by the color's key; for example, TEAL asks for "Teal". A null color
     * becomes TEAL first.
     */
    val noteColorCode: String
    get() = NoteColorPalette.getInstance().getColorCode(getNoteColor().key)

    fun getNoteColorInt(): Int {
        return NoteColorPalette.getInstance().getColorInt(getNoteColor().key)
    }

    fun getNoteType(): NoteType {
        if (noteType == null) {
            noteType = NoteType.NOTE_TYPE_NOTE
        }
        return noteType ?: getNoteType()
    }

    fun setNoteType(noteType: NoteType) {
        this.noteType = noteType
    }

    /**
     * Must stay in step with the Parcel constructor: seventeen values in this order, with lists
     * written as typed lists, enums as Parcelables and booleans as a 1 or 0 byte.
     */
    override fun writeToParcel(destinationParcel: Parcel, flags: Int) {
        destinationParcel.writeTypedList(assets)
        destinationParcel.writeString(citationId)
        destinationParcel.writeString(noteDescription)
        destinationParcel.writeByte(if (hasAssets) 1.toByte() else 0.toByte())
        destinationParcel.writeByte(if (inOutline) 1.toByte() else 0.toByte())
        destinationParcel.writeInt(index)
        destinationParcel.writeByte(if (noteClipper) 1.toByte() else 0.toByte())
        destinationParcel.writeString(noteId)
        destinationParcel.writeString(noteTitle)
        destinationParcel.writeString(x)
        destinationParcel.writeString(y)
        destinationParcel.writeInt(zIndex)
        destinationParcel.writeTypedList(notes)
        // Writes noteColor directly rather than through getNoteColor, so a null color is still
        // null after the round trip.
        destinationParcel.writeParcelable(noteColor, flags)
        destinationParcel.writeLong(creationTimeMillis)
        destinationParcel.writeParcelable(noteType, flags)
        destinationParcel.writeString(clippedText)
    }


    /**
     * For each constant, the key and the Gson serialized name hold the same string; for example,
     * NOTE_TYPE_GROUP is "group" in both.
     */
    enum class NoteType(val key: String): Parcelable {
        @SerializedName("note")
        NOTE_TYPE_NOTE("note"),

        @SerializedName("group")
        NOTE_TYPE_GROUP("group");

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Writes only the ordinal, so reordering or inserting constants changes what existing
            // Parcel data decodes to.
            dest.writeInt(ordinal)
        }

        companion object CREATOR : Parcelable.Creator<NoteType> {
            override fun createFromParcel(parcel: Parcel): NoteType {
                // Indexes values() by the stored ordinal; an ordinal outside 0 to 1 throws
                // ArrayIndexOutOfBoundsException.
                return NoteType.values()[parcel.readInt()]
            }

            override fun newArray(size: Int): Array<NoteType?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Thirteen colors, each with a key that matches its JSON name and is the lookup key passed to
     * NoteColorPalette; for example, REBECCA_PURPLE is "RebeccaPurple".
     */
    enum class NoteColor(val key: String) : Parcelable {
        @SerializedName("SteelBlue")
        STEEL_BLUE("SteelBlue"),
        @SerializedName("DarkOrange")
        DARK_ORANGE("DarkOrange"),
        @SerializedName("ForestGreen")
        FOREST_GREEN("ForestGreen"),
        @SerializedName("GoldenRod")
        GOLDEN_ROD("GoldenRod"),
        @SerializedName("RebeccaPurple")
        REBECCA_PURPLE("RebeccaPurple"),
        @SerializedName("Red")
        RED("Red"),
        @SerializedName("Orange")
        ORANGE("Orange"),
        @SerializedName("Green")
        GREEN("Green"),
        @SerializedName("Teal")
        TEAL("Teal"),
        @SerializedName("Purple")
        PURPLE("Purple"),
        @SerializedName("Pink")
        PINK("Pink"),
        @SerializedName("Black")
        BLACK("Black"),
        @SerializedName("Gray")
        GRAY("Gray");

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(ordinal)
    }

        companion object CREATOR : Parcelable.Creator<NoteColor> {
            override fun createFromParcel(parcel: Parcel): NoteColor {
                // Decodes the ordinal that writeToParcel wrote. Ordinals run from 0 for STEEL_BLUE
                // to 12 for GRAY, so the parcel format follows declaration order.
                return NoteColor.values()[parcel.readInt()]
            }

            override fun newArray(size: Int): Array<NoteColor?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<PWNote> {
        override fun createFromParcel(parcel: Parcel): PWNote {
            return PWNote(parcel)
        }

        override fun newArray(size: Int): Array<PWNote?> {
            return arrayOfNulls(size)
        }
    }

}
