/*
 * Holds one musical recording as Gson maps it from JSON. Every field is a nullable string that
 * stays null when its key is missing.
 */
package com.melvivik.writer.lib.citation.model.response.music

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MusicalRecording {

    @SerializedName("location")
    @Expose
    var location: String? = null
    @SerializedName("producer")
    @Expose
    var producer: String? = null
    /**
     * Read from the JSON key rectype. The Kotlin name differs from the key, so the annotation is
     * what links them.
     */
    @SerializedName("rectype")
    @Expose
    var recType: String? = null
    @SerializedName("title")
    @Expose
    var title: String? = null
    @SerializedName("type")
    @Expose
    var type: String? = null
    @SerializedName("yearproduced")
    @Expose
    var yearProduced: String? = null
}
