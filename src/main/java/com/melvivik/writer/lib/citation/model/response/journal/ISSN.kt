/*
 * Gson model of electronic and print ISSN strings, each optional.
 */
package com.melvivik.writer.lib.citation.model.response.journal

import com.google.gson.annotations.Expose

class ISSN {
    @Expose
    var electronic : String? = null

    @Expose
    var print : String? = null
}
