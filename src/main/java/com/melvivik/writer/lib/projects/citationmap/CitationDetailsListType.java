/*
 * Subclassing Gson's TypeToken keeps List<? extends CitationDetails> at runtime so a JSON array
 * deserializes into that list.
 */
package com.melvivik.writer.lib.projects.citationmap;

import com.google.gson.reflect.TypeToken;
import com.melvivik.writer.lib.projects.model.citation.response.CitationDetails;

import java.util.List;

public final class CitationDetailsListType extends TypeToken<List<? extends CitationDetails>> {
    CitationDetailsListType() {
    }
}
