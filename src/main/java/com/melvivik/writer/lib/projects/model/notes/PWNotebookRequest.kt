/*
 * Builds the JSON body of a notebook request from a token, a project id, a project name and a user
 * id. Gson serializes the body, and only the notebook id, which is derived from the project id,
 * can be read from outside.
 */
package com.melvivik.writer.lib.projects.model.notes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PWNotebookRequest constructor(piToken: String, projectId: String, projectName: String, smsUserId: String) {

    @Expose
    @SerializedName("notebook_id")
    val notebookId: String

    @Expose
    @SerializedName("oauth_consumer_key")
    private val oauthConsumerKey: String?

    @Expose
    @SerializedName("project_name")
    private val projectName: String

    @Expose
    @SerializedName("user_id")
    private val smsUserId: String

    @Expose
    @SerializedName("pi_token")
    private val piToken: String

    init {

        // Every request carries the same fixed consumer key, whatever the caller passes.
        this.oauthConsumerKey = "writer"
        // For example, project id 42 gives the notebook id notebook_42.
        this.notebookId = "notebook_$projectId"
        this.projectName = projectName
        this.smsUserId = smsUserId
        this.piToken = piToken
    }
}
