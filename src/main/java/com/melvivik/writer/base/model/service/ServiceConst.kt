/*
 * Holds shared constants for the service layer: string keys for actions and extras, plus two
 * Parcelable classes that each wrap one Int code. ServiceStatus carries a progress or outcome code
 * and ServiceMode carries a requested operation code. Each writes its Int to a Parcel and reads it
 * back in its Parcel constructor, so a code can pass through a Bundle or Intent extra and arrive
 * as the same Int. Neither class checks its Int against the listed constants, so any value
 * round-trips unchanged.
 */
package com.melvivik.writer.base.model.service

import android.os.Parcel
import android.os.Parcelable

object ServiceConst {

    /**
     * Action strings are full dotted names in one namespace, so each is distinct and a plain
     * string equality check tells them apart.
     */
    const val ACTION_BROADCAST_RECEIVER_PROJECTS = "com.melvivik.writer.projects.broadcast"

    const val ACTION_BROADCAST_RECEIVER_ADD_NOTE = "com.melvivik.writer.notebook.add"

    const val ACTION_BROADCAST_RECEIVER_UPDATE_NOTE = "com.melvivik.writer.notebook.update"

    const val ACTION_BROADCAST_RECEIVER_AUTH_VALIDATE = "com.melvivik.writer.authentication.validate"

    const val ACTION_BROADCAST_RECEIVER_UNKNOWN = "com.melvivik.writer.unknown"

    /**
     * Extra keys are plain strings, so a sender and a receiver must use the same constant for a
     * value to be found under it.
     */
    const val EXTRA_SERVICE_STATUS = "extra_service_status"

    const val EXTRA_BUNDLE_KEY_PROJECT = "extra_bundle_key_project"

    const val EXTRA_SERVICE_BUNDLE = "extra_service_bundle"

    /**
     * Wraps one status code so it can be parceled; this is not a data class, so equality is by
     * reference and callers must compare status values, not instances.
     */
    class ServiceStatus(val status: Int) : Parcelable {

        companion object {
            /**
             * Status codes step by one from 0x846 to 0x86E, and no listed status equals any listed
             * mode code.
             */
            const val SERVICE_STATUS_IDLE = 0x846

            const val SERVICE_STATUS_NO_NETWORK = 0x847

            const val SERVICE_STATUS_ERROR_GENERIC = 0x848

            const val SERVICE_STATUS_ERROR_UNKNOWN = 0x849

            const val SERVICE_STATUS_ERROR_UNAUTHORIZED = 0x84A

            const val SERVICE_STATUS_ERROR_CONFLICT = 0x84B

            const val SERVICE_STATUS_NB_ADD_NOTE_STARTED = 0x84C

            const val SERVICE_STATUS_NB_ADD_NOTE_SUCCESS = 0x84D

            const val SERVICE_STATUS_NB_UPLOAD_ATTACHMENT_STARTED = 0x84E

            const val SERVICE_STATUS_NB_UPDATE_NOTE_STARTED = 0x84F

            const val SERVICE_STATUS_NB_UPDATE_NOTE_SUCCESS = 0x850

            const val SERVICE_STATUS_NB_DELETE_NOTE_STARTED = 0x851

            const val SERVICE_STATUS_NB_DELETE_NOTE_SUCCESS = 0x852

            const val SERVICE_STATUS_NB_DELETE_NOTE_ASSET_STARTED = 0x853

            const val SERVICE_STATUS_NB_GET_NOTEBOOK_STARTED = 0x854

            const val SERVICE_STATUS_NB_GET_NOTEBOOK_SUCCESS = 0x855

            const val SERVICE_STATUS_AUTH_SERVICE_CONNECTED = 0x856

            const val SERVICE_STATUS_AUTH_SERVICE_DISCONNECTED = 0x857

            const val SERVICE_STATUS_AUTH_PROCEED_TO_LOGIN = 0x858

            const val SERVICE_STATUS_AUTH_APP_STATE_VALIDATING = 0x859

            const val SERVICE_STATUS_AUTH_APP_STATE_UPDATED = 0x85A

            const val SERVICE_STATUS_AUTH_APP_STATE_UPDATE_REQUIRED = 0x85B

            const val SERVICE_STATUS_AUTH_SUBSCRIPTION_STATUS_VALIDATING = 0x85C

            const val SERVICE_STATUS_AUTH_SUBSCRIPTION_STATUS_EXPIRED = 0x85D

            const val SERVICE_STATUS_AUTH_SUBSCRIPTION_STATUS_ACTIVE = 0x85E

            const val SERVICE_STATUS_PROJECT_SERVICE_CONNECTED = 0x85F

            const val SERVICE_STATUS_PROJECT_SERVICE_DISCONNECTED = 0x860

            const val SERVICE_STATUS_PROJECT_UPDATE_STARTED = 0x861

            const val SERVICE_STATUS_PROJECT_UPDATE_SUCCESS = 0x862

            const val SERVICE_STATUS_PROJECT_CREATE_STARTED = 0x863

            const val SERVICE_STATUS_PROJECT_CREATE_SUCCESS = 0x864

            const val SERVICE_STATUS_PROJECT_DELETE_STARTED = 0x865

            const val SERVICE_STATUS_PROJECT_DELETE_SUCCESS = 0x866

            const val SERVICE_STATUS_PROJECT_GET_LIST_STARTED = 0x867

            const val SERVICE_STATUS_PROJECT_GET_LIST_SUCCESS = 0x868

            const val SERVICE_STATUS_PROJECT_ARCHIVE_STARTED = 0x869

            const val SERVICE_STATUS_PROJECT_ARCHIVE_SUCCESS = 0x86A

            const val SERVICE_STATUS_PROJECT_UNARCHIVE_STARTED = 0x86B

            const val SERVICE_STATUS_PROJECT_UNARCHIVE_SUCCESS = 0x86C

            const val SERVICE_STATUS_PROJECT_GET_SUMMARY_SUCCESS = 0x86D

            const val SERVICE_STATUS_PROJECT_GET_SUMMARY_STARTED = 0x86E

            @JvmField
            val CREATOR: Parcelable.Creator<ServiceStatus> = object : Parcelable.Creator<ServiceStatus> {
                override fun createFromParcel(parcel: Parcel): ServiceStatus {
                    return ServiceStatus(parcel)
                }

                // Allocates an all-null array of the given size; its elements are filled in
                // separately.
                override fun newArray(size: Int): Array<ServiceStatus?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Reads exactly one Int, matching writeToParcel, so read and write order must stay in step
         * if fields are added.
         */
        constructor(parcel: Parcel) : this(parcel.readInt())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(status)
        }

        /**
         * Returns 0 because only an Int is written and no file descriptors are involved.
         */
        override fun describeContents(): Int {
            return 0
        }
    }

    /**
     * Same single-Int Parcelable pattern as ServiceStatus, for the operation being requested
     * rather than its result.
     */
    class ServiceMode(val mode: Int) : Parcelable {

        companion object {
            /**
             * Mode codes step by one from 0x474 to 0x47F, one per notebook, auth or project
             * operation.
             */
            const val SERVICE_MODE_NB_ADD_NOTE = 0x474

            const val SERVICE_MODE_NB_UPDATE_NOTE = 0x475

            const val SERVICE_MODE_NB_DELETE_NOTE = 0x476

            const val SERVICE_MODE_NB_GET_NOTEBOOK = 0x477

            const val SERVICE_MODE_AUTH_VALIDATE = 0x478

            const val SERVICE_MODE_PROJECT_GET_LIST = 0x479

            const val SERVICE_MODE_PROJECT_CREATE = 0x47A

            const val SERVICE_MODE_PROJECT_UPDATE = 0x47B

            const val SERVICE_MODE_PROJECT_DELETE = 0x47C

            const val SERVICE_MODE_PROJECT_ARCHIVE = 0x47D

            const val SERVICE_MODE_PROJECT_UNARCHIVE = 0x47E

            const val SERVICE_MODE_PROJECT_GET_SUMMARY = 0x47F

            @JvmField
            val CREATOR: Parcelable.Creator<ServiceMode> = object : Parcelable.Creator<ServiceMode> {
                override fun createFromParcel(parcel: Parcel): ServiceMode {
                    return ServiceMode(parcel)
                }

                override fun newArray(size: Int): Array<ServiceMode?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Reads the mode Int written by writeToParcel; the empty body adds nothing beyond that.
         */
        constructor(parcel: Parcel) : this(parcel.readInt()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(mode)
        }

        override fun describeContents(): Int {
            return 0
        }
    }
}
