package com.melvivik.writer.lib.core.net

/**
 * An error of a backend call: its type (the service, e.g. -13 citation search), its category
 * (-1 server answer, -2 generic, -3 network), the HTTP or internal code, and the texts to show.
 */
data class PWErrorEvent(
    val errorType: Int,
    val errorCategory: Int,
    val errorCode: Int,
    val errorMessage: String?,
    val errorDescription: String?
)
