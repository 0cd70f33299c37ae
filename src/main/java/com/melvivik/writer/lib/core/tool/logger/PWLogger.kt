/*
 * Defines the settings every logger exposes, an ordered scale of severity levels, and named
 * modules whose display text is their moduleName.
 */
package com.melvivik.writer.lib.core.tool.logger

interface PWLogger {
    var loggerLevel: Level
    var isLoggerEnabled: Boolean
    var isPrintEnabled: Boolean

    enum class Level private constructor(private val value: Int) {
        VERBOSE(2),
        DEBUG(3),
        INFO(4),
        WARN(5),
        ERROR(6),
        ASSERT(7);

        /**
         * Returns true when the given level is at least as severe as this one:
         * WARN(5).includes(ERROR(6)) is true, WARN.includes(DEBUG(3)) is false, and null always
         * gives false.
         */
        fun includes(level: Level?): Boolean {
            return level != null && intValue() <= level.intValue()
        }

        /**
         * method intValue
         *
         * Provides a raw integer value for the case to
         * facilitate inclusion comparisons
         */
        fun intValue(): Int {
            return value
        }
    }

    enum class Module(val moduleName: String) {
        AUTHENTICATION("PWAuthentication"),
        CITATION("PWCitation"),
        PROJECT("PWProjects"),
        WRITER_REVIEW("PWWriterReview"),
        NOTES("PWNotes"),
        WRITERS_GUIDE("PWWritersGuide"),
        SUBSCRIPTION("PWSubscription"),
        LOGGER("PWLogger"),
        OTHER("OTHER"),
        USER_PROFILE("User profile");

        /**
         * Returns the readable name, so USER_PROFILE prints as "User profile".
         */
        override fun toString(): String {
            return moduleName
        }
    }
}
