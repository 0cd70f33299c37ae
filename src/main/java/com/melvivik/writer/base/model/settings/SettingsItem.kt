/*
 * Lists six fixed settings entries as enum constants, compared by identity.
 */
package com.melvivik.writer.base.model.settings

enum class SettingsItem {
    TOS, PRIVACY_POLICY, HELP, CONTACT_US, SIGN_OUT, FEEDBACK
}
