package com.melvivik.writer.base.util.bl

import java.util.regex.Pattern

/**
 * Checks the form of an e-mail address (name@domain.tld). One shared instance is handed out by
 * getEmailValidator.
 */
class EmailValidator private constructor() {

    private val pattern: Pattern = Pattern.compile(EMAIL_PATTERN)

    /**
     * Returns true when the whole text is one address, e.g. "a.b@mail.example.com".
     */
    fun validate(email: String): Boolean {
        return pattern.matcher(email).matches()
    }

    companion object {

        private const val EMAIL_PATTERN = "^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-+]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$"

        private var sInstance: EmailValidator? = null

        fun getEmailValidator(): EmailValidator? {
            if (sInstance == null) {
                sInstance = EmailValidator()
            }
            return sInstance
        }
    }
}
