/*
 * Gson request body that sends a list id and a data string as listid and data.
 */
package com.melvivik.writer.lib.projects.model.citation.response

import com.google.gson.annotations.SerializedName

class CitationAddToProjectRequest(
    @field:SerializedName("listid")
    private val listId: String,

    @field:SerializedName("data")
    private val data: String)
