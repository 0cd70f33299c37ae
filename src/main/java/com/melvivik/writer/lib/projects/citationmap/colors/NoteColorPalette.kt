/*
 * Maps note colour keys to hex codes and Android colour ints. The private constructor leaves one
 * shared instance. Any key missing from the map falls back to the Teal code.
 */
package com.melvivik.writer.lib.projects.citationmap.colors

import android.graphics.Color

/**
 * The colour codes of the note colours, by their keys (the CSS colour names).
 */
class NoteColorPalette private constructor() {

    companion object {
        private const val DEFAULT_KEY = "Teal"
        private val instance = NoteColorPalette()

        @JvmStatic
        fun getInstance(): NoteColorPalette = instance
    }

    private val colorCodes = mapOf(
        "SteelBlue" to "#4682B4", "DarkOrange" to "#FF8C00", "ForestGreen" to "#228B22",
        "GoldenRod" to "#DAA520", "RebeccaPurple" to "#663399", "Red" to "#FF0000",
        "Orange" to "#FFA500", "Green" to "#008000", "Teal" to "#008080", "Purple" to "#800080",
        "Pink" to "#FFC0CB", "Black" to "#000000", "Gray" to "#808080"
    )

    /**
     * The lookup is case-sensitive: "teal" and "Navy" both return #008080.
     */
    fun getColorCode(key: String): String = colorCodes[key] ?: colorCodes.getValue(DEFAULT_KEY)

    /**
     * For example, "SteelBlue" gives #4682B4, parsed as 0xFF4682B4 with full alpha.
     */
    fun getColorInt(key: String): Int = Color.parseColor(getColorCode(key))
}
