/*
 * Groups the result holders for checklist operations as nested classes. Two of them wrap returned
 * data: a list of categories or one category item. The other seven extend PWProjectBaseResponse:
 * each passes its response code to that parent constructor and keeps the PWBaseResponse in a
 * mutable field. None of these classes carries Gson annotations.
 */
package com.melvivik.writer.lib.projects.model.checklist.response

import com.melvivik.writer.lib.core.model.PWBaseResponse
import com.melvivik.writer.lib.projects.model.PWProjectBaseResponse
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategoryItem

class PWChecklistResponse {
    /**
     * Stores the category list reference as given, without copying it.
     */
    class RequestChecklistResponse(var checklistCategories: List<PWChecklistCategory>)

    class AddChecklistCategoryItemResponse(var checklistCategoryItem: PWChecklistCategoryItem)

    class UpdateChecklistCategoryItemResponse : PWProjectBaseResponse {
        var baseResponse: PWBaseResponse

        /**
         * The response code goes to the PWProjectBaseResponse constructor before the base response
         * is stored. The six classes below follow the same pattern.
         */
        constructor(baseResponse: PWBaseResponse, responseCode: Int) : super(responseCode) {
            this.baseResponse = baseResponse
        }
    }

    class DeleteChecklistCategoryItemResponse : PWProjectBaseResponse {
        var baseResponse: PWBaseResponse

        constructor(baseResponse: PWBaseResponse, responseCode: Int) : super(responseCode) {
            this.baseResponse = baseResponse
        }
    }

    class UpdateChecklistCategoryItemVisibilityResponse : PWProjectBaseResponse {
        var baseResponse: PWBaseResponse

        constructor(baseResponse: PWBaseResponse, responseCode: Int) : super(responseCode) {
            this.baseResponse = baseResponse
        }
    }

    class UpdateChecklistCategoryItemCompleteResponse : PWProjectBaseResponse {
        var baseResponse: PWBaseResponse

        constructor(baseResponse: PWBaseResponse, responseCode: Int) : super(responseCode) {
            this.baseResponse = baseResponse
        }
    }

    /**
     * Has the same shape as its siblings and differs from them only by its class.
     */
    class OrderChecklistCategoryItemsResponse : PWProjectBaseResponse {
        var baseResponse: PWBaseResponse

        constructor(baseResponse: PWBaseResponse, responseCode: Int) : super(responseCode) {
            this.baseResponse = baseResponse
        }
    }

    class UpdateChecklistCategoryResponse : PWProjectBaseResponse {
        var baseResponse: PWBaseResponse

        constructor(baseResponse: PWBaseResponse, responseCode: Int) : super(responseCode) {
            this.baseResponse = baseResponse
        }
    }

    class UpdateChecklistCategoryNameResponse : PWProjectBaseResponse {
        var baseResponse: PWBaseResponse

        constructor(baseResponse: PWBaseResponse, responseCode: Int) : super(responseCode) {
            this.baseResponse = baseResponse
        }
    }
}
