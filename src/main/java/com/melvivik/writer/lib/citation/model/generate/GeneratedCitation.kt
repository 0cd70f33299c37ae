/*
 * Receives the generated citation text. It stays null if the response has no "citation" key.
 */
package com.melvivik.writer.lib.citation.model.generate

import com.google.gson.annotations.Expose

class GeneratedCitation {
    @Expose
    var citation: String? = null
}
