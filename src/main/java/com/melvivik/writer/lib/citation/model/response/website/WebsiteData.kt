/*
 * Same shape as Data: a WebData payload plus its Display, nested inside WebsiteResponse.
 */
package com.melvivik.writer.lib.citation.model.response.website

import com.google.gson.annotations.Expose
import com.melvivik.writer.lib.citation.model.response.Display

class WebsiteData {
    @Expose
    var data: WebData? = null
    @Expose
    var display: Display? = null
}
