/*
 * Holds the result payloads for project operations as nested classes, with the outer class serving
 * only as a namespace, so callers refer to them as PWProjectResponse.CreateProjectResponse and so
 * on. Create, update, list, summary and detail results carry only model data. Delete, archive and
 * unarchive results extend PWProjectBaseResponse with a response code, and archive and unarchive
 * also keep a PWBaseResponse.
 */
package com.melvivik.writer.lib.projects.model.project.response

import com.melvivik.writer.lib.core.model.PWBaseResponse
import com.melvivik.writer.lib.projects.model.PWProjectBaseResponse
import com.melvivik.writer.lib.projects.model.project.PWProject
import com.melvivik.writer.lib.projects.model.project.PWProjectDetails
import com.melvivik.writer.lib.projects.model.project.PWProjectSummary

/**
 * projects response models
 */

class PWProjectResponse {


    class CreateProjectResponse(var project: PWProject)

    class UpdateProjectResponse(var project: PWProject)

    class DeleteProjectResponse(responseCode: Int) : PWProjectBaseResponse(responseCode)

    class ProjectsResponse (var projects: List<PWProject>)

    class ProjectsSummaryResponse (var projectsSummary: List<PWProjectSummary>)

    class ProjectDetailResponse (var projectDetails: PWProjectDetails)
    /**
     * archive project response models
     */
    class PWArchiveProjectResponse(var baseResponse: PWBaseResponse, responseCode: Int) : PWProjectBaseResponse(responseCode)
    /**
     * unarchive project response models
     */
    class PWUnarchiveProjectResponse(var baseResponse: PWBaseResponse, responseCode: Int) : PWProjectBaseResponse(responseCode)



}
