/*
 * Runs the sign-in flow in one container whose fragment is chosen by an integer screen state held
 * in LoginViewModel. onCreate seeds that state, setObservers swaps fragments as it changes, and
 * onBackPressed turns back presses into view model updates. When the view model posts a result
 * intent, the activity records it for the account caller, sets it as its result and broadcasts it
 * locally.
 */
package com.dratetia.auth

import android.accounts.AccountManager
import android.os.Bundle
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dratetia.auth.core.AccountAuthenticatorAppCompactActivity
import com.dratetia.auth.createaccount.view.AddMobileNoFragment
import com.dratetia.auth.createaccount.view.CreateAccountFragment
import com.dratetia.auth.login.view.EulaPolicyFragment
import com.dratetia.auth.login.view.LoginFragment
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.auth.network.Result
import com.dratetia.auth.signinhelp.view.PasswordResetFragment
import com.dratetia.auth.signinhelp.view.SignInHelpFragment
import com.dratetia.auth.signinhelp.view.UserAccountsFragment
import com.dratetia.auth.signinhelp.view.VerificationCodeFragment
import com.dratetia.etext.R

class AuthenticationActivity : AccountAuthenticatorAppCompactActivity() {

    private val viewModel: LoginViewModel by lazy {
        ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication)

        val policyAvailable = intent.getBooleanExtra("policy_available", false)
        // Only on a fresh start; after recreation the retained view model still holds the screen
        // state, and LiveData re-delivers it to the new observer.
        if(savedInstanceState == null) {
            if(policyAvailable){
                // EULA screen, once the policies that the authenticator's 403 answer names are fetched
                // as after a sign-in answered 403; the login screen shows until then or on failure.
                viewModel.setScreenState(1)
                // Both extras come from the authenticator's sign-in intent, where policy_available
                // is true only for a 403 refresh failure; e.g. a 403 with message m calls
                // handleLoggedInError(Failure(m, 403), accountName).
                viewModel.handleLoggedInError(Result.Failure(intent.getStringExtra("auth_api_error_message"), 403),
                    intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME))
            } else {
                // login screen
                viewModel.setScreenState(1)
            }
        }

        findViewById<ImageView>(R.id.closeIcon).setOnClickListener {
            viewModel.actionBarCloseEvents()
        }

        setObservers()
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.view_container)
        // On the login screen the default handling finishes the activity, which reports a cancel
        // error to the account caller unless a result was recorded.
        if(fragment is LoginFragment){
            super.onBackPressed()
        } else {
            // No fragment goes on a back stack, so back from other screens becomes view model
            // changes: message code 110 turns into 125, a EULA page whose web view cannot go back
            // posts 126, and other screens return to state 1.
            if(viewModel.messageCode().value == 110){
                viewModel.setMessageCode(125)
            } else {
                if (fragment is EulaPolicyFragment) {
                    if(!fragment.canWebViewGoBack()) {
                        viewModel.setMessageCode(126)
                    }
                } else {
                    viewModel.setScreenState(1)
                }
            }
        }
    }

    private fun setObservers() {
        viewModel.screenState.observe(this, Observer { state ->
            openFragments(state)
        })

        viewModel.resultIntent.observe(this, Observer {
            if (it != null) {
                // Recording the extras first lets finish() hand them to the authenticator response
                // instead of a cancel error.
                setAccountAuthenticatorResult(it.extras)
                setResult(RESULT_OK, it)
                var status = it.extras?.getString("auth_account_status_type") ?: ""
                // Only these two statuses close the screen; for any other status the activity
                // stays open, but the result is still recorded and broadcast.
                if (status == AuthenticationType.LOGIN_SUCCESS.name
                    || status == AuthenticationType.POLICY_ACCEPTED.name
                ) {
                    finish()
                }
                LocalBroadcastManager.getInstance(this).sendBroadcast(it)
            }
        })
    }

    private fun openFragments(state: Int) {
        when (state) {
            // States without a branch keep the current fragment; each matching state replaces the
            // container with a new fragment instance.
            1 -> supportFragmentManager.beginTransaction()
                .replace(R.id.view_container, LoginFragment()).commit()
            2 -> supportFragmentManager.beginTransaction()
                .replace(R.id.view_container, CreateAccountFragment()).commit()
            3 -> supportFragmentManager.beginTransaction()
                .replace(R.id.view_container, SignInHelpFragment()).commit()
            4 -> supportFragmentManager.beginTransaction()
                .replace(R.id.view_container, VerificationCodeFragment()).commit()
            5 -> supportFragmentManager.beginTransaction()
                .replace(R.id.view_container, PasswordResetFragment()).commit()
            10 -> supportFragmentManager.beginTransaction()
                .replace(R.id.view_container, UserAccountsFragment()).commit()
            11 -> supportFragmentManager.beginTransaction()
                .replace(R.id.view_container, AddMobileNoFragment()).commit()
            12 -> supportFragmentManager.beginTransaction()
                .replace(R.id.view_container, EulaPolicyFragment()).commit()
        }
    }
}
