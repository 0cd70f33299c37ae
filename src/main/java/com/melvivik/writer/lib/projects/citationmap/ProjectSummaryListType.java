/*
 * Subclassing Gson's TypeToken keeps List<? extends PWProjectSummary> at runtime so a JSON array
 * deserializes into that list.
 */
package com.melvivik.writer.lib.projects.citationmap;

import com.google.gson.reflect.TypeToken;
import com.melvivik.writer.lib.projects.model.project.PWProjectSummary;

import java.util.List;

public final class ProjectSummaryListType extends TypeToken<List<? extends PWProjectSummary>> {
    ProjectSummaryListType() {
    }
}
