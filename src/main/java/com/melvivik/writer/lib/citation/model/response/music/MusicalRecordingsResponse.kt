/*
 * Wraps the list read from the JSON key results. It stays null when that key is missing.
 */
package com.melvivik.writer.lib.citation.model.response.music

import com.google.gson.annotations.Expose
import com.melvivik.writer.lib.citation.model.response.Result

class MusicalRecordingsResponse {
    @Expose
    var results: List<Result>? = null
}
