/*
 * Gson model of a provider's name, link and logo, all nullable strings.
 */
package com.melvivik.writer.lib.citation.model.response.journal

import com.google.gson.annotations.Expose

class Provider {
    @Expose
    var link : String? = null

    @Expose
    var logo : String? = null

    @Expose
    var name : String? = null
}
