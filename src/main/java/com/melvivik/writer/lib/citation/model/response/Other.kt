/*
 * Holds extra result metadata: a data source read from "datasource" and an oclc string, both null
 * when absent.
 */
package com.melvivik.writer.lib.citation.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Other {

    @Expose
    @SerializedName("datasource")
    var dataSource: String? = null

    @Expose
    var oclc: String? = null
}
