/*
 * Shows the mobile number step. A text watcher reformats the number as it is typed and keeps the
 * cursor in place. The send button asks the activity-scoped LoginViewModel to send a verification
 * code, and the skip button either moves to the dashboard or posts a message code. Results come
 * back as integer message codes from the same view model, and the observer turns them into a
 * network dialog or a field error. onActivityCreated must set viewModel before setObserver and
 * onClick use it.
 */
package com.dratetia.auth.createaccount.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.dratetia.auth.AuthenticationHelper
import com.dratetia.auth.dialogs.CustomPositiveBtnDialogFragment
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.auth.utils.formatUSNumber
import com.dratetia.auth.utils.isValidMobile
import com.dratetia.auth.utils.setupToolbar
import com.dratetia.auth.utils.show
import com.dratetia.auth.utils.showDialog
import com.dratetia.etext.R

import java.lang.ref.WeakReference

class AddMobileNoFragment : Fragment(), View.OnClickListener {
    /**
     * Taken from the activity's ViewModelProvider, so it is shared with the other fragments of the
     * same activity.
     */
    private lateinit var viewModel: LoginViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.auth_enter_mobile_number, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupToolbar(getString(R.string.auth_mobile_number_tool_bar))
        viewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        val skipBtn = requireView().findViewById<TextView>(R.id.skip)
        skipBtn.show()
        setListeners()
        addTextWatchers()
        setObserver()
    }

    private fun setListeners() {
        requireView().findViewById<MaterialButton>(R.id.send_verification_code).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.skip).setOnClickListener(this)
    }

    /** Add TextChangedListeners to views */
    private fun addTextWatchers() {

        requireView().findViewById<TextInputEditText>(R.id.phone_number).addTextChangedListener(object :
            TextWatcher {
            // Set while afterTextChanged runs, so a change made during formatting that triggers
            // this watcher again does not re-enter the body.
            private var phoneNumberFormatting: Boolean = false
            // Text and edit position captured in beforeTextChanged, used to place the cursor after
            // formatting.
            private var lastBeforeText: String = ""
            private var lastStartLocation: Int = 0
            private var weakEditText: WeakReference<EditText> =
                WeakReference(requireView().findViewById<TextInputEditText>(R.id.phone_number))

            // Any edit clears an earlier invalid-number error from the layout.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                requireView().findViewById<TextInputLayout>(R.id.verification_code_input_layout).error =
                    null
            }

            override fun afterTextChanged(s: Editable) {
                // The button is enabled only when the field holds exactly 14 characters; any
                // shorter or longer text disables it.
                requireView().findViewById<MaterialButton>(R.id.send_verification_code).isEnabled =
                    requireView().findViewById<TextInputEditText>(R.id.phone_number).text?.length == 14
                if (!phoneNumberFormatting) {
                    phoneNumberFormatting = true
                    with(s.toString()) {
                        val formattedNumber = formatUSNumber(s)
                        var index: Int = formattedNumber.length
                        // On insertion the cursor keeps its distance from the end: with old text
                        // of length 3 edited at position 1, the cursor goes to
                        // formattedNumber.length minus 2.
                        if (this.length > lastBeforeText.length) {
                            index -= lastBeforeText.length - lastStartLocation
                        } else {
                            // On deletion the offset is taken from the current text only when the
                            // result is past position 3, then stepped back so it sits just after a
                            // digit.
                            val firstDigitIndex = 3
                            if (index > firstDigitIndex) {
                                index -= this.length - lastStartLocation
                            }
                            // Move the cursor back past formatting characters
                            while (index > 0 && !Character.isDigit(formattedNumber[index - 1])) {
                                index--
                            }
                        }
                        // Clamped at zero; the weak reference keeps the field from being held
                        // alive by the watcher, and nothing happens if it has been collected.
                        weakEditText.get()?.setSelection(if (index < 0) 0 else index)
                    }
                    phoneNumberFormatting = false
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                if (after == 0 && s == "1 ") {
                }
                // Recorded before every edit for the cursor arithmetic in afterTextChanged.
                lastStartLocation = start
                lastBeforeText = s.toString()
            }

        })
    }

    private fun setObserver() {
        // Observed with the view lifecycle so updates stop when the view is destroyed; codes other
        // than 109 and 103 are ignored here.
        viewModel.messageCode().observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(message: Int?) {
                when {
                    message == 109 -> {
                        showDialog(
                            CustomPositiveBtnDialogFragment.newInstance(
                                getString(R.string.http_network_error),
                                getString(R.string.http_check_network_conn)
                            ), "offline_dialog"
                        )

                    }
                    message == 103 -> {
                        requireView().findViewById<TextInputLayout>(R.id.verification_code_input_layout).error =
                            getString(R.string.auth_invalid_phone)
                    }
                }
            }

        })
    }

    override fun onClick(clickedView: View?) {
        when (clickedView?.id) {
            R.id.send_verification_code -> {
                // The number is validated again on click; an invalid one shows the error instead
                // of sending a request.
                if(isValidMobile(requireView().findViewById<TextInputEditText>(R.id.phone_number).text.toString())) {
                    viewModel.sendCreateAccountOTP(
                        requireView().findViewById<TextInputEditText>(R.id.phone_number).text.toString(),
                        requireView().findViewById<TextView>(R.id.txt_country_code).text.toString()
                    )
                }else{
                    requireView().findViewById<TextInputLayout>(R.id.verification_code_input_layout).error =
                        getString(R.string.auth_invalid_phone)
                }
            }
            R.id.skip -> {
                // A logged-in user goes straight to the dashboard; otherwise message code 1 is
                // posted for the shared view model's observers.
                if (AuthenticationHelper.isLoggedIn()) {
                    viewModel.navigateIntoDashboard()
                } else {
                    viewModel.setMessageCode(1)
                }
            }
        }
    }
}
