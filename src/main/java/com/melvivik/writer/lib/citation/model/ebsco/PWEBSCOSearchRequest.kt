/*
 * Holds the parameters of an EBSCO search request, with each field sent under the wire name given
 * by its @SerializedName annotation when Gson serializes it. The Builder gathers the values, and
 * build() copies them into a new request. The constructor is private, so build() is the only place
 * a request is made. A category of NONE becomes null in the request, for the primary category in
 * the constructor and for the secondary one in build(). The record count depends on call order:
 * retrieveResponseInFull() caps the count set so far at 50, but a later setNumberOfRecords() is
 * not capped.
 */
package com.melvivik.writer.lib.citation.model.ebsco

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PWEBSCOSearchRequest {
    @Expose
    @SerializedName("search1")
    private var mSearchTerm = ""

    @Expose
    @SerializedName("category1")
    private var mSearchCategory: PWSearchCategory? = null

    @Expose
    @SerializedName("operator")
    private var mSearchOperator: PWSearchOperator? = null

    @Expose
    @SerializedName("search2")
    private var mSecondarySearchTerm: String? = null

    @Expose
    @SerializedName("category2")
    private var mSecondarySearchCategory: PWSearchCategory? = null

    /**
     * Null means the full-text filter was never set on the Builder.
     */
    @Expose
    @SerializedName("fulltext")
    private var mFullTextAvailable: Boolean? = null

    /**
     * build() always overwrites this and the record count below, so these starting values never
     * reach a built request.
     */
    @Expose
    @SerializedName("startrec")
    private var mStartRecord = 1

    @Expose
    @SerializedName("numrec")
    private var mNumberOfRecords = 100

    @Expose
    @SerializedName("sort")
    private var mSortBy = PWSearchSortBy.RELEVANCE

    @Expose
    @SerializedName("format")
    private var mResponseFormat: String? = null

    /**
     * NONE is stored as null, so an unset primary category has no value in the request.
     */
    private constructor(searchTerm: String, searchCategory: PWSearchCategory) {
        mSearchTerm = searchTerm
        mSearchCategory = if (searchCategory === PWSearchCategory.NONE) null else searchCategory
    }

    class Builder {
        companion object {
            private const val DEFAULT_NUMBER_OF_RECORDS_FOR_FULL_RESPONSE_FORMAT = 50
            private const val DEFAULT_NUMBER_OF_RECORDS_FOR_BRIEF_RESPONSE_FORMAT = 100
            private const val RESPONSE_FORMAT_FULL = "full"
            private const val RESPONSE_FORMAT_BRIEF = "brief"
        }
        private var mSearchTerm = ""
        /**
         * The Builder keeps NONE instead of null here, and the request's constructor turns it into
         * null.
         */
        private var mSearchCategory: PWSearchCategory = PWSearchCategory.NONE
        private var mSearchOperator: PWSearchOperator? = null
        private var mSecondarySearchTerm: String? = null
        private var mSecondarySearchCategory: PWSearchCategory = PWSearchCategory.NONE
        private var mFullTextAvailable: Boolean? = null
        private var mStartRecord = 1
        private var mNumberOfRecords = 100
        private var mSortBy = PWSearchSortBy.RELEVANCE
        private var mResponseFormat: String? = null

        /**
         * This is private, so callers must go through the public constructor and give a search
         * term and a category.
         */
        private constructor() : super() {}

        constructor(searchTerm: String, searchCategory: PWSearchCategory) {
            mSearchTerm = searchTerm
            mSearchCategory = searchCategory
        }

        /**
         * For example, the default of 100 records drops to 50 here, and an earlier
         * setNumberOfRecords(20) stays at 20. The cap applies only to the count at the time of
         * this call, so setNumberOfRecords(200) afterwards gives 200.
         */
        fun retrieveResponseInFull(): Builder {
            mResponseFormat = RESPONSE_FORMAT_FULL

            // "Full" response format is capped at 50 items
            if (mNumberOfRecords > DEFAULT_NUMBER_OF_RECORDS_FOR_FULL_RESPONSE_FORMAT) {
                mNumberOfRecords = DEFAULT_NUMBER_OF_RECORDS_FOR_FULL_RESPONSE_FORMAT
            }

            return this
        }

        /**
         * This changes only the format. A count already capped to 50 by an earlier
         * retrieveResponseInFull() stays at 50.
         */
        fun retrieveResponseInBrief(): Builder {
            mResponseFormat = RESPONSE_FORMAT_BRIEF
            return this
        }

        fun setFullTextAvailable(fullTextAvailable: Boolean?): Builder {
            mFullTextAvailable = fullTextAvailable
            return this
        }

        /**
         * This clears any full-text setting made earlier. Calling setFullTextAvailable afterwards
         * sets it again. A secondary category of NONE becomes null in build().
         */
        fun setSecondarySearchTerm(searchOperator: PWSearchOperator, secondarySearchTerm: String, secondarySearchCategory: PWSearchCategory): Builder {
            mSearchOperator = searchOperator
            mSecondarySearchTerm = secondarySearchTerm
            mSecondarySearchCategory = secondarySearchCategory

            // Full-text option is disabled whenever a secondary search term is set
            mFullTextAvailable = false

            return this
        }

        /**
         * The value is passed on without any range check.
         */
        fun setStartRecord(startRecord: Int): Builder {
            mStartRecord = startRecord
            return this
        }

        /**
         * The value is not checked against any limit here. Only retrieveResponseInFull() caps it,
         * and only when called after this method.
         */
        fun setNumberOfRecords(numberOfRecords: Int): Builder {
            mNumberOfRecords = numberOfRecords
            return this
        }

        fun setSortBy(sortBy: PWSearchSortBy): Builder {
            mSortBy = sortBy
            return this
        }

        /**
         * Each call creates a new request from the Builder's current values, so the Builder can be
         * changed and built again.
         */
        fun build(): PWEBSCOSearchRequest {
            val request = PWEBSCOSearchRequest(mSearchTerm, mSearchCategory)

            request.mSearchOperator = mSearchOperator
            request.mSecondarySearchTerm = mSecondarySearchTerm
            // This mirrors the NONE-to-null rule that the constructor applies to the primary
            // category.
            request.mSecondarySearchCategory = if (mSecondarySearchCategory === PWSearchCategory.NONE) null else mSecondarySearchCategory
            request.mFullTextAvailable = mFullTextAvailable
            request.mStartRecord = mStartRecord
            request.mNumberOfRecords = mNumberOfRecords
            request.mSortBy = mSortBy
            request.mResponseFormat = mResponseFormat

            return request
        }
    }

}
