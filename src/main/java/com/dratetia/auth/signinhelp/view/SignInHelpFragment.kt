/*
 * Drives a password-reset help screen where the user picks email or text message, enters an
 * address or a phone number, and submits it to a LoginViewModel shared through the hosting
 * activity. onActivityCreated wires everything in a fixed order: listeners, text watchers, the
 * view-model observer, the phone focus handler, then the country list and its spinner adapter.
 * Input flows from the text watchers, which enable the submit button and clear errors, to
 * onSubmitButtonClicked, which calls the view model. Results come back as integer message codes on
 * messageCode(), and the observer turns each code into a toast, a field error, a dialog, a link or
 * the success panel. Views are looked up with requireView() on every use, so these handlers must
 * only run while the fragment's view exists.
 */
package com.dratetia.auth.signinhelp.view

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.dratetia.auth.AuthenticationActivity
import com.dratetia.auth.AuthenticationHelper
import com.dratetia.auth.dialogs.CustomPositiveBtnDialogFragment
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.auth.signinhelp.adapter.CountrySpinnerAdapter
import com.dratetia.auth.signinhelp.model.Country
import com.dratetia.auth.utils.CustomTextWatcher
import com.dratetia.auth.utils.formatUSNumber
import com.dratetia.auth.utils.gone
import com.dratetia.auth.utils.hideKeyboard
import com.dratetia.auth.utils.isOnline
import com.dratetia.auth.utils.setupToolbar
import com.dratetia.auth.utils.show
import com.dratetia.auth.utils.showDialog
import com.dratetia.etext.R
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Acts as its own click listener for the spinner controls and the two buttons, and as the
 * spinner's events listener so the arrow icon can be reset when the dropdown closes.
 */
class SignInHelpFragment : Fragment(), View.OnClickListener, CountryCodeSpinner.OnSpinnerEventsListener {
    private lateinit var viewModel: LoginViewModel
    /**
     * Assigned in initializeCountryCodeList and read by onSubmitButtonClicked for every phone
     * request, so a submit must not happen before that method has run.
     */
    private lateinit var selectedCountry: Country
    private val countriesList = ArrayList<Country>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val toolbar = (activity as AuthenticationActivity).findViewById<View>(R.id.tool_bar)
        toolbar.show()
        setupToolbar(getString(R.string.auth_sign_in_help))
        // ViewModelProvider with requireActivity() returns the activity-scoped instance, so the
        // message code and screen state set here are shared with other users of the same
        // LoginViewModel in that activity; it must be assigned before setObserver and the
        // listeners use it.
        viewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        setListeners()
        addTextWatcher()
        setObserver()
        handleMobileNoListener()
        // Must run before setupCountryList, because the adapter is built from countriesList and
        // selectedCountry is initialized here.
        initializeCountryCodeList()
        setupCountryList()
    }

    /**
     * Sets the listeners to the views.
     */
    private fun setListeners() {
        requireView().findViewById<TextView?>(R.id.spinner_text)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.spinner_image).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.spinner_layout).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.submit_email_phone_number).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.returnToSignIn).setOnClickListener(this)
        requireView().findViewById<RadioGroup>(R.id.reset_password_options).setOnCheckedChangeListener(resetOptionCheckedChangeListener)
        requireView().findViewById<CountryCodeSpinner>(R.id.spinnerCountryCode).setSpinnerEventsListener(this)
    }

    /**
     * Setup country list and set the adapter
     */
    private fun setupCountryList() {
        context?.let {
            val arrayAdapter = CountrySpinnerAdapter(it, countriesList)
            requireView().findViewById<CountryCodeSpinner?>(R.id.spinnerCountryCode)?.adapter = arrayAdapter
        }
    }

    /**
     * Adds the text watcher to the email and phone number field.
     */
    private fun addTextWatcher() {
        requireView().findViewById<TextInputEditText>(R.id.email_address).addTextChangedListener(object : CustomTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // Submit stays disabled until the address has at least 4 characters: "a@b" (3)
                    // keeps it off, "a@b." turns it on. No format check happens here; invalid
                    // addresses are reported back as code 101.
                    val isEnable = s.length > 3
                    requireView().findViewById<MaterialButton>(R.id.submit_email_phone_number).isEnabled = isEnable
                }

                // An error shown after a previous submit is cleared as soon as the user edits the
                // field.
                val isError = !requireView().findViewById<TextInputLayout>(R.id.emailContainer).getError().isNullOrEmpty()
                if (isError) {
                    requireView().findViewById<TextInputLayout>(R.id.emailContainer).error = null
                }

                // Editing also hides the not-registered link that code 102 revealed.
                if (requireView().findViewById<TextView>(R.id.createAccLinkText).visibility == View.VISIBLE) requireView().findViewById<TextView>(R.id.createAccLinkText).gone()
            }
        })

        // formats the phone number while it is typed
        requireView().findViewById<TextInputEditText>(R.id.phone_number).addTextChangedListener(object : CustomTextWatcher() {
            // Captured in beforeTextChanged because afterTextChanged only receives the final text;
            // together they tell whether a character was added or removed and where.
            private var lastStartLocation = 0
            private var lastBeforeText: String = ""
            // Guards against re-entry: if formatting or moving the selection changes the text and
            // fires this watcher again, the nested call returns at the check below.
            private var phoneNumberFormatting: Boolean = false
            // Held weakly so the watcher does not keep a strong reference to the field.
            private var weakEditText: WeakReference<EditText> = WeakReference(requireView().findViewById(R.id.phone_number))

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                lastStartLocation = start
                lastBeforeText = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {
                // Submit is enabled only when the field holds exactly 14 characters and isOnline
                // reports a connection; this check runs on every change, including nested calls
                // that skip the formatting below.
                requireView().findViewById<MaterialButton>(R.id.submit_email_phone_number).isEnabled = ((requireView().findViewById<TextInputEditText>(R.id.phone_number).text?.length == 14) && isOnline(context))
                val isError = !requireView().findViewById<TextInputLayout>(R.id.mobileHintLayout).error.isNullOrEmpty()
                if (isError) {
                    requireView().findViewById<TextInputLayout>(R.id.mobileHintLayout).error = null
                }

                if (phoneNumberFormatting) {
                    return
                }
                phoneNumberFormatting = true

                val modifiedString = s.toString()
                val startLocation = lastStartLocation
                val beforeText = lastBeforeText
                val formattedPhoneNumber = formatUSNumber(s)
                if (modifiedString.length > beforeText.length) {
                    // if character is added positions the cursor accordingly
                    val charAddedLocation = beforeText.length - startLocation
                    var newCursorPosition = formattedPhoneNumber.length - charAddedLocation
                    if (newCursorPosition < 0) {
                        newCursorPosition = 0
                    }
                    weakEditText.get()?.setSelection(newCursorPosition)
                } else {
                    // if character is deleted positions the cursor accordingly
                    var newCursorPosition = if (formattedPhoneNumber.length > 3) {
                        val charRemovedLocation = modifiedString.length - startLocation
                        formattedPhoneNumber.length - charRemovedLocation
                    } else formattedPhoneNumber.length

                    // Steps back over non-digit characters so the cursor sits right after a digit:
                    // if index 4 holds a non-digit, a cursor of 5 moves to 4 and keeps moving
                    // while the preceding character is not a digit, stopping at 0.
                    while (newCursorPosition > 0 && !Character.isDigit(formattedPhoneNumber[newCursorPosition - 1])) {
                        --newCursorPosition
                    }
                    if (newCursorPosition < 0) {
                        newCursorPosition = 0
                    }
                    weakEditText.get()?.setSelection(newCursorPosition)
                }

                phoneNumberFormatting = false
            }
        })
    }

    /**
     * sets the observer to the view model
     */
    private fun setObserver() {
        // Observed with viewLifecycleOwner, so updates stop once the view lifecycle is destroyed
        // and the requireView() calls in this block run while the view exists.
        viewModel.messageCode().observe(viewLifecycleOwner, Observer { message: Int? ->
            when (message) {
                100 -> Toast.makeText(activity, "Success", Toast.LENGTH_LONG)
                    .show()

                107 -> Toast.makeText(activity, "InvalidatePhone", Toast.LENGTH_LONG)
                    .show()

                101 -> {
                    requireView().findViewById<TextInputLayout>(R.id.emailContainer).error = getString(R.string.invalid_email_msg)
                }

                103 -> requireView().findViewById<TextInputLayout>(R.id.mobileHintLayout).error = getString(R.string.auth_invalid_phone)

                // Code 109 shows the network error dialog through showDialog under the tag
                // "offline_dialog".
                109 -> {
                    val dialogFragment = CustomPositiveBtnDialogFragment.newInstance(
                        getString(R.string.http_network_error),
                        getString(R.string.http_check_network_conn)
                    )
                    showDialog(dialogFragment, "offline_dialog")
                }

                // Code 102 reveals the not-registered text and, when the create-account feature is
                // enabled, turns its link part into a create-account action.
                102 -> {
                    requireView().findViewById<TextView>(R.id.createAccLinkText).show()
                    createAccountNavigationLink()
                }

                // Code 110 swaps the form for the success panel; createSpannable runs here while
                // the email field still holds the entered address, which it places into the
                // message.
                110 -> {
                    requireView().findViewById<View>(R.id.auth_reset_success).show()
                    createSpannable()
                    requireView().findViewById<ConstraintLayout>(R.id.constraint_layout).gone()
                }

                125 -> resetLayout()
            }
            // Codes 100, 107 and 109 are set back to -1, which no branch handles, so those toasts
            // or the dialog are not triggered again by the same value; the other codes stay set
            // until resetLayout or returnToSignIn resets them. The progress indicator shown by
            // onSubmitButtonClicked is hidden for every value, -1 included.
            if (message == 100 || message == 107 || message == 109) viewModel.setMessageCode(-1)
            requireView().findViewById<View>(R.id.resetEmailProgress).gone()
        })
    }

    /**
     * Shifts the mobile hint while the phone number field has focus.
     */
    private fun handleMobileNoListener() {
        // Read before any focus change so that losing focus can restore the hint's original left
        // padding.
        val paddingLeft = requireView().findViewById<TextInputEditText>(R.id.mobileHint).paddingLeft
        requireView().findViewById<TextInputEditText>(R.id.phone_number).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                // On focus the hint text becomes a single space and its left padding becomes 30;
                // setPadding takes pixels, so the visible shift depends on screen density.
                if (hasFocus) {
                    requireView().findViewById<TextInputEditText>(R.id.mobileHint).setText(" ")
                    requireView().findViewById<TextInputEditText>(R.id.mobileHint).setPadding(
                        (30),
                        requireView().findViewById<TextInputEditText>(R.id.mobileHint).paddingTop,
                        requireView().findViewById<TextInputEditText>(R.id.mobileHint).paddingRight,
                        requireView().findViewById<TextInputEditText>(R.id.mobileHint).paddingBottom
                    )
                } else {
                    // The hint is restored only if the phone field is empty; with a number entered
                    // it keeps the focused layout.
                    if (requireView().findViewById<TextInputEditText>(R.id.phone_number).text.toString().equals("", ignoreCase = true)) {
                        requireView().findViewById<TextInputEditText>(R.id.mobileHint).setText("")
                        requireView().findViewById<TextInputEditText>(R.id.mobileHint).setPadding(
                            paddingLeft,
                            requireView().findViewById<TextInputEditText>(R.id.mobileHint).paddingTop,
                            requireView().findViewById<TextInputEditText>(R.id.mobileHint).paddingRight,
                            requireView().findViewById<TextInputEditText>(R.id.mobileHint).paddingBottom
                        )
                    }
                }
            }
        }
    }

    /**
     * Any switch between the two options clears both fields, which also runs their text watchers;
     * the drop-down arrow is reset only when switching to email. Defined as a property, so it
     * already exists when setListeners registers it.
     */
    private val resetOptionCheckedChangeListener = RadioGroup.OnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
        requireView().findViewById<TextInputEditText>(R.id.email_address).text?.clear()
        requireView().findViewById<TextInputEditText>(R.id.phone_number).text?.clear()
        if (checkedId == R.id.option_email) {
            showMail()
            requireView().findViewById<ImageView>(R.id.spinner_image).setBackgroundResource(R.drawable.auth_drop_down_spinner)

        } else if (checkedId == R.id.option_text_msg) {
            showMobileNumber()
        }
    }

    /**
     *
     * Adding the countries list
     */
    private fun initializeCountryCodeList() {
        // The list gets three rows: selectedCountry itself, an identical United States entry and
        // Canada, all using the same extension code string.
        selectedCountry = Country(getString(R.string.country_united_states), getString(R.string.auth_extension_code))
        val unitedStatesOfAmerica = Country(getString(R.string.country_united_states), getString(R.string.auth_extension_code))
        val canada = Country(getString(R.string.country_canada), getString(R.string.auth_extension_code))
        countriesList.add(selectedCountry)
        countriesList.add(unitedStatesOfAmerica)
        countriesList.add(canada)
    }

    /**
     * Identifies the source by comparing against freshly looked-up views; all three spinner views
     * open the dropdown and flip the arrow up, which onSpinnerClosed later reverses.
     */
    override fun onClick(view: View) {
        if (view == requireView().findViewById<ImageView>(R.id.spinner_image) || view == requireView().findViewById<TextView>(R.id.spinner_text) ||
            view == requireView().findViewById<RelativeLayout>(R.id.spinner_layout)
        ) {
            requireView().findViewById<ImageView>(R.id.spinner_image).setBackgroundResource(R.drawable.auth_arrow_up)
            requireView().findViewById<CountryCodeSpinner>(R.id.spinnerCountryCode).performClick() // to open the spinner list
        } else if (view == requireView().findViewById<MaterialButton>(R.id.submit_email_phone_number)) {
            onSubmitButtonClicked()
        } else if (view == requireView().findViewById<MaterialButton>(R.id.returnToSignIn)) {
            // Passes screen state 1 to the view model and clears the message code so no earlier
            // result stays set.
            viewModel.setScreenState(1)
            viewModel.setMessageCode(-1)
        }
    }

    override fun onSpinnerClosed(spin: Spinner) {
        requireView().findViewById<ImageView>(R.id.spinner_image).setBackgroundResource(R.drawable.auth_drop_down_spinner)
    }

    /**
     * Shows the progress indicator, which the observer hides when the next message code arrives,
     * then sends either the email text or the phone text with selectedCountry's code, depending on
     * which radio button is checked.
     */
    private fun onSubmitButtonClicked() {
        requireView().findViewById<View>(R.id.resetEmailProgress).show()
        hideKeyboard(activity)
        if (requireView().findViewById<RadioButton>(R.id.option_email).isChecked) {
            viewModel.sendEmailForPasswordReset(requireView().findViewById<TextInputEditText>(R.id.email_address).text.toString())
        } else {
            viewModel.sendResetPasswordOTP(selectedCountry.countryCode, requireView().findViewById<TextInputEditText>(R.id.phone_number).text.toString())
        }
    }

    /**
     * showing the mail field
     */
    private fun showMail() {
        requireView().findViewById<TextInputLayout>(R.id.emailContainer).show()
        requireView().findViewById<ConstraintLayout>(R.id.phone_layout).gone()
        requireView().findViewById<RadioButton>(R.id.option_email).setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.option_text_msg).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<TextInputEditText>(R.id.email_address).requestFocus()
        // Submit is disabled after switching because the newly shown field was just cleared; its
        // text watcher re-enables it once the input qualifies.
        requireView().findViewById<MaterialButton>(R.id.submit_email_phone_number).isEnabled = false
        requireView().findViewById<MaterialButton>(R.id.submit_email_phone_number).text = getString(R.string.auth_send_email)
        requireView().findViewById<TextView>(R.id.phone_data_cost).visibility = View.GONE
    }

    /**
     * showing the mobile field
     */
    private fun showMobileNumber() {
        requireView().findViewById<TextInputLayout>(R.id.emailContainer).gone()
        requireView().findViewById<ConstraintLayout>(R.id.phone_layout).show()
        requireView().findViewById<RadioButton>(R.id.option_email).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.option_text_msg).setTypeface(null, Typeface.BOLD)
        requireView().findViewById<TextInputEditText>(R.id.phone_number).requestFocus()
        requireView().findViewById<MaterialButton>(R.id.submit_email_phone_number).isEnabled = false
        requireView().findViewById<MaterialButton>(R.id.submit_email_phone_number).text = getString(R.string.auth_send_verification)
        requireView().findViewById<TextView>(R.id.phone_data_cost).visibility = View.VISIBLE
    }

    /**
     *capturing the user entered mail for email field
     */
    private fun createSpannable() {
        // Tapping the link runs resetLayout, returning to the form. The link position comes from
        // the locale-dependent offsets of getSpannableIndex, not from searching the formatted
        // string, so those offsets must fall inside the subtitle; setSpan throws
        // IndexOutOfBoundsException if they exceed its length.
        val clickableSpan =
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    resetLayout()
                }
            }
        val userEnteredMail = requireView().findViewById<TextInputEditText>(R.id.email_address).text.toString()
        val subtitle = String.format(getString(R.string.auth_email_sent_subtitle), userEnteredMail)
        val ss = SpannableString(subtitle)
        val spanRange = getSpannableIndex()
        ss.setSpan(UnderlineSpan(), spanRange.first, spanRange.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(clickableSpan, spanRange.first, spanRange.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.resetMessage).text = ss
        // LinkMovementMethod is needed for the TextView to pass taps on to the ClickableSpan.
        requireView().findViewById<TextView>(R.id.resetMessage).movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     *resetting the layout
     */
    private fun resetLayout() {
        requireView().findViewById<TextInputEditText>(R.id.email_address).text?.clear()
        requireView().findViewById<TextInputLayout>(R.id.emailContainer).error = ""
        requireView().findViewById<View>(R.id.auth_reset_success).gone()
        requireView().findViewById<ConstraintLayout>(R.id.constraint_layout).show()
        // Clearing the code means 110 is no longer the current value, so the success panel is not
        // reapplied from it.
        viewModel.setMessageCode(-1)
    }

    /**
     * @return Index for the partial spannable in message ,
     */
    private fun getSpannableIndex(): Pair<Int, Int> {
        // Offsets are chosen by the default locale's language, and for French also by country:
        // fr-CA gives (81, 90), fr-FR gives (84, 102), and any unlisted language such as en keeps
        // (55, 64).
        var spanRange = Pair(55, 64)
        val locale = Locale.getDefault()
        when (locale.language) {
            "es" -> spanRange = Pair(78, 94)
            "tr" -> spanRange = Pair(58, 69)
            "it" -> spanRange = Pair(67, 74)
            "fr" -> spanRange =
                if (locale.country == "CA"
                ) Pair(81, 90) else Pair(84, 102)
            "de" -> spanRange = Pair(81, 104)
            "nl" -> spanRange = Pair(66, 86)
        }
        return spanRange
    }

    private fun createAccountNavigationLink() {
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                viewModel.clickCreateAccount()
            }
        }
        val createAccount = getString(R.string.email_not_registered_link)
        val createAccountTV = requireView().findViewById<TextView>(R.id.createAccLinkText).apply {
            text = getString(R.string.email_not_registered_msg, createAccount)
        }
        // Without the create-account feature enabled, the message stays plain text.
        if (AuthenticationHelper.isEnabledCreateAccount()) {
            // The span ends one character before the end of the message and covers as many
            // characters as the link string has: a 40-character message with an 11-character link
            // gives end 39 and start 28.
            val spanEnd = createAccountTV.length() - 1
            val spanStart = spanEnd - createAccount.length
            val ss = SpannableString(createAccountTV.text)
            ss.setSpan(UnderlineSpan(), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ss.setSpan(clickableSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            createAccountTV.text = ss
            createAccountTV.movementMethod = LinkMovementMethod.getInstance()
        }
    }
}
