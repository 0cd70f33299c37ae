/*
 * Gson fills these four exposed strings from a response body; any key missing from the JSON leaves
 * its field null.
 */
package com.melvivik.writer.lib.projects.model.project

import com.google.gson.annotations.Expose

class UserEmailResponse {
    @Expose
    var status: String? = null
    @Expose
    var email: String? = null
    @Expose
    var message: String? = null
    @Expose
    var error: String? = null

}
