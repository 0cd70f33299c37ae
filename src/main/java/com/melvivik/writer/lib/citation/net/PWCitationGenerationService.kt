/*
 * Exposes citation generation as plain calls, each forwarding the style, the filled-in source
 * model and the caller's callback to the ApiCitationGenerateController singleton. init sets the
 * shared ApiEndpoints.environment and registers the authorization callback on that singleton.
 * PWCitationSearchService.init writes the same environment property, so the value from whichever
 * init ran last is the one that stays set.
 */
package com.melvivik.writer.lib.citation.net

import com.melvivik.writer.lib.citation.model.PWCitationBook
import com.melvivik.writer.lib.citation.model.PWCitationChapter
import com.melvivik.writer.lib.citation.model.PWCitationJournal
import com.melvivik.writer.lib.citation.model.PWCitationMusicalRecording
import com.melvivik.writer.lib.citation.model.PWCitationWebsite
import com.melvivik.writer.lib.citation.tool.callback.PWGenerateCitationCallback
import com.melvivik.writer.lib.core.model.PWEnvironment
import com.melvivik.writer.lib.core.net.ApiEndpoints
import com.melvivik.writer.lib.core.tool.callback.PWAuthorizationCallBack

object PWCitationGenerationService {

    /**
     * Every generate method requires a non-null callback; unlike the search service, there is no
     * overload that omits it.
     */
    fun generateCitationBook(style: String, citationBook: PWCitationBook, callback: PWGenerateCitationCallback) {
        ApiCitationGenerateController.getInstance().generateCitationBook(style, citationBook, callback)
    }

    fun generateCitationChapter(style: String, citationChapter: PWCitationChapter, callback: PWGenerateCitationCallback) {
        ApiCitationGenerateController.getInstance().generateCitationChapter(style, citationChapter, callback)
    }

    fun generateCitationJournal(style: String, citationJournal: PWCitationJournal, callback: PWGenerateCitationCallback) {
        ApiCitationGenerateController.getInstance().generateCitationJournal(style, citationJournal, callback)
    }

    fun generateCitationMusicalRecording(style: String, citationMusicalRecording: PWCitationMusicalRecording, callback: PWGenerateCitationCallback) {
        ApiCitationGenerateController.getInstance().generateCitationMusicalRecording(style, citationMusicalRecording, callback)
    }

    fun generateCitationWebsite(style: String, citationWebsite: PWCitationWebsite, callback: PWGenerateCitationCallback) {
        ApiCitationGenerateController.getInstance().generateCitationWebsite(style, citationWebsite, callback)
    }

    /**
     * The environment is assigned before getInstance, so if init is the first use, the controller
     * is created after the environment is already in place.
     */
    fun init(environment: PWEnvironment, authorizationCallBack: PWAuthorizationCallBack) {

        ApiEndpoints.environment = environment

        val citationGenerateController = ApiCitationGenerateController.getInstance()
        citationGenerateController.setAuthorizationCallback(authorizationCallBack)
    }

}
