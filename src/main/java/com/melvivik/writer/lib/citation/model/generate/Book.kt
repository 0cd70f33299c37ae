/*
 * Holds a single book name, marked @Expose for Gson serialization.
 */
package com.melvivik.writer.lib.citation.model.generate

import com.google.gson.annotations.Expose

class Book {
    @Expose
    var name: String =""
}
