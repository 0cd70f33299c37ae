/*
 * Runs the create-account form. Each field is checked when it loses focus or when a paired field
 * changes, and the outcome is stored in the TextInputLayout errors, the password rule flags and
 * the colour of the password rules text. enableCreateAccount reads that combined state to enable
 * the submit button, so each check is followed by a call to it. Submission, username checks and
 * email checks go through the activity-scoped LoginViewModel, whose integer message codes come
 * back to setObserver; emailAvailableCheck records which kind of check was last sent. A WebView
 * inside the layout shows the terms and privacy pages.
 */
package com.dratetia.auth.createaccount.view

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.net.http.SslError
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.dratetia.auth.AuthenticationHelper
import com.dratetia.auth.createaccount.model.CountriesList
import com.dratetia.auth.createaccount.model.CreateAccount
import com.dratetia.auth.dialogs.CustomPositiveBtnDialogFragment
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.auth.utils.AuthCustomSpinner
import com.dratetia.auth.utils.CustomTextWatcher
import com.dratetia.auth.utils.d
import com.dratetia.auth.utils.inputStreamToString
import com.dratetia.auth.utils.isEmailValid
import com.dratetia.auth.utils.isValidPassword
import com.dratetia.auth.utils.isValidUserName
import com.dratetia.auth.utils.setupToolbar
import com.dratetia.auth.utils.showDialog
import com.dratetia.etext.R

/**
 * Holds the same placeholder text that countryCodeValidation and enableCreateAccount compare the
 * country field with as a literal.
 */
const val COUNTRY = "Country"

class CreateAccountFragment : Fragment(),
    View.OnFocusChangeListener,
    View.OnClickListener {

    private lateinit var viewModel: LoginViewModel
    /**
     * Updated on each password keystroke in onTextChanged; afterTextChanged and passwordValidation
     * read them to judge the current password text.
     */
    private var passwordCharactersLengthRule = false
    private var passwordContainsUpperCaseCharacterRule = false
    private var passwordContainsNumberRule = false
    /**
     * numRegex finds any digit and alphaRegex any uppercase Latin letter; both are used with
     * contains, so a match anywhere in the text counts.
     */
    private val numRegex = Regex("\\d")
    private val alphaRegex = Regex(".*[A-Z].*")
    private lateinit var countriesList: CountriesList
    /**
     * Set true once the spinner has its adapter and false after each selection.
     */
    private var spinnerAdapterSet = false
    /**
     * Set false by a taken-username reply and true by code 115.
     */
    private var isUserNameCheckOver = false
    /**
     * True when the last availability request was an email check; only then does message code 112
     * open the duplicate email dialog.
     */
    private var emailAvailableCheck = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.auth_create_account_fragment, container, false)
    }

    /**
     * viewModel must be assigned before setObserver and before any listener fires; the spinner
     * listener also needs countriesList, which only setCountryCode initialises.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupToolbar(getString(R.string.auth_label_create_account))
        viewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        setListeners()
        setObserver()
        addTextWatchers()
        setSpannableTextView()
        setCountryCode()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.create_account -> createAccount()
            // Tapping the country field or its container opens the spinner's list by calling
            // performClick on it.
            R.id.country_code, R.id.country_code_spinner -> requireView().findViewById<AuthCustomSpinner>(
                R.id.country_spinner
            ).performClick()
        }
    }

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // Validation runs on losing focus; gaining focus on the username only matters in
        // email-as-username mode, which checkEmailDuplication handles.
        view?.let { v ->
            if (!hasFocus) {
                when {
                    v.id == R.id.first_name -> firstNameValidation()
                    v.id == R.id.last_name -> lastNameValidation()
                    v.id == R.id.email_address -> emailAddressValidation()
                    v.id == R.id.confirm_email_address -> confirmEmailAddressValidation()
                    v.id == R.id.user_name -> userNameValidation()
                    v.id == R.id.password -> passwordValidation()
                    v.id == R.id.confirm_password -> confirmPasswordValidation()
                    v.id == R.id.country_code -> countryCodeValidation()
                }
                // Every focus loss re-evaluates the button, whichever field it came from.
                enableCreateAccount()
            } else {
                if (v.id == R.id.user_name)
                    checkEmailDuplication()
            }
        }
    }

    private fun setListeners() {
        requireView().findViewById<TextInputEditText>(R.id.first_name)
            .onFocusChangeListener = this
        requireView().findViewById<TextInputEditText>(R.id.last_name)
            .onFocusChangeListener = this
        requireView().findViewById<TextInputEditText>(R.id.confirm_email_address)
            .onFocusChangeListener = this
        requireView().findViewById<TextInputEditText>(R.id.email_address)
            .onFocusChangeListener = this
        requireView().findViewById<TextInputEditText>(R.id.user_name).onFocusChangeListener = this
        requireView().findViewById<TextInputEditText>(R.id.password).onFocusChangeListener = this
        requireView().findViewById<CheckBox>(R.id.agreeTermsCheck)
            .setOnCheckedChangeListener(termsAndPolicyCheckedChangeListener())
        requireView().findViewById<MaterialButton>(R.id.create_account).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.country_code_spinner)
            .setOnClickListener(this)
        requireView().findViewById<TextInputEditText>(R.id.country_code).setOnClickListener(this)
        requireView().findViewById<AuthCustomSpinner>(R.id.country_spinner)
            .setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    pos: Int,
                    id: Long
                ) {
                    // The position indexes countriesList.createAccountCountries, the same list the
                    // adapter shows, so the chosen row's name lands in the country field.
                    requireView().findViewById<TextInputEditText>(R.id.country_code)?.setText(
                        countriesList.createAccountCountries[pos].countryName
                    )
                    // Choosing a country may satisfy the last open condition, so the button is
                    // re-evaluated.
                    enableCreateAccount()
                    spinnerAdapterSet = false
                }

                override fun onNothingSelected(parent: AdapterView<*>?) = Unit
            })
        requireView().findViewById<CheckBox>(R.id.emailAsUsername)
            .setOnCheckedChangeListener(checkUserNameChangeListener())
    }

    private fun setObserver() {
        // Bound to the view lifecycle, so replies arriving after the view is destroyed are not
        // delivered to these requireView calls.
        viewModel.messageCode().observe(viewLifecycleOwner, Observer {
            // The progress indicator is hidden for every code, including codes this when ignores.
            hideProgress()
            when (it) {
                106 -> {
                    Toast(context).run {
                        showAccountCreationToastMsg(this)
                    }
                }
                102 -> d("Account", "Email Not Found")
                100 -> d("Account", "Email Available")
                111 -> d("Account", "Failure")
                109 -> {
                    d("Account", "Offline")
                    showDialog(CustomPositiveBtnDialogFragment(), "offline_dialog")
                }
                101 -> d("Account", "Email is Invalide")
                112 -> {
                    Log.d("Account", "Email is Duplicate")
                    // A 112 reply after a username check is ignored, because
                    // checkUserNameDuplication sets this flag to false before sending.
                    if (emailAvailableCheck) {
                        showDialog(
                            DuplicateEmailDialogFragment(),
                            "duplicate_email"
                        )
                    }
                }
                // A taken username sets the layout error, which also keeps enableCreateAccount
                // from enabling the button.
                114 -> {
                    requireView().findViewById<TextInputLayout>(R.id.username_layout).error =
                        getString(R.string.auth_username_exist)
                    isUserNameCheckOver = false
                }
                115 -> {
                    // Code 115 also clears emailAvailableCheck, so a later 112 is ignored until
                    // checkEmailDuplication sets it again.
                    isUserNameCheckOver = true
                    emailAvailableCheck = false
                }
                113 -> {
                    d("Account", "Error in Service")
                }
                // Hides the terms or policy web view opened by a span click and restores the
                // form's toolbar title.
                117 -> {
                    val webview = requireView().findViewById<WebView>(R.id.auth_web_view)
                    webview.visibility = View.GONE
                    setupToolbar(getString(R.string.auth_label_create_account))
                }
            }
        })
    }

    private fun setCountryCode() {
        // countriesList stays uninitialised if the context is gone or the raw JSON comes back
        // null, so a later spinner selection would throw.
        context?.resources?.let { res: Resources ->
            val json = inputStreamToString(res.openRawResource(R.raw.countries_list))
            json?.let {
                // Gson maps the raw JSON onto CountriesList; createAccountCountries supplies both
                // the spinner rows and the name written on selection.
                countriesList = Gson().fromJson(
                    json,
                    CountriesList::class.java
                )
                val countryAdapter =
                    CountryAdapter(
                        requireContext(),
                        countriesList.createAccountCountries
                    )
                requireView().apply {
                    findViewById<AuthCustomSpinner>(R.id.country_spinner)?.adapter = countryAdapter
                }
                spinnerAdapterSet = true
            }
        }
    }

    private fun setSpannableTextView() {
        context?.let {
            val spannable = SpannableString(getString(R.string.auth_terms_policy))
            // The underline and click ranges are fixed character offsets into auth_terms_policy;
            // if that string changes, these numbers must move with it.
            spannable.setSpan(UnderlineSpan(), 15, 26, 0)
            spannable.setSpan(UnderlineSpan(), 48, 61, 0)
            // Each link posts message code 116, retitles the toolbar, shows the web view with
            // AuthWebViewClient and loads the page from AuthenticationHelper.
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    viewModel.setMessageCode(116)
                    setupToolbar(getString(R.string.auth_terms_of_use))
                    requireView().findViewById<WebView>(R.id.auth_web_view).visibility = View.VISIBLE
                    requireView().findViewById<WebView>(R.id.auth_web_view).webViewClient =
                        AuthWebViewClient()
                    requireView().findViewById<WebView>(R.id.auth_web_view)
                        .loadUrl(AuthenticationHelper.getTermsOfUseUrl())
                }
            }, 15, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    viewModel.setMessageCode(116)
                    setupToolbar(getString(R.string.auth_privacy_policy))
                    requireView().findViewById<WebView>(R.id.auth_web_view).visibility = View.VISIBLE
                    requireView().findViewById<WebView>(R.id.auth_web_view).webViewClient =
                        AuthWebViewClient()
                    requireView().findViewById<WebView>(R.id.auth_web_view)
                        .loadUrl(AuthenticationHelper.getPrivacyPolicyUrl())
                }
            }, 48, 62, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TextView>(R.id.agreeTerms_text).text = spannable
            // LinkMovementMethod is needed for the ClickableSpans to receive taps.
            requireView().findViewById<TextView>(R.id.agreeTerms_text).movementMethod =
                LinkMovementMethod.getInstance()
        }
    }

    private fun addTextWatchers() {
        requireView().findViewById<TextInputEditText>(R.id.password)
            .addTextChangedListener(object : TextWatcher {
                // This watcher only ever disables the button; enabling happens in
                // enableCreateAccount. It runs after onTextChanged, so the rule flags already
                // match the new text.
                override fun afterTextChanged(s: Editable?) {
                    // Example: empty text, or Password with no digit, disables the button at once.
                    if (s?.isEmpty()!! || !(passwordCharactersLengthRule && passwordContainsUpperCaseCharacterRule && passwordContainsNumberRule)) {
                        requireView().findViewById<MaterialButton>(R.id.create_account).isEnabled = false
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    s?.let {
                        // Example: Passw0rd has 8 characters, an uppercase P and a digit, so all
                        // three flags become true; password1 fails the uppercase rule.
                        passwordCharactersLengthRule = s.length > 7
                        passwordContainsUpperCaseCharacterRule = s.contains(alphaRegex)
                        passwordContainsNumberRule = s.contains(numRegex)
                        // The show-password toggle appears only while the field has text.
                        requireView().findViewById<TextInputLayout>(R.id.password_layout).isPasswordVisibilityToggleEnabled = s.isNotEmpty()
                        // The pair is compared only once the confirm field has text, so typing the
                        // first password does not flag a mismatch early; the confirm watcher
                        // mirrors this.
                        if (requireView().findViewById<TextInputEditText>(R.id.confirm_password).text?.isEmpty() != true) {
                            confirmPasswordValidation()
                            enableCreateAccount()
                        }
                    }
                }
            })

        requireView().findViewById<TextInputEditText>(R.id.confirm_password)
            .addTextChangedListener(object : CustomTextWatcher() {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    s?.let {
                        requireView().findViewById<TextInputLayout>(R.id.confirm_password_layout).isPasswordVisibilityToggleEnabled =
                            s.isNotEmpty()
                        if (requireView().findViewById<TextInputEditText>(R.id.password).text?.isEmpty() != true) {
                            confirmPasswordValidation()
                            enableCreateAccount()
                        }

                    }
                }
            })
        requireView().findViewById<TextInputEditText>(R.id.email_address)
            .addTextChangedListener(object : CustomTextWatcher() {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    s?.let {
                        // As with the passwords, the emails are compared only when the other field
                        // is not empty.
                        if (requireView().findViewById<TextInputEditText>(R.id.confirm_email_address).text?.isEmpty() != true) {
                            confirmEmailAddressValidation()
                            enableCreateAccount()
                        }
                    }
                }
            })
        requireView().findViewById<TextInputEditText>(R.id.confirm_email_address)
            .addTextChangedListener(object : CustomTextWatcher() {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    s?.let {
                        if (requireView().findViewById<TextInputEditText>(R.id.email_address).text?.isEmpty() != true) {
                            confirmEmailAddressValidation()
                            enableCreateAccount()
                        }
                    }
                }
            })
    }

    /**
     * Checks emptiness, then format; only when both email fields match and the username field is
     * editable does it clear the error and ask the server whether the name is free. In
     * email-as-username mode the field is disabled, so no username request is made here.
     */
    private fun userNameValidation() {
        val userNameInput =
            requireView().findViewById<TextInputEditText>(R.id.user_name)
        when {
            userNameInput.text?.isEmpty() == true -> requireView().findViewById<TextInputLayout>(R.id.username_layout).error =
                getString(R.string.auth_username_required)
            // isValidUserName runs only on non-empty text, so an empty field gets the required
            // message instead.
            !isValidUserName(userNameInput.text.toString()) -> requireView().findViewById<TextInputLayout>(
                R.id.username_layout
            ).error = getString(R.string.auth_user_name_validation)
            requireView().findViewById<TextInputEditText>(R.id.email_address).text.toString() == requireView().findViewById<TextInputEditText>(
                R.id.confirm_email_address
            ).text.toString() -> {
                if (userNameInput.isEnabled) {
                    requireView().findViewById<TextInputLayout>(R.id.username_layout).error = null
                    checkUserNameDuplication()
                }

            }
        }
    }

    /**
     * The checks run in order and the first failing one wins; the red or black colour set on
     * password_rules is state that enableCreateAccount later tests.
     */
    private fun passwordValidation() {
        val passwordInput =
            requireView().findViewById<TextInputEditText>(R.id.password)
        val userNameInput =
            requireView().findViewById<TextInputEditText>(R.id.user_name)
        when {
            passwordInput.text?.isEmpty() == true -> {
                requireView().findViewById<TextInputLayout>(R.id.password_layout).error =
                    getString(R.string.auth_password_required)
                requireView().findViewById<TextView>(R.id.password_rules)
                    .setTextColor(Color.RED)
            }
            // isValidPassword is checked before the username rule, so a password failing both
            // shows only the format error.
            !isValidPassword(passwordInput.text.toString()) -> {
                requireView().findViewById<TextInputLayout>(R.id.password_layout).error =
                    getString(R.string.auth_password_validation)
                requireView().findViewById<TextView>(R.id.password_rules)
                    .setTextColor(Color.RED)
            }
            // Matching is case-sensitive: if it passes the earlier checks, password Xanna12Z with
            // username anna gets the error, while annaPass1 with username Anna does not.
            userNameInput.text?.isEmpty() != true && passwordInput.text.toString()
                .contains(userNameInput.text.toString()) -> {
                requireView().findViewById<TextInputLayout>(R.id.password_layout).error =
                    getString(R.string.auth_password_contain_username)
                requireView().findViewById<TextView>(R.id.password_rules)
                    .setTextColor(Color.RED)
            }

            (passwordCharactersLengthRule && passwordContainsUpperCaseCharacterRule && passwordContainsNumberRule)
            -> {
                // All three inner branches clear the password error and turn the rules black; only
                // a matching confirmation also clears the confirm error.
                when {
                    passwordInput.text.toString() == requireView().findViewById<TextInputEditText>(
                        R.id.confirm_password
                    ).text.toString() -> {
                        requireView().findViewById<TextInputLayout>(
                            R.id.confirm_password_layout
                        ).error = null
                        requireView().findViewById<TextInputLayout>(R.id.password_layout).error =
                            null
                        requireView().findViewById<TextView>(R.id.password_rules)
                            .setTextColor(Color.BLACK)
                    }
                    (passwordCharactersLengthRule && passwordContainsUpperCaseCharacterRule && passwordContainsNumberRule) -> {
                        requireView().findViewById<TextInputLayout>(R.id.password_layout).error =
                            null
                        requireView().findViewById<TextView>(R.id.password_rules)
                            .setTextColor(Color.BLACK)
                    }
                    else -> {
                        requireView().findViewById<TextView>(R.id.password_rules)
                            .setTextColor(Color.BLACK)
                        requireView().findViewById<TextInputLayout>(R.id.password_layout).error =
                            null
                    }
                }
            }
            else -> requireView().findViewById<TextView>(R.id.password_rules)
                .setTextColor(Color.RED)
        }
    }

    /**
     * Applies the same order of checks as passwordValidation, then requires an exact match with
     * the password; passing all of them clears the confirm error.
     */
    private fun confirmPasswordValidation() {
        val confirmPasswordInput =
            requireView().findViewById<TextInputEditText>(R.id.confirm_password)
        val userNameInput =
            requireView().findViewById<TextInputEditText>(R.id.user_name)
        when {
            confirmPasswordInput.text?.isEmpty() == true -> requireView().findViewById<TextInputLayout>(
                R.id.confirm_password_layout
            ).error = getString(R.string.auth_confirm_password_required)
            !isValidPassword(confirmPasswordInput.text.toString()) -> requireView().findViewById<TextInputLayout>(
                R.id.confirm_password_layout
            ).error =
                getString(R.string.auth_password_validation)
            (userNameInput.text?.isEmpty() != true && confirmPasswordInput.text.toString()
                .contains(
                    userNameInput.text.toString()
                )) -> requireView().findViewById<TextInputLayout>(R.id.confirm_password_layout).error =
                getString(R.string.auth_password_contain_username)
            // Reached only after the confirmation passes the earlier checks; any difference,
            // including letter case, sets the mismatch message.
            requireView().findViewById<TextInputEditText>(R.id.password).text.toString() !=
                    confirmPasswordInput.text.toString() -> {
                requireView().findViewById<TextInputLayout>(
                    R.id.confirm_password_layout
                ).apply {
                    error = getString(R.string.auth_confirm_pass_error)
                }
            }
            else -> requireView().findViewById<TextInputLayout>(
                R.id.confirm_password_layout
            ).error = null
        }
    }

    private fun countryCodeValidation() {
        // Only the exact placeholder text Country is an error; an empty field clears the error
        // here, though enableCreateAccount still rejects it.
        when {
            (requireView().findViewById<TextInputEditText>(R.id.country_code).text?.isEmpty() != true &&
                    requireView().findViewById<TextInputEditText>(R.id.country_code).text.toString() == "Country") -> requireView().findViewById<TextInputLayout>(
                R.id.country_layout
            ).error = getString(R.string.auth_country_required)
            else -> requireView().findViewById<TextInputLayout>(
                R.id.country_layout
            ).error = null
        }
    }

    /**
     * Acts only in email-as-username mode. It locks the username field and copies the email into
     * it. When the two email fields match, it requests an email availability check with
     * emailAvailableCheck set to true, so a 112 reply opens the dialog.
     */
    private fun checkEmailDuplication() {
        val checkUserName = requireView().findViewById<CheckBox>(R.id.emailAsUsername)
        if (!checkUserName.isChecked)
            return
        val userNameInput =
            requireView().findViewById<TextInputEditText>(R.id.user_name)
        // The field is disabled before setText, which fillUserNameAsEmailAddress relies on to
        // recognise email-as-username mode.
        userNameInput.isEnabled = false
        userNameInput.setText(requireView().findViewById<TextInputEditText>(R.id.email_address).text)
        when {
            (userNameInput.text?.isEmpty() != true && !isValidUserName(userNameInput.text.toString())) -> requireView().findViewById<TextInputLayout>(
                R.id.username_layout
            ).error = getString(R.string.auth_user_name_validation)
            ((userNameInput.text?.isEmpty() != true) && (requireView().findViewById<TextInputEditText>(
                R.id.email_address
            ).text.toString()
                    == requireView().findViewById<TextInputEditText>(R.id.confirm_email_address).text.toString())) -> {
                requireView().findViewById<TextInputLayout>(R.id.username_layout).error =
                    null
                // Example: with the box ticked and both email fields holding the same valid
                // address, the progress shows and that address is sent as the email to check.
                showProgress()
                emailAvailableCheck = true
                viewModel.checkEmailAvailability(userNameInput.text.toString())
            }
        }
    }

    private fun checkUserNameDuplication() {
        val userNameInput =
            requireView().findViewById<TextInputEditText>(R.id.user_name)
        // Only a non-empty, valid name is sent; emailAvailableCheck is cleared first so a 112
        // reply is not shown as a duplicate email.
        when {
            (userNameInput.text?.isEmpty() == false && isValidUserName(userNameInput.text.toString())) -> {
                requireView().findViewById<TextInputLayout>(R.id.username_layout).error =
                    null
                showProgress()
                emailAvailableCheck = false
                viewModel.checkUserNameAvailability(userNameInput.text.toString())
            }
        }
    }

    private fun createAccount() {
        // The order of this array gives the indexes that showErrors maps to messages, from 0 for
        // first name through 6 for confirm password.
        val fieldArray = arrayOf<TextInputEditText>(
            requireView().findViewById(R.id.first_name),
            requireView().findViewById(R.id.last_name),
            requireView().findViewById(R.id.email_address),
            requireView().findViewById(R.id.confirm_email_address),
            requireView().findViewById(R.id.user_name),
            requireView().findViewById(R.id.password),
            requireView().findViewById(R.id.confirm_password)
        )
        // Nothing is sent while any of the seven fields is empty; that field's error is shown
        // instead.
        if (!validField(fieldArray)) {
            return
        }
        val firstName =
            requireView().findViewById<TextInputEditText>(R.id.first_name).text.toString()
        val lastName =
            requireView().findViewById<TextInputEditText>(R.id.last_name).text.toString()
        val emailAddress =
            requireView().findViewById<TextInputEditText>(R.id.email_address).text.toString()
        val userName =
            requireView().findViewById<TextInputEditText>(R.id.user_name).text.toString()
        val password =
            requireView().findViewById<TextInputEditText>(R.id.password).text.toString()
        val countryCode =
            requireView().findViewById<TextInputEditText>(R.id.country_code).text.toString()
        // Arguments are positional and must follow the CreateAccount constructor order; the
        // country value is the country name written by the spinner listener.
        val createAccountObj =
            CreateAccount(
                firstName,
                lastName,
                emailAddress,
                userName,
                password,
                "self_identified_instructor",
                "PanPearson",
                false,
                countryCode
            )
        // The progress indicator stays visible until the next message code reaches setObserver.
        showProgress()
        viewModel.createAccount(createAccountObj)
    }

    /**
     * Stops at the first empty field and marks only that one; if all seven are filled,
     * showErrors(-1) clears every error. Example: names filled and email empty gives showErrors(2)
     * and the email required message.
     */
    private fun validField(fieldArray: Array<TextInputEditText>): Boolean {
        var isValid = true
        loop@ for ((index, field) in fieldArray.withIndex()) {
            if (field.text.isNullOrEmpty()) {
                showErrors(index)
                isValid = false
                break@loop
            } else {
                isValid = true
            }
        }
        if (isValid) {
            showErrors(-1)
        }
        return isValid
    }

    private fun showErrors(index: Int) {
        // Errors are reset to an empty string rather than null; enableCreateAccount uses
        // isNullOrEmpty, so both count as no error.
        requireView().findViewById<TextInputLayout>(R.id.first_name_layout).error = ""
        requireView().findViewById<TextInputLayout>(R.id.last_name_layout).error = ""
        requireView().findViewById<TextInputLayout>(R.id.email_layout).error = ""
        requireView().findViewById<TextInputLayout>(R.id.confirm_email_layout).error = ""
        requireView().findViewById<TextInputLayout>(R.id.username_layout).error = ""
        requireView().findViewById<TextInputLayout>(R.id.password_layout).error = ""
        requireView().findViewById<TextInputLayout>(R.id.confirm_password_layout).error = ""
        when (index) {
            0 -> {
                requireView().findViewById<TextInputLayout>(R.id.first_name_layout).error =
                    getString(R.string.auth_first_name_required)
                // Only the first name field is made focusable on error; the other indexes just set
                // messages.
                requireView().findViewById<TextInputEditText>(R.id.first_name).isFocusable = true
            }
            1 -> requireView().findViewById<TextInputLayout>(R.id.last_name_layout).error =
                getString(R.string.auth_last_name_required)
            2 -> requireView().findViewById<TextInputLayout>(R.id.email_layout).error =
                getString(R.string.auth_email_address_required)
            3 -> requireView().findViewById<TextInputLayout>(R.id.confirm_email_layout).error =
                getString(R.string.auth_confirm_email_address_required)
            4 -> requireView().findViewById<TextInputLayout>(R.id.username_layout).error =
                getString(R.string.auth_username_required)
            5 -> {
                requireView().findViewById<TextInputLayout>(R.id.password_layout).error =
                    getString(R.string.auth_password_required)
                requireView().findViewById<TextView>(R.id.password_rules)
                    .setTextColor(Color.RED)
            }
            6 -> requireView().findViewById<TextInputLayout>(R.id.confirm_password_layout).error =
                getString(R.string.auth_confirm_password_required)
            7 -> countryCodeValidation()
        }
    }

    private fun firstNameValidation() {
        requireView().findViewById<TextInputLayout>(R.id.first_name_layout).error =
            if (requireView().findViewById<TextInputEditText>(R.id.first_name).text.isNullOrEmpty()
            ) getString(R.string.auth_first_name_required) else null
    }

    private fun lastNameValidation() {
        requireView().findViewById<TextInputLayout>(R.id.last_name_layout).error =
            if (requireView().findViewById<TextInputEditText>(R.id.last_name).text.isNullOrEmpty()
            ) getString(R.string.auth_last_name_required) else null
    }

    /**
     * Sets the required, invalid or no error. When both email fields hold the same text, including
     * both empty, it also fills the username and clears the confirm error.
     */
    private fun emailAddressValidation() {
        val emailAddress = requireView().findViewById<TextInputEditText>(R.id.email_address)
        requireView().findViewById<TextInputLayout>(R.id.email_layout).error =
            if (emailAddress.text.isNullOrEmpty()
            ) getString(R.string.auth_email_address_required) else if (!isEmailValid(emailAddress.text.toString()))
                getString(R.string.email_error_msg) else null
        val confirmEmailAddress =
            requireView().findViewById<TextInputEditText>(R.id.confirm_email_address)
        if (confirmEmailAddress.text.toString() == emailAddress.text.toString()) {
            fillUserNameAsEmailAddress()
            requireView().findViewById<TextInputLayout>(R.id.confirm_email_layout).error = null
        }
    }

    private fun confirmEmailAddressValidation() {
        val confirmEmailAddress =
            requireView().findViewById<TextInputEditText>(R.id.confirm_email_address)
        requireView().findViewById<TextInputLayout>(
            R.id.confirm_email_layout
        ).error =
            if (confirmEmailAddress.text.isNullOrEmpty()
            ) getString(R.string.auth_confirm_email_address_required) else {
                // The when yields the confirm layout's error. A mismatch returns the mismatch
                // message and, in email-as-username mode, empties and locks the username. A match
                // fills the username and returns null.
                when (confirmEmailAddress.text.toString()
                        != requireView().findViewById<TextInputEditText>(R.id.email_address).text.toString()) {
                    true -> {
                        val checkUserName =
                            requireView().findViewById<CheckBox>(R.id.emailAsUsername)
                        if (checkUserName.isChecked) {
                            requireView().findViewById<TextInputEditText>(R.id.user_name).text?.clear()
                            requireView().findViewById<TextInputEditText>(R.id.user_name).isEnabled =
                                false
                        }
                        getString(R.string.auth_email_address_does_not_match)
                    }
                    false -> {
                        fillUserNameAsEmailAddress()
                        null
                    }
                }
            }
    }

    /**
     * The disabled field marks email-as-username mode, so the email is copied only then;
     * checkEmailDuplication repeats the copy and tests the checkbox itself.
     */
    private fun fillUserNameAsEmailAddress() {
        val userNameInput = requireView().findViewById<TextInputEditText>(R.id.user_name)
        if (!userNameInput.isEnabled) {
            userNameInput.setText(requireView().findViewById<TextInputEditText>(R.id.email_address).text)
        }
        checkEmailDuplication()
    }

    private fun checkUserNameChangeListener(): CompoundButton.OnCheckedChangeListener {
        return object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // Unchecking hands the field back to the user empty and focused; checking locks it
                // to the email and runs a username check, not an email check.
                if (!isChecked) {
                    requireView().findViewById<TextInputEditText>(R.id.user_name).isEnabled = true
                    requireView().findViewById<TextInputEditText>(R.id.user_name).text?.clear()
                    requireView().findViewById<TextInputEditText>(R.id.user_name).requestFocus()
                    requireView().findViewById<TextInputLayout>(R.id.username_layout).error = null
                    emailAvailableCheck = false
                } else {
                    requireView().findViewById<TextInputEditText>(R.id.user_name).isEnabled = false
                    requireView().findViewById<TextInputEditText>(R.id.user_name)
                        .setText(requireView().findViewById<TextInputEditText>(R.id.email_address).text)
                    checkUserNameDuplication()
                }
            }
        }
    }

    private fun termsAndPolicyCheckedChangeListener(): CompoundButton.OnCheckedChangeListener {
        return object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // Ticking or unticking the terms box re-evaluates the button, since the box is one
                // of its conditions.
                enableCreateAccount()
            }
        }
    }

    /**
     * Recomputed from the views after each check. Email and username emptiness are not tested
     * directly, only their layout errors. The password rules text must also be black, both
     * passwords equal, a real country chosen and the terms box ticked.
     */
    private fun enableCreateAccount() {
        requireView().findViewById<MaterialButton>(R.id.create_account).isEnabled =
            (requireView().findViewById<TextInputEditText>(R.id.first_name).text?.isNotEmpty() == true &&
                    requireView().findViewById<TextInputEditText>(R.id.last_name).text?.isNotEmpty() == true &&
                    requireView().findViewById<TextInputLayout>(R.id.first_name_layout).error.isNullOrEmpty() &&
                    requireView().findViewById<TextInputLayout>(R.id.last_name_layout).error.isNullOrEmpty() &&
                    requireView().findViewById<TextInputLayout>(R.id.email_layout).error.isNullOrEmpty() &&
                    requireView().findViewById<TextInputLayout>(R.id.confirm_email_layout).error.isNullOrEmpty() &&
                    requireView().findViewById<TextInputLayout>(R.id.username_layout).error.isNullOrEmpty() &&
                    requireView().findViewById<TextInputLayout>(R.id.password_layout).error.isNullOrEmpty() &&
                    requireView().findViewById<TextView>(R.id.password_rules).currentTextColor == Color.BLACK &&
                    requireView().findViewById<TextInputLayout>(R.id.confirm_password_layout).error.isNullOrEmpty() &&
                    requireView().findViewById<TextInputEditText>(R.id.password).text.toString() == requireView().findViewById<TextInputEditText>(
                R.id.confirm_password
            ).text.toString() &&
                    (requireView().findViewById<TextInputEditText>(R.id.country_code).text?.isNotEmpty() == true && requireView().findViewById<TextInputEditText>(
                R.id.country_code
            ).text.toString() != "Country") && (requireView().findViewById<CheckBox>(R.id.agreeTermsCheck).isChecked))
    }

    private fun showAccountCreationToastMsg(toast: Toast) {
        // Requires an attached fragment: a null context makes this cast throw.
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflates the custom toast layout, passing a view group from the hosting activity as its
        // parent; the context must be an Activity for this cast.
        val view = inflater.inflate(R.layout.auth_custom_toast, (context as Activity).findViewById<ViewGroup>(R.id.account_created_success_layout))
        toast.apply {
            // Shown at the top, 30 pixels down, for the long duration.
            setGravity(Gravity.TOP, 0, 30)
            duration = Toast.LENGTH_LONG
            setView(view)
            show()
        }
    }

    /**
     * One indicator serves both the network requests and the web view page loads.
     */
    private fun showProgress() {
        requireView().findViewById<View>(R.id.createAccountProgress).visibility = View.VISIBLE
    }

    private fun hideProgress() {
        requireView().findViewById<View>(R.id.createAccountProgress).visibility = View.GONE
    }

    /**
     * Ties the web view page loads to the shared progress indicator and keeps every link inside
     * the same view.
     */
    inner class AuthWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            showProgress()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            hideProgress()
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            // The default WebViewClient behaviour cancels the load; the indicator is hidden here
            // as well.
            super.onReceivedSslError(view, handler, error)
            hideProgress()
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Every link is loaded in this view, and returning true tells WebView the navigation
            // is handled.
            view?.loadUrl(url)
            return true
        }
    }
}
