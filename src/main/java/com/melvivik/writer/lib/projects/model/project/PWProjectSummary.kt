/*
 * Adds nothing to PWProjectDetails; it takes the same project and checklists.
 */
package com.melvivik.writer.lib.projects.model.project

import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory

class PWProjectSummary(project : PWProject, checklists: List<PWChecklistCategory>) : PWProjectDetails(project, checklists) {

}
