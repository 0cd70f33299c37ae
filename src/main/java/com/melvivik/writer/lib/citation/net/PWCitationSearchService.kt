/*
 * Thin facade over the ApiCitationSearchController singleton. init stores the environment and the
 * authorization callback, and each search forwards its term and an optional callback. Every search
 * comes in two overloads; the one without a callback passes the controller's default null. In that
 * case, errors reported before a request is sent are posted on BusManager instead of going to a
 * listener. init writes the same ApiEndpoints.environment as PWCitationGenerationService.init.
 */
package com.melvivik.writer.lib.citation.net

import com.melvivik.writer.lib.citation.model.ebsco.PWEBSCOSearchRequest
import com.melvivik.writer.lib.citation.tool.callback.PWCitationCallback
import com.melvivik.writer.lib.citation.tool.callback.PWEBSCOSearchCallback
import com.melvivik.writer.lib.core.model.PWEnvironment
import com.melvivik.writer.lib.core.net.ApiEndpoints
import com.melvivik.writer.lib.core.tool.callback.PWAuthorizationCallBack

object PWCitationSearchService {

    /**
     * The environment is set first, because if this getInstance call creates the controller, its
     * constructor builds the Retrofit client from getBaseUrl, which reads ApiEndpoints.
     */
    fun init(environment: PWEnvironment, authorizationCallBack: PWAuthorizationCallBack) {

        ApiEndpoints.environment = environment

        val citationController = ApiCitationSearchController.getInstance()
        citationController.setAuthorizationCallback(authorizationCallBack)
    }

    /**
     * In the overloads without a callback, the controller receives null, so unauthorized searches
     * or searches that fail before sending show up only as BusManager events.
     */
    fun searchBooks(searchTerms: String) {
        ApiCitationSearchController.getInstance().searchBooks(searchTerms)
    }

    fun searchBooks(searchTerms: String, callback: PWCitationCallback) {
        ApiCitationSearchController.getInstance().searchBooks(searchTerms, callback)
    }

    fun searchChapters(searchTerm: String) {
        ApiCitationSearchController.getInstance().searchChapters(searchTerm)
    }

    fun searchChapters(searchTerm: String, callback: PWCitationCallback) {
        ApiCitationSearchController.getInstance().searchChapters(searchTerm, callback)
    }

    /**
     * The EBSCO pair takes its own request model and a PWEBSCOSearchCallback instead of a term and
     * a PWCitationCallback, and its errors carry category -27.
     */
    fun searchEBSCO(searchEBSCORequest: PWEBSCOSearchRequest) {
        ApiCitationSearchController.getInstance().searchEBSCO(searchEBSCORequest)
    }

    fun searchEBSCO(searchEBSCORequest: PWEBSCOSearchRequest, callBack: PWEBSCOSearchCallback) {
        ApiCitationSearchController.getInstance().searchEBSCO(searchEBSCORequest, callBack)
    }

    /**
     * The controller's searchISBN sends the same "book" style as searchBooks, so both reach the
     * same endpoint with the term unchanged.
     */
    fun searchISBN(searchTerms: String) {
        ApiCitationSearchController.getInstance().searchISBN(searchTerms)
    }

    fun searchISBN(searchTerms: String, callback: PWCitationCallback) {
        ApiCitationSearchController.getInstance().searchISBN(searchTerms, callback)
    }

    fun searchJournals(searchTerms: String) {
        ApiCitationSearchController.getInstance().searchJournals(searchTerms)
    }

    fun searchJournals(searchTerms: String, callback: PWCitationCallback) {
        ApiCitationSearchController.getInstance().searchJournals(searchTerms, callback)
    }

    fun searchMusicalRecordings(searchTerms: String) {
        ApiCitationSearchController.getInstance().searchMusicalRecordings(searchTerms)
    }

    fun searchMusicalRecordings(searchTerms: String, callback: PWCitationCallback) {
        ApiCitationSearchController.getInstance().searchMusicalRecordings(searchTerms, callback)
    }

    fun searchWebsites(searchTerms: String) {
        ApiCitationSearchController.getInstance().searchWebsites(searchTerms)
    }

    fun searchWebsites(searchTerms: String, callback: PWCitationCallback) {
        ApiCitationSearchController.getInstance().searchWebsites(searchTerms, callback)
    }
}
