/*
 * Groups the response shapes for citation calls: a list of citations, one citation, and delete and
 * add-to-project results that pass their response code to PWProjectBaseResponse.
 */
package com.melvivik.writer.lib.projects.model.citation.response

import com.melvivik.writer.lib.projects.model.PWProjectBaseResponse
import com.melvivik.writer.lib.projects.model.citation.PWCitationBase

class PWCitationResponse {

    class CitationsResponse (
        public var citations: List<PWCitationBase>)

    class DeleteCitationsResponse(responseCode: Int) : PWProjectBaseResponse(responseCode)

    class AddToProjectResponse(responseCode: Int) : PWProjectBaseResponse(responseCode)

    class SingleCitationResponse(var citationBase: PWCitationBase)
}
