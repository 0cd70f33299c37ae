/*
 * Pairs a WebData payload with its Display, under the keys data and display.
 */
package com.melvivik.writer.lib.citation.model.response.website

import com.google.gson.annotations.Expose
import com.melvivik.writer.lib.citation.model.response.Display

class Data {

    @Expose
    var data: WebData? = null
    @Expose
    var display: Display? = null
}
