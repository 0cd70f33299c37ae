/*
 * Provides a color picker row of eight tappable color labels and a shared table that maps each
 * note color enum value to a display name and color resource. Inflating the view wires every
 * label's click to this class, which looks up the tapped color in the table and passes the
 * resulting NoteColorData to the one registered listener. The companion's table is shared by all
 * instances and is filled lazily on the first lookup. NoteColorData is Parcelable so a chosen
 * color can travel in a Bundle or Intent.
 */
package com.melvivik.writer.base.util.ui.project

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.lib.projects.model.notes.PWNote

class CustomNoteColorLayout : LinearLayout, View.OnClickListener {

    companion object {
        const val NOTE_COLOR_RED = "RED"
        const val NOTE_COLOR_ORANGE = "ORANGE"
        const val NOTE_COLOR_GREEN = "GREEN"
        const val NOTE_COLOR_TEAL = "TEAL"
        const val NOTE_COLOR_PURPLE = "PURPLE"
        const val NOTE_COLOR_PINK = "PINK"
        const val NOTE_COLOR_BLACK = "BLACK"
        const val NOTE_COLOR_GRAY = "GRAY"

        /**
         * Shared by every instance and filled only once, so entries stay the same objects for the
         * life of the process.
         */
        private var noteColorsMap: HashMap<PWNote.NoteColor, NoteColorData> = HashMap()

        /**
         * Builds a new teal entry on each call rather than returning the table's teal instance, so
         * callers never share it.
         */
        fun getDefaultNoteColor(): NoteColorData {
            return NoteColorData(NOTE_COLOR_TEAL, R.color.activityNoteEditBase_colorTeal, PWNote.NoteColor.TEAL)
        }

        /**
         * Returns the table's own instance, so writing to its var fields changes what every later
         * caller receives. A color missing from the table, for example an enum value outside the
         * eight listed below, falls back to the teal default.
         */
        fun getNoteColor(noteColor: PWNote.NoteColor): NoteColorData {
            val noteColors = generateNoteColorList()
            return if (noteColors.containsKey(noteColor)) {
                noteColors[noteColor] ?: getDefaultNoteColor()
            } else {
                getDefaultNoteColor()
            }
        }

        // Builds the shared color table once and reuses it afterwards
        private fun generateNoteColorList(): HashMap<PWNote.NoteColor, NoteColorData> {
            // The three lists are parallel: index i in each describes the same color, so they must
            // keep equal length and matching order. The loop runs to the size of the names list,
            // so a shorter list would throw IndexOutOfBoundsException and a longer one would drop
            // its extra entries.
            if (noteColorsMap.isEmpty()) {
                val colorDisplayNames = mutableListOf(NOTE_COLOR_RED, NOTE_COLOR_ORANGE, NOTE_COLOR_GREEN, NOTE_COLOR_TEAL, NOTE_COLOR_PURPLE, NOTE_COLOR_PINK, NOTE_COLOR_BLACK, NOTE_COLOR_GRAY)
                val colors = mutableListOf(R.color.activityNoteEditBase_colorRed, R.color.activityNoteEditBase_colorOrange, R.color.activityNoteEditBase_colorGreen, R.color.activityNoteEditBase_colorTeal, R.color.activityNoteEditBase_colorPurple, R.color.activityNoteEditBase_colorPink, R.color.activityNoteEditBase_colorBlack, R.color.activityNoteEditBase_colorGray)
                val noteColors = mutableListOf(PWNote.NoteColor.RED, PWNote.NoteColor.ORANGE, PWNote.NoteColor.GREEN, PWNote.NoteColor.TEAL, PWNote.NoteColor.PURPLE, PWNote.NoteColor.PINK, PWNote.NoteColor.BLACK, PWNote.NoteColor.GRAY)
                for (i in 0 until colorDisplayNames.size) {
                    noteColorsMap[noteColors[i]] = NoteColorData(colorDisplayNames[i], colors[i], noteColors[i])
                }
            }
            return noteColorsMap
        }

    }

    private var mListener: CustomNoteColorLayoutListener? = null

    constructor(context: Context) : super(context) {
        initializeView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initializeView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initializeView(context)
    }

    private fun initializeView(context: Context) {
        // Passing this with attachToRoot true adds the inflated children directly to this layout,
        // so the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.custom_note_color_layout, this, true)

        findViewById<TextView>(R.id.activityNoteEditBase_noteColorRedTextView)
            .setOnClickListener(this)
        findViewById<TextView>(R.id.activityNoteEditBase_noteColorOrangeTextView)
            .setOnClickListener(this)
        findViewById<TextView>(R.id.activityNoteEditBase_noteColorGreenTextView)
            .setOnClickListener(this)
        findViewById<TextView>(R.id.activityNoteEditBase_noteColorTealTextView)
            .setOnClickListener(this)
        findViewById<TextView>(R.id.activityNoteEditBase_noteColorPurpleTextView)
            .setOnClickListener(this)
        findViewById<TextView>(R.id.activityNoteEditBase_noteColorPinkTextView)
            .setOnClickListener(this)
        findViewById<TextView>(R.id.activityNoteEditBase_noteColorBlackTextView)
            .setOnClickListener(this)
        findViewById<TextView>(R.id.activityNoteEditBase_noteColorGrayTextView)
            .setOnClickListener(this)

        findViewById<TextView>(R.id.activityNoteEditBase_noteColorRedTextView)
            .typeface = UiCommon.getTypefaceBold(context)
        findViewById<TextView>(R.id.activityNoteEditBase_noteColorOrangeTextView)
            .typeface = UiCommon.getTypefaceBold(context)
        findViewById<TextView>(R.id.activityNoteEditBase_noteColorGreenTextView)
            .typeface = UiCommon.getTypefaceBold(context)
        findViewById<TextView>(R.id.activityNoteEditBase_noteColorTealTextView)
            .typeface = UiCommon.getTypefaceBold(context)
        findViewById<TextView>(R.id.activityNoteEditBase_noteColorPurpleTextView)
            .typeface = UiCommon.getTypefaceBold(context)
        findViewById<TextView>(R.id.activityNoteEditBase_noteColorPinkTextView)
            .typeface = UiCommon.getTypefaceBold(context)
        findViewById<TextView>(R.id.activityNoteEditBase_noteColorBlackTextView)
            .typeface = UiCommon.getTypefaceBold(context)
        findViewById<TextView>(R.id.activityNoteEditBase_noteColorGrayTextView)
            .typeface = UiCommon.getTypefaceBold(context)
    }

    /**
     * Matches the clicked view by comparing it against each label looked up again from the layout.
     * A view that matches none leaves noteColorData null, and nothing is reported.
     */
    override fun onClick(view: View?) {
        var noteColorData: NoteColorData? = null

        if (view == findViewById<TextView>(R.id.activityNoteEditBase_noteColorRedTextView)) {
            noteColorData = getNoteColor(PWNote.NoteColor.RED)
        } else if (view == findViewById<TextView>(R.id.activityNoteEditBase_noteColorOrangeTextView)) {
            noteColorData = getNoteColor(PWNote.NoteColor.ORANGE)
        } else if (view == findViewById<TextView>(R.id.activityNoteEditBase_noteColorGreenTextView)) {
            noteColorData = getNoteColor(PWNote.NoteColor.GREEN)
        } else if (view == findViewById<TextView>(R.id.activityNoteEditBase_noteColorTealTextView)) {
            noteColorData = getNoteColor(PWNote.NoteColor.TEAL)
        } else if (view == findViewById<TextView>(R.id.activityNoteEditBase_noteColorPurpleTextView)) {
            noteColorData = getNoteColor(PWNote.NoteColor.PURPLE)
        } else if (view == findViewById<TextView>(R.id.activityNoteEditBase_noteColorPinkTextView)) {
            noteColorData = getNoteColor(PWNote.NoteColor.PINK)
        } else if (view == findViewById<TextView>(R.id.activityNoteEditBase_noteColorBlackTextView)) {
            noteColorData = getNoteColor(PWNote.NoteColor.BLACK)
        } else if (view == findViewById<TextView>(R.id.activityNoteEditBase_noteColorGrayTextView)) {
            noteColorData = getNoteColor(PWNote.NoteColor.GRAY)
        }

        // With no listener set, taps are silently ignored.
        if (mListener != null && noteColorData != null) {
            mListener?.onNoteColorSelected(noteColorData)
        }
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    fun setCustomNoteColorLayoutListener(listener: CustomNoteColorLayoutListener) {
        mListener = listener
    }

    data class NoteColorData (
        var displayName: String,
        var color: Int,
        var noteColor: PWNote.NoteColor
    ) : Parcelable {
        /**
         * Reads fields in the same order writeToParcel writes them: string, int, then parcelable.
         * Changing either order corrupts the values read back. A null name becomes "TEAL" and a
         * null enum becomes TEAL, but the color int has no such fallback, so a partly null parcel
         * can yield a teal name with a different color resource.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString() ?: NOTE_COLOR_TEAL,
            parcel.readInt(),
            parcel.readParcelable(PWNote.NoteColor::class.java.classLoader) ?: PWNote.NoteColor.TEAL
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(displayName)
            parcel.writeInt(color)
            parcel.writeParcelable(noteColor, flags)
        }

        /**
         * Zero means the parcel carries no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR exposes the static field that Android's Parcelable
         * machinery looks up to rebuild instances.
         */
        companion object CREATOR : Parcelable.Creator<NoteColorData> {
            override fun createFromParcel(parcel: Parcel): NoteColorData {
                return NoteColorData(parcel)
            }

            override fun newArray(size: Int): Array<NoteColorData?> {
                // Returns an array of nulls that the caller fills in.
                return arrayOfNulls(size)
            }
        }
    }

    interface CustomNoteColorLayoutListener {
        fun onNoteColorSelected(noteColorData: NoteColorData)
    }

}
