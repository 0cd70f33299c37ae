/*
 * Holds compile-time string constants in pairs, a short message and a longer description for each
 * failure case: one generic default pair and one pair for each callback type whose absence is
 * reported. In every pair the message is the first sentence of the description. Every callback
 * description then adds the same sentence about registering the callback. The object has no state
 * and no methods. Because const val values are inlined into the code that reads them, an edited
 * string takes effect only where that reading code is compiled again.
 */
package com.melvivik.writer.lib.core.util.bl

/**
 * When adding a case, declare both an EXCEPTION_DESCRIPTION_ and an EXCEPTION_MESSAGE_ constant
 * with the same suffix, so the two halves of a pair can be found by that one suffix.
 */
object CoreExceptions {
    /* TOP LEVEL Exception Description */
    const val EXCEPTION_DESCRIPTION_DEFAULT = "An Exception Occurred. Please try again later."

    /* TOP LEVEL Exception Message */
    const val EXCEPTION_MESSAGE_DEFAULT = "An Exception Occurred."

    /* Projects Callback - Create, Retrieve, Update, Delete */
    //Project Creation - Requires a PWCreateProjectCallback
    const val EXCEPTION_DESCRIPTION_PC_CALLBACK_NOT_FOUND = "PWCreateProjectCallback not found. Callback must be registered to receive the response."
    /**
     * The callback type appears here only as plain text, so renaming PWCreateProjectCallback in
     * code leaves this message and its description unchanged. Both strings must be edited by hand
     * to stay accurate.
     */
    const val EXCEPTION_MESSAGE_PC_CALLBACK_NOT_FOUND = "PWCreateProjectCallback not found."

    //Project Update - Requires a PWUpdateProjectCallback
    const val EXCEPTION_DESCRIPTION_PU_CALLBACK_NOT_FOUND = "PWUpdateProjectCallback not found. Callback must be registered to receive the response."
    /**
     * Keep this message equal to the first sentence of the description above it; changing one
     * without the other breaks the prefix pattern shared by every pair.
     */
    const val EXCEPTION_MESSAGE_PU_CALLBACK_NOT_FOUND = "PWUpdateProjectCallback not found."

    //Project Archive - Requires a PWArchiveProjectCallback
    const val EXCEPTION_DESCRIPTION_P_ARCHIVE_CALLBACK_NOT_FOUND = "PWArchiveProjectCallback not found. Callback must be registered to receive the response."
    /**
     * Archive and un-archive quote different callback types, so each keeps its own pair even
     * though the rest of the wording is the same.
     */
    const val EXCEPTION_MESSAGE_P_ARCHIVE_CALLBACK_NOT_FOUND = "PWArchiveProjectCallback not found."

    //Project Un-Archive - Requires a PWUnarchiveProjectCallback
    const val EXCEPTION_DESCRIPTION_P_UNARCHIVE_CALLBACK_NOT_FOUND = "PWUnarchiveProjectCallback not found. Callback must be registered to receive the response."
    /**
     * The name quoted here differs from the archive pair's only by the Un prefix, so a typo here
     * would easily go unnoticed.
     */
    const val EXCEPTION_MESSAGE_P_UNARCHIVE_CALLBACK_NOT_FOUND = "PWUnarchiveProjectCallback not found."

    //Projects Retrieval - Requires a PWProjectsCallback
    const val EXCEPTION_DESCRIPTION_PL_CALLBACK_NOT_FOUND = "PWProjectsCallback not found. Callback must be registered to receive the response."
    /**
     * The type quoted here covers retrieving the project list and is a different type from the
     * summary and details callbacks that follow.
     */
    const val EXCEPTION_MESSAGE_PL_CALLBACK_NOT_FOUND = "PWProjectsCallback not found."

    //Project Summary - Requires a PWProjectsSummaryCallback
    const val EXCEPTION_DESCRIPTION_PS_CALLBACK_NOT_FOUND = "PWProjectsSummaryCallback not found. Callback must be registered to receive the response."
    /**
     * The summary callback has its own pair, separate from the list callback above, so the two
     * failures can be told apart.
     */
    const val EXCEPTION_MESSAGE_PS_CALLBACK_NOT_FOUND = "PWProjectsSummaryCallback not found."

    //Project Details - Requires a PWProjectDetailsCallback
    const val EXCEPTION_DESCRIPTION_PDE_CALLBACK_NOT_FOUND = "PWProjectDetailsCallback not found. Callback must be registered to receive the response."
    /**
     * The suffix in this constant's name is a longer form than the one used by the delete pair
     * below, which keeps the two names distinct.
     */
    const val EXCEPTION_MESSAGE_PDE_CALLBACK_NOT_FOUND = "PWProjectDetailsCallback not found."

    //Project Delete - Requires PWDeleteProjectCallback
    const val EXCEPTION_DESCRIPTION_PD_CALLBACK_NOT_FOUND = "PWDeleteProjectCallback not found. Callback must be registered to receive the response."
    /**
     * This pair closes the project group; the citation group follows with the same two-constant
     * layout.
     */
    const val EXCEPTION_MESSAGE_PD_CALLBACK_NOT_FOUND = "PWDeleteProjectCallback not found."

    /* Citation Callback - Create, Retrieve, Update, Delete */
    //Citation Add - Requires PWAddCitationToProjectCallback
    const val EXCEPTION_DESCRIPTION_PAC_CALLBACK_NOT_FOUND = "PWAddCitationToProjectCallback not found. Callback must be registered to receive the response."
    /**
     * The quoted type covers adding a citation to a project. Its wording follows the same template
     * as the project pairs.
     */
    const val EXCEPTION_MESSAGE_PAC_CALLBACK_NOT_FOUND = "PWAddCitationToProjectCallback not found."

    //Citation Delete - Requires PWCitationListDeleteCallBack
    const val EXCEPTION_DESCRIPTION_PDC_CALLBACK_NOT_FOUND = "PWCitationListDeleteCallBack not found. Callback must be registered to receive the response."
    /**
     * The quoted name is spelled CallBack with a capital B. This text must match the type name
     * exactly for a reader to find that type.
     */
    const val EXCEPTION_MESSAGE_PDC_CALLBACK_NOT_FOUND = "PWCitationListDeleteCallBack not found."

    //List of Citations - Requires PWCitationListCallback
    const val EXCEPTION_DESCRIPTION_PCL_CALLBACK_NOT_FOUND = "PWCitationListCallback not found. Callback must be registered to receive the response."
    /**
     * The citation-list callback is quoted separately from the citation-list delete callback
     * above, even though both names begin the same way.
     */
    const val EXCEPTION_MESSAGE_PCL_CALLBACK_NOT_FOUND = "PWCitationListCallback not found."

    /* Checklist Callback - Create, Retrieve, Update, Delete */
    //Checklist Request - Requires PWRequestChecklistCallback
    const val EXCEPTION_DESCRIPTION_PRCL_CALLBACK_NOT_FOUND = "PWRequestChecklistCallback not found. Callback must be registered to receive the response."
    /**
     * This pair opens the checklist group; each later checklist pair names a narrower operation on
     * categories or their items.
     */
    const val EXCEPTION_MESSAGE_PRCL_CALLBACK_NOT_FOUND = "PWRequestChecklistCallback not found."

    //Checklist Category Update - Requires PWUpdateChecklistCategoryCallback
    const val EXCEPTION_DESCRIPTION_PUCLC_CALLBACK_NOT_FOUND = "PWUpdateChecklistCategoryCallback not found. Callback must be registered to receive the response."
    /**
     * This pair covers a category as a whole; the pairs after it cover single items within a
     * category.
     */
    const val EXCEPTION_MESSAGE_PUCLC_CALLBACK_NOT_FOUND = "PWUpdateChecklistCategoryCallback not found."

    //Checklist Category Item Add - Requires PWAddChecklistCategoryItemCallback
    const val EXCEPTION_DESCRIPTION_PACLI_CALLBACK_NOT_FOUND = "PWAddChecklistCategoryItemCallback not found. Callback must be registered to receive the response."
    /**
     * The pairs for adding, updating, changing visibility, completing and deleting items each
     * quote their own type, so each failure names the exact missing callback.
     */
    const val EXCEPTION_MESSAGE_PACLI_CALLBACK_NOT_FOUND = "PWAddChecklistCategoryItemCallback not found."

    //Checklist Category Item Update - Requires PWUpdateChecklistCategoryItemCallback
    const val EXCEPTION_DESCRIPTION_PUCLI_CALLBACK_NOT_FOUND = "PWUpdateChecklistCategoryItemCallback not found. Callback must be registered to receive the response."
    /**
     * The suffix in this name is a prefix of the two suffixes that follow, so complete the whole
     * name when searching for it.
     */
    const val EXCEPTION_MESSAGE_PUCLI_CALLBACK_NOT_FOUND = "PWUpdateChecklistCategoryItemCallback not found."

    //Checklist Category Item Update Visibility - Requires PWUpdateChecklistCategoryItemVisibilityCallback
    const val EXCEPTION_DESCRIPTION_PUCLIV_CALLBACK_NOT_FOUND = "PWUpdateChecklistCategoryItemVisibilityCallback not found. Callback must be registered to receive the response."
    /**
     * The visibility update quotes a type separate from the general item update above.
     */
    const val EXCEPTION_MESSAGE_PUCLIV_CALLBACK_NOT_FOUND = "PWUpdateChecklistCategoryItemVisibilityCallback not found."

    //Checklist Category Item Complete Update - Requires PWUpdateChecklistCategoryItemCompleteCallback
    const val EXCEPTION_DESCRIPTION_PUCLIC_CALLBACK_NOT_FOUND = "PWUpdateChecklistCategoryItemCompleteCallback not found. Callback must be registered to receive the response."
    /**
     * Completing an item likewise uses its own callback type, separate from the general item
     * update.
     */
    const val EXCEPTION_MESSAGE_PUCLIC_CALLBACK_NOT_FOUND = "PWUpdateChecklistCategoryItemCompleteCallback not found."

    //Checklist Category Item Delete - Requires PWDeleteChecklistCategoryItemCallback
    const val EXCEPTION_DESCRIPTION_PDCLI_CALLBACK_NOT_FOUND = "PWDeleteChecklistCategoryItemCallback not found. Callback must be registered to receive the response."
    /**
     * This is the item delete pair; reordering items follows as a separate case.
     */
    const val EXCEPTION_MESSAGE_PDCLI_CALLBACK_NOT_FOUND = "PWDeleteChecklistCategoryItemCallback not found."

    //Order Checklist Category Items - Requires PWOrderChecklistCategoryItemsCallback
    const val EXCEPTION_DESCRIPTION_POCL_CALLBACK_NOT_FOUND = "PWOrderChecklistCategoryItemsCallback not found. Callback must be registered to receive the response."
    /**
     * Reordering applies to the items of a category as a group, not to a single item, and it
     * closes the checklist group.
     */
    const val EXCEPTION_MESSAGE_POCL_CALLBACK_NOT_FOUND = "PWOrderChecklistCategoryItemsCallback not found."

    /* Notebook Callback - Create, Retrieve, Update, Delete */
    //Add Note - Requires PWAddNoteCallback
    const val EXCEPTION_DESCRIPTION_PAN_CALLBACK_NOT_FOUND = "PWAddNoteCallback not found. Callback must be registered to receive the response."
    /**
     * This pair opens the notebook group, which covers single notes and their assets.
     */
    const val EXCEPTION_MESSAGE_PAN_CALLBACK_NOT_FOUND = "PWAddNoteCallback not found."

    //Request Notebook - Requires PWRequestNotebookCallback
    const val EXCEPTION_DESCRIPTION_PNB_CALLBACK_NOT_FOUND = "PWRequestNotebookCallback not found. Callback must be registered to receive the response."
    /**
     * This pair covers requesting the whole notebook rather than a single note.
     */
    const val EXCEPTION_MESSAGE_PNB_CALLBACK_NOT_FOUND = "PWRequestNotebookCallback not found."

    //Update Note - Requires PWUpdateNoteCallback
    const val EXCEPTION_DESCRIPTION_PUN_CALLBACK_NOT_FOUND = "PWUpdateNoteCallback not found. Callback must be registered to receive the response."
    /**
     * Updating a note uses a type separate from uploading or deleting that note's assets.
     */
    const val EXCEPTION_MESSAGE_PUN_CALLBACK_NOT_FOUND = "PWUpdateNoteCallback not found."

    //Upload Note Asset - Requires PWUploadNoteAssetCallback
    const val EXCEPTION_DESCRIPTION_PNA_CALLBACK_NOT_FOUND = "PWUploadNoteAssetCallback not found. Callback must be registered to receive the response."
    /**
     * Asset upload and asset delete each quote their own type.
     */
    const val EXCEPTION_MESSAGE_PNA_CALLBACK_NOT_FOUND = "PWUploadNoteAssetCallback not found."

    //Delete Note Asset - Requires PWDeleteNoteAssetCallback
    const val EXCEPTION_DESCRIPTION_PDNA_CALLBACK_NOT_FOUND = "PWDeleteNoteAssetCallback not found. Callback must be registered to receive the response."
    /**
     * This pair is for deleting an asset, separate from deleting the note itself, which follows.
     */
    const val EXCEPTION_MESSAGE_PDNA_CALLBACK_NOT_FOUND = "PWDeleteNoteAssetCallback not found."

    //Delete Note - Requires PWDeleteNoteCallback
    const val EXCEPTION_DESCRIPTION_PDN_CALLBACK_NOT_FOUND = "PWDeleteNoteCallback not found. Callback must be registered to receive the response."
    /**
     * This pair closes the notebook group.
     */
    const val EXCEPTION_MESSAGE_PDN_CALLBACK_NOT_FOUND = "PWDeleteNoteCallback not found."

    /* User Callback - Create, Retrieve, Update, Delete */
    //Logout - Requires PWLogoutAccountCallback
    const val EXCEPTION_DESCRIPTION_LOGOUT_CALLBACK_NOT_FOUND = "PWLogoutAccountCallback not found. Callback must be registered to receive the response."
    /**
     * This pair opens the user group, which covers sessions, subscriptions, email and account
     * creation.
     */
    const val EXCEPTION_MESSAGE_LOGOUT_CALLBACK_NOT_FOUND = "PWLogoutAccountCallback not found."

    //Validate Subscription - Requires PWSubscriptionValidatedCallback
    const val EXCEPTION_DESCRIPTION_SUBSCRIPTION_VALIDATE_CALLBACK_NOT_FOUND = "PWSubscriptionValidatedCallback not found. Callback must be registered to receive the response."
    /**
     * This suffix is spelled out in full rather than abbreviated like most others, so search by
     * the whole word.
     */
    const val EXCEPTION_MESSAGE_SUBSCRIPTION_VALIDATE_CALLBACK_NOT_FOUND = "PWSubscriptionValidatedCallback not found."

    //User Email Request - Requires PWUserEmailRequestCallback
    const val EXCEPTION_DESCRIPTION_UER_CALLBACK_NOT_FOUND = "PWUserEmailRequestCallback not found. Callback must be registered to receive the response."
    /**
     * Requesting, adding and updating an email each quote their own type in three separate pairs.
     */
    const val EXCEPTION_MESSAGE_UER_CALLBACK_NOT_FOUND = "PWUserEmailRequestCallback not found."

    //User Email Add - Requires PWUserEmailAddCallback
    const val EXCEPTION_DESCRIPTION_UEA_CALLBACK_NOT_FOUND = "PWUserEmailAddCallback not found. Callback must be registered to receive the response."
    /**
     * The add pair sits between the request pair and the update pair.
     */
    const val EXCEPTION_MESSAGE_UEA_CALLBACK_NOT_FOUND = "PWUserEmailAddCallback not found."

    //User Email Update - Requires PWUserEmailUpdateCallback
    const val EXCEPTION_DESCRIPTION_UEU_CALLBACK_NOT_FOUND = "PWUserEmailUpdateCallback not found. Callback must be registered to receive the response."
    /**
     * This is the last of the three email pairs.
     */
    const val EXCEPTION_MESSAGE_UEU_CALLBACK_NOT_FOUND = "PWUserEmailUpdateCallback not found."

    //User Login - Requires PWLoginWithPassCodeCallback
    const val EXCEPTION_DESCRIPTION_LWP_CALLBACK_NOT_FOUND = "PWLoginWithPassCodeCallback not found. Callback must be registered to receive the response."
    /**
     * Login and account creation quote different types even though the two suffixes share a
     * letter.
     */
    const val EXCEPTION_MESSAGE_LWP_CALLBACK_NOT_FOUND = "PWLoginWithPassCodeCallback not found."

    //User Account Create - Requires PWCreateAccountCallback
    const val EXCEPTION_DESCRIPTION_LAC_CALLBACK_NOT_FOUND = "PWCreateAccountCallback not found. Callback must be registered to receive the response."
    /**
     * This is account creation, separate from the login pair above.
     */
    const val EXCEPTION_MESSAGE_LAC_CALLBACK_NOT_FOUND = "PWCreateAccountCallback not found."

    // Application Updated Message - Requires PWApplicationUpdatedCallback
    const val EXCEPTION_DESCRIPTION_APP_UPDATE_CALLBACK_NOT_FOUND = "PWApplicationUpdatedCallback not found. Callback must be registered to receive the response."
    /**
     * This last pair follows the same template but is not under any of the group headers above it.
     */
    const val EXCEPTION_MESSAGE_APP_UPDATE_CALLBACK_NOT_FOUND = "PWApplicationUpdatedCallback not found."
}
