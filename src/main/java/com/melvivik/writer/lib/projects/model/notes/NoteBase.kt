/*
 * Builds the JSON shape of a note for Gson, with no Parcel support. Constructor arguments seed the
 * exposed fields, and a null description or citation id becomes an empty string.
 */
package com.melvivik.writer.lib.projects.model.notes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NoteBase(

        noteTitle: String,
        noteDescription: String?,
        color: PWNote.NoteColor,
        citationId: String?,
        noteType: PWNote.NoteType,
        clippedText: String? = null,
        isNoteClipper: Boolean = false
) {
    @Expose
    var index: String? = null
    @Expose @SerializedName("id") var noteId: String? = null
    @Expose @SerializedName("title")  var noteTitle = noteTitle
    @Expose @SerializedName("description") var noteDescription:String = noteDescription ?: ""
    @Expose  val color = color
    @Expose @SerializedName("clippedText")  var clippedText: String? = clippedText

    /**
     * Starts at "0px", "0px" with zIndex 1; setCoordinates replaces the whole object rather than
     * editing it.
     */
    @Expose private var coordinates = Coordinates("0px", "0px", 1)
    fun setCoordinates(x: String, y: String, zIndex:Int?) { coordinates = Coordinates(x, y, zIndex) }

    @Expose  @SerializedName("citation") var citationId = citationId ?: ""
    @Expose private var noteType = noteType
    @Expose var isOutline: Boolean? = false
    @Expose var isNoteClipper: Boolean? = isNoteClipper

    /**
     * Because this is a field of object type, Gson writes position as a nested object holding x, y
     * and zIndex.
     */
    class Coordinates(x: String, y:String, zIndex: Int?) {
        @Expose var x:String = x
        @Expose var y:String = y
        @Expose var zIndex:Int? = zIndex
    }
}
