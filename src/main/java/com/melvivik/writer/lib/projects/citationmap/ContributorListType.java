/*
 * Subclassing Gson's TypeToken keeps List<? extends PWContributor> at runtime so JSON arrays
 * deserialize into that list.
 */
package com.melvivik.writer.lib.projects.citationmap;

import com.google.gson.reflect.TypeToken;
import com.melvivik.writer.lib.projects.model.citation.PWContributor;

import java.util.List;

public final class ContributorListType extends TypeToken<List<? extends PWContributor>> {
    ContributorListType() {
    }
}
