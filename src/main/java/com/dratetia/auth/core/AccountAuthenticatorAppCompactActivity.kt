package com.dratetia.auth.core

import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * AppCompat activity that reports its result to the [AccountAuthenticatorResponse]
 * it was started with, like the framework's [AccountAuthenticatorActivity].
 * */
open class AccountAuthenticatorAppCompactActivity : AppCompatActivity() {
    private var mAccountAuthenticatorResponse: AccountAuthenticatorResponse? = null
    private var mResultBundle: Bundle? = null
    private var mFromAccountScreen = false

    fun setAccountAuthenticatorResult(result: Bundle?) {
        mResultBundle = result
    }

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        // This is present only when AccountManager started the activity. onRequestContinued tells
        // the caller the request is still pending.
        mAccountAuthenticatorResponse = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE)
        if (mAccountAuthenticatorResponse != null) {
            mAccountAuthenticatorResponse!!.onRequestContinued()
        }
    }

    fun fromAccountActivity(fromAccountScreen: Boolean){
        mFromAccountScreen = fromAccountScreen
    }

    override fun finish() {
        // After fromAccountActivity(true), nothing is reported to the response.
        if (mAccountAuthenticatorResponse != null && !mFromAccountScreen) {
            /* when we didn't call [fromAccountActivity] which represents that
            * activity is opened normally */
            // send the result bundle back if set, otherwise send an error.
            if (mResultBundle != null) {
                mAccountAuthenticatorResponse!!.onResult(mResultBundle)
            } else {
                mAccountAuthenticatorResponse!!.onError(
                    AccountManager.ERROR_CODE_CANCELED,
                    "canceled"
                )
            }
            // Cleared so that a second finish() cannot report twice.
            mAccountAuthenticatorResponse = null
        }
        super.finish()
    }
}
