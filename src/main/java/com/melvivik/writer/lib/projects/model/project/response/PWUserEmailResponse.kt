package com.melvivik.writer.lib.projects.model.project.response

/**
 * Access a user by email
 */
class PWUserEmailResponse {


    /**
     * Holds only an availability flag for the email; no user data comes back.
     */
    class RequestUserEmailResponse(var isEmailAvailable: Boolean)
    /**
     * Create user-email relationships
     */
    class AddUserEmailResponse (var isEmailAdded: Boolean)
    /**
     * Updates an existing user-email relationship
     */
    class UpdateUserEmailResponse (var isEmailAdded: Boolean)
}
