/*
 * Holds a provider's name, link and logo strings, each null when absent.
 */
package com.melvivik.writer.lib.citation.model.response

import com.google.gson.annotations.Expose

class Provider{
    @Expose
    var link: String? = null
    @Expose
    var logo: String? = null
    @Expose
    var name: String? = null

}
