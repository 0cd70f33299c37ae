package com.melvivik.writer.lib.citation.model.response.website

import com.google.gson.annotations.Expose

/**
 * The website a generate request names.
 */
class Website {
    @Expose
    var title : String? = null
}
