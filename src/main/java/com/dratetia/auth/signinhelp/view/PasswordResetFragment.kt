/*
 * Shows the new-password form for the account chosen earlier and checks the typed password against
 * three rules on each edit. It then hands both passwords to the LoginViewModel that the activity
 * shares with the other sign-in screens. onTextChanged sets three rule flags, and afterTextChanged
 * reads them to restyle the rule rows and enable the confirm field and button. Results return as
 * message codes, which end the progress view and show a toast, a success panel or a network
 * dialog.
 */
package com.dratetia.auth.signinhelp.view

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.dratetia.auth.dialogs.CustomPositiveBtnDialogFragment
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.auth.utils.CustomTextWatcher
import com.dratetia.auth.utils.gone
import com.dratetia.auth.utils.hide
import com.dratetia.auth.utils.hideKeyboard
import com.dratetia.auth.utils.setupToolbar
import com.dratetia.auth.utils.show
import com.dratetia.auth.utils.showDialog
import com.dratetia.etext.R

class PasswordResetFragment : Fragment() {
    /**
     * Assigned in onActivityCreated before any listener or the observer is attached, since each of
     * them reads it.
     */
    private lateinit var viewModel: LoginViewModel

    /**
     * These flags are written in onTextChanged and read in the afterTextChanged that follows; they
     * describe only the current text of the password field.
     */
    private var passwordLengthRule = false
    private var passwordUpperCharRule = false
    private var passwordNumberRule = false

    /**
     * Matches a digit anywhere in the text. alphaRegex needs at least one uppercase A to Z, so
     * "abc1defg" passes the digit and length rules but fails the uppercase rule.
     */
    private val numRegex = "\\d".toRegex()
    private val alphaRegex = ".*[A-Z].*".toRegex()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.auth_reset_password, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // This is the same instance the account list screen uses, which is how the accountInfo
        // chosen there reaches this screen.
        viewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        initializeView()
        setListeners()
        textChangeListener()
        setObserver()

    }

    private fun initializeView() {
        setupToolbar(getString(R.string.reset_password))
        val txtUsername: TextView = requireView().findViewById(R.id.txtUserName)
        txtUsername.text = viewModel.accountInfo.userName
        // All three rule icons start disabled, which matches an empty password that satisfies no
        // rule.
        requireView().findViewById<ImageView>(R.id.password_rule1_state).isEnabled = false
        requireView().findViewById<ImageView>(R.id.password_rule2_state).isEnabled = false
        requireView().findViewById<ImageView>(R.id.password_rule3_state).isEnabled = false

    }

    private fun setListeners() {
        requireView().findViewById<MaterialButton>(R.id.change_password)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    //show progress
                    requireView().findViewById<View>(R.id.resetPasswordProgress).show()
                    // The progress view shown above stays visible until the observer receives a
                    // message code.
                    hideKeyboard((activity as Activity))
                    // Both fields are sent exactly as typed; the rule and match checks act only
                    // through the enabled state of this button.
                    viewModel.createNewPassword(
                        newPassword = requireView().findViewById<TextInputEditText>(R.id.password_text).text.toString(),
                        confirmPassword = requireView().findViewById<TextInputEditText>(R.id.confirm_password_text).text.toString()
                    )
                }
            })
        requireView().findViewById<MaterialButton>(R.id.btnSignIn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // back to the sign-in screen
                    viewModel.setScreenState(1);
                }
            })
    }

    private fun textChangeListener() {

        requireView().findViewById<TextInputEditText>(R.id.password_text)
            .addTextChangedListener(object : CustomTextWatcher() {
                // This runs after onTextChanged for the same edit, so the flags already reflect
                // the new text.
                override fun afterTextChanged(s: Editable?) {

                    changePasswordRulesState(
                        requireView().findViewById(R.id.password_rule1_state),
                        requireView().findViewById(R.id.password_rule1),
                        passwordLengthRule
                    )
                    changePasswordRulesState(
                        requireView().findViewById(R.id.password_rule2_state),
                        requireView().findViewById(R.id.password_rule2),
                        passwordUpperCharRule
                    )
                    changePasswordRulesState(
                        requireView().findViewById(R.id.password_rule3_state),
                        requireView().findViewById(R.id.password_rule3),
                        passwordNumberRule
                    )

                    // The confirm field unlocks only when all three rules hold. For example,
                    // "Secret12" enables it, while "secret12" has no uppercase letter and leaves
                    // it disabled.
                    requireView().findViewById<TextInputEditText>(R.id.confirm_password_text).isEnabled =
                        passwordNumberRule && passwordUpperCharRule && passwordLengthRule

                    // An empty password always disables the button; otherwise the button needs all
                    // three rules and a confirm field equal to the password.
                    requireView().findViewById<MaterialButton>(R.id.change_password).isEnabled =
                        if (s.toString().isNotEmpty())
                            passwordNumberRule && passwordUpperCharRule && passwordLengthRule &&
                                requireView().findViewById<TextInputEditText>(R.id.confirm_password_text).text.toString() == s.toString()
                        else false

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The flags are recomputed from the whole text on every change, so deleting
                    // characters can turn a rule off again.
                    passwordNumberRule = s != null && s.contains(numRegex)
                    passwordUpperCharRule = s != null && alphaRegex.containsMatchIn(s)
                    // "Abcdefg1" has 8 characters and passes the length rule; "Abcdef1" has 7 and
                    // fails it.
                    passwordLengthRule = (s?.length ?: 0) >= 8
                    requireView().findViewById<TextInputLayout>(R.id.password_container)
                        .isPasswordVisibilityToggleEnabled = (s?.length ?: 0) > 0 || false
                }
            })
        requireView().findViewById<TextInputEditText>(R.id.confirm_password_text)
            .addTextChangedListener(object : CustomTextWatcher() {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Editing the confirm field sets the button state only from whether the two
                    // fields match.
                    requireView().findViewById<MaterialButton>(R.id.change_password).isEnabled =
                        requireView().findViewById<TextInputEditText>(R.id.password_text).text.toString() == s.toString()

                    requireView().findViewById<TextInputLayout>(R.id.confirm_password_container)
                        .isPasswordVisibilityToggleEnabled = (s?.length ?: 0) > 0
                }
            })
    }

    /**
     * Marks one rule row: an enabled icon with medium-weight text when the rule holds, or a
     * disabled icon with regular text when it does not.
     */
    private fun changePasswordRulesState(view: ImageView, textView: TextView, isValid: Boolean) {
        view.isEnabled = isValid
        textView.typeface = Typeface.create(
            if (isValid) "sans-serif-medium" else "sans-serif",
            Typeface.NORMAL
        )
    }

    private fun setObserver(){
        // Observing with viewLifecycleOwner stops these updates once this fragment's view is
        // destroyed.
        viewModel.messageCode().observe(viewLifecycleOwner, object: Observer<Int>{
            override fun onChanged(it: Int?) {

                // Every code hides the progress view, including codes that no branch below
                // handles.
                requireView().findViewById<View>(R.id.resetPasswordProgress).hide()
                when(it){
                    119 -> {
                        Toast.makeText(activity, "Password rest failed",Toast.LENGTH_LONG).show()

                    }
                    118 -> {
                        //Password reset was completed
                        requireView().findViewById<View>(R.id.lytMain).gone()
                        requireView().findViewById<View>(R.id.lytSuccessfull).show()
                    }

                    // network error
                    109 -> {
                        // A network failure shows a one-button dialog tagged "offline_dialog"
                        // instead of a toast.
                        showDialog(CustomPositiveBtnDialogFragment.newInstance(
                            getString(R.string.http_network_error),
                            getString(R.string.http_check_network_conn)
                        ), "offline_dialog")
                    }
                }

            }

        })
    }
}
