/*
 * Shared helpers for the project module that turn raw JSON response strings into project,
 * checklist and citation models, format and parse dates, and build, broadcast and log error
 * events. Each parser builds its own Gson instance per call and catches every exception with a
 * debug log, returning an empty list, a default object or null instead of throwing. postError ties
 * the error helpers together: createErrorEvent fills in the text from the category and code, the
 * event is posted on BusManager, and logErrorEvent then records it with PWLoggerManager. The
 * citation parsers register the two nested deserializers for contributor lists and publication
 * types.
 */
package com.melvivik.writer.lib.projects.citationmap

import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.core.tool.logger.PWLogger
import com.melvivik.writer.lib.core.tool.logger.PWLoggerManager
import com.melvivik.writer.lib.core.util.bl.BlCommon
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory
import com.melvivik.writer.lib.projects.model.citation.PWCitationBase
import com.melvivik.writer.lib.projects.model.citation.PWContributor
import com.melvivik.writer.lib.projects.model.citation.PWPubType
import com.melvivik.writer.lib.projects.model.citation.response.CitationDetails
import com.melvivik.writer.lib.projects.model.project.PWProjectDetails
import com.melvivik.writer.lib.projects.model.project.PWProjectSummary
import java.io.UnsupportedEncodingException
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ProjectCommon {

    /**
     * Log tag taken from the object's simple class name and used by the debug logs of the parsers
     * below.
     */
    private val TAG = ProjectCommon::class.java.simpleName

    /**
     * Starts from generic text, replaces it with request-failure text when errorCategory is -2,
     * then lets a matched errorCode overwrite both. For example, category -2 with code 404 ends as
     * "Project Not Found." because the when runs last, while an unlisted code keeps whatever the
     * category step left.
     */
    fun createErrorEvent(errorType: Int,
                         errorCategory: Int,
                         errorCode: Int): PWErrorEvent {

        var errorMessage = "An Error Occurred."
        var errorDetail = "An Error Occurred. Please try again later."

        if (errorCategory == -2) {
            errorMessage = "Request Failure."
            errorDetail = "An invalid request. Please update your request and try again."
        }

        when (errorCode) {
            401 -> {
                errorMessage = "Unauthorized"
                errorDetail = "Unauthorized. Please login and try again."
            }
            404 -> {
                errorMessage = "Project Not Found."
                errorDetail = "The requested resource is not available."
            }

            -38 -> {
                errorMessage = "Error on permission required"
                errorDetail = "Application must need run time permission please check"
            }

            -983 -> {
                errorMessage = "Email Already available."
                errorDetail = "The Email already available. Unable to add the email address."
            }

            409 -> {
                errorMessage = "Conflict!!"
                errorDetail = "The request could not be completed due to a conflict with the current state of the resource."
            }
        }

        return PWErrorEvent(errorType, errorCategory, errorCode, errorMessage, errorDetail)
    }

    /**
     * Takes the wall-clock time in milliseconds as its decimal string and hands it to
     * BlCommon.encodeToBase64, passing its UnsupportedEncodingException on to the caller.
     */
    @Throws(UnsupportedEncodingException::class)
    fun encodeCurrentTimestamp(): String {
        val currentTimestampMS = System.currentTimeMillis()
        val currentTimestampMSString = currentTimestampMS.toString()
        return BlCommon.encodeToBase64(currentTimestampMSString)
    }

    /**
     * A new SimpleDateFormat is made per call because that class holds mutable state and is not
     * thread-safe; the device's default locale decides month and day names.
     */
    fun formatDate(date: Date,
                   dateFormat: String): String {

        val sdf = SimpleDateFormat(dateFormat, Locale.getDefault())
        return sdf.format(date)
    }

    /**
     * Falls back to the current time when date is null or does not match the pattern, so a failed
     * parse returns the same kind of value as a real timestamp of now.
     */
    fun parseDate(date: String?, dateFormat: String): Date {

        val format = SimpleDateFormat(dateFormat, Locale.getDefault())
        var parseDate = Date()

        if (date != null) {
            try {
                parseDate = format.parse(date)
            } catch (e: ParseException) {
                Log.d(TAG,"[ProjectCommon:parseDate:ParseException]" + e.message)
            } catch (e: Exception) {
                Log.d(TAG,"[ProjectCommon:parseDate:Exception]" + e.message)
            }
        }

        return parseDate
    }

    /**
     * Null or malformed input ends in the catch, since a null result from Gson fails the cast to
     * MutableList, so the caller gets an empty list rather than null.
     */
    fun parseChecklistCategories(checklistCategoryResponse: String?): List<PWChecklistCategory> {

        var checklistCategories: MutableList<PWChecklistCategory> = ArrayList()

        try {
            // Lenient mode lets Gson accept JSON that breaks strict syntax rules, such as unquoted
            // names.
            val gson = GsonBuilder().setLenient().serializeNulls().create()
            checklistCategories = gson.fromJson(checklistCategoryResponse, object : TypeToken<List<PWChecklistCategory>>() {}.type) as MutableList<PWChecklistCategory>
        } catch (e: Exception) {
            Log.d(TAG,"[ProjectCommon:getChecklistCategories:Exception]" + e.message)
        }

        return checklistCategories
    }

    /**
     * Level is ERROR only for category -2 and INFO otherwise; the message depends on the code and,
     * for 409, also on the type, so a 409 whose type is neither -15 nor -16 keeps the generic
     * message.
     */
    fun logErrorEvent(errorEvent: PWErrorEvent) {

        var loggerLevel = PWLogger.Level.INFO
        var logMessage = "Generic Error Occurred"

        if (errorEvent.errorCategory == -2) {
            loggerLevel = PWLogger.Level.ERROR
        }

        if (errorEvent.errorCode == 401) {
            logMessage = "Unauthorized"
        } else if (errorEvent.errorCode == 409) {
            if (errorEvent.errorType == -15) {
                logMessage = "Update Project Conflict"
            } else if (errorEvent.errorType == -16) {
                logMessage = "Delete Project Conflict"
            }
        } else if (errorEvent.errorCode == 404) {
            logMessage = "Project Not Found"
        }

        PWLoggerManager.log(loggerLevel, PWLogger.Module.PROJECT, logMessage)
    }

    /**
     * Registers only the contributor-list adapter, unlike parseCitations, and returns an empty
     * PWCitationBase when parsing or mapping throws.
     */
    fun parseCitationBase(citationBaseResponse: String?): PWCitationBase {

        var citationBase = PWCitationBase()

        try {
            val gson = GsonBuilder().registerTypeAdapter(object : TypeToken<List<PWContributor>>() {}.type, ContributorListDeserializer()).create()
            val citationDetails = gson.fromJson(citationBaseResponse, CitationDetails::class.java)
            citationBase = CitationMapper.toCitationBase(citationDetails)
        } catch (e: Exception) {
            Log.d(TAG,e.message.toString())
        }

        return citationBase
    }

    /**
     * Subscribers on the bus receive the event before the log entry is written.
     */
    fun postError(errorType: Int,
                  errorCategory: Int,
                  errorCode: Int) {
        val errorEvent = createErrorEvent(errorType, errorCategory, errorCode)
        BusManager.post(errorEvent)
        logErrorEvent(errorEvent)
    }

    /**
     * All-or-nothing: if any element fails to map, or null input leaves the loop with a null list,
     * the partly filled list is replaced by an empty one.
     */
    fun parseCitations(citationsApiResponse: String?): MutableList<PWCitationBase> {

        var citationBaseList: MutableList<PWCitationBase> = ArrayList()

        try {

            val gsonBuilder = GsonBuilder()
            gsonBuilder.registerTypeAdapter(object : TypeToken<List<PWContributor>>() {}.type, ContributorListDeserializer())
            // With this adapter, a bad publication type falls back to a default value instead of
            // failing the whole list.
            gsonBuilder.registerTypeAdapter(PWPubType::class.java, PubTypeDeserializer())
            val gson = gsonBuilder.create()
            val citationDetailsList = gson.fromJson<List<CitationDetails>>(citationsApiResponse, object : TypeToken<List<CitationDetails>>() {}.type)

            for (citationDetails in citationDetailsList) {
                val citation = CitationMapper.toCitationBase(citationDetails)
                citationBaseList.add(citation)
            }

        } catch (e: Exception) {
            Log.d(TAG,"[ProjectCommon:PWCitationBase:Exception]" + e.message)
            citationBaseList = ArrayList()
        }

        return citationBaseList
    }

    /**
     * Returns null for null input, because Gson yields null for it, and also when parsing throws;
     * callers get no way to tell the two apart.
     */
    fun parseProjectDetails(getProjectDetailsResponse: String?): PWProjectDetails? {

        var projectDetails: PWProjectDetails? = null

        try {
            val gson = GsonBuilder().setLenient().serializeNulls().create()
            projectDetails = gson.fromJson(getProjectDetailsResponse, PWProjectDetails::class.java)
        } catch (e: Exception) {
            Log.d(TAG,"[ProjectCommon:getProjectDetailResponse:Exception]" + e.message)
        }

        return projectDetails
    }

    /**
     * Same contract as parseProjectDetails: null on null input or on any parse failure, while an
     * empty JSON array still gives an empty list.
     */
    fun parseProjectSummaries(getProjectsResponse: String?): List<PWProjectSummary>? {

        var projectSummaries: List<PWProjectSummary>? = null

        try {
            val gson = GsonBuilder().setLenient().serializeNulls().create()
            projectSummaries = gson.fromJson(getProjectsResponse, object : TypeToken<List<PWProjectSummary>>() {}.type)
        } catch (e: Exception) {
            Log.d(TAG,"[ProjectCommon:getProjectDetailResponse:Exception]" + e.message)
        }

        return projectSummaries
    }

    /**
     * Parses with a fresh Gson rather than the context, since the context would route PWPubType
     * back into this same adapter. On failure it returns a default PWPubType, so one bad value
     * does not abort the enclosing parse.
     */
    private class PubTypeDeserializer : JsonDeserializer<PWPubType> {

        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): PWPubType {

            var pubType = PWPubType()
            try {
                val gson = Gson()
                pubType = gson.fromJson(json, PWPubType::class.java)
            } catch (e: Exception) {
                Log.d(PubTypeDeserializer::class.java.simpleName, "Exception Occurred:" + e.message)
            }
            return pubType
        }
    }

    /**
     * Uses the same pattern for contributor lists: a plain Gson decodes the element without
     * re-entering this adapter, and any failure gives an empty list so the citation still parses.
     */
    internal class ContributorListDeserializer : JsonDeserializer<List<PWContributor>> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): List<PWContributor> {
            var contributors: MutableList<PWContributor> = ArrayList()
            try {
                val typeList = object : TypeToken<List<PWContributor>>() {}.type
                val gson = Gson()
                contributors = gson.fromJson<List<PWContributor>>(json, typeList) as MutableList<PWContributor>
            } catch (e: Exception) {
                Log.d(ContributorListDeserializer::class.java.simpleName, "Exception Occurred:" + e.message)
            }
            return contributors
        }
    }
}
