/*
 * Top-level reply holding a status string and its WebsiteData payload.
 */
package com.melvivik.writer.lib.citation.model.response.website

import com.google.gson.annotations.Expose

class WebsiteResponse {
    @Expose
    var data: WebsiteData? = null
    @Expose
    var status: String? = null
}
