/*
 * Shows the screen where the user types the code sent to their phone, working through the
 * LoginViewModel shared with the hosting activity. Once the activity exists, it shows the number,
 * turns part of the description into a resend link, wires the input and buttons, and then observes
 * status codes. Typing enables verification and clears old messages. Verifying shows a progress
 * view and passes the code to the view model. Each status update hides that progress and shows an
 * error, a dialog, a resend notice or the success view.
 */
package com.dratetia.auth.signinhelp.view

import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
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
import com.dratetia.auth.utils.CustomTextWatcher
import com.dratetia.auth.utils.gone
import com.dratetia.auth.utils.hide
import com.dratetia.auth.utils.hideKeyboard
import com.dratetia.auth.utils.show
import com.dratetia.auth.utils.showDialog
import com.dratetia.etext.R
import java.util.Locale

class VerificationCodeFragment : Fragment() {

    /**
     * Set in onActivityCreated before any listener or observer is attached, because all of them
     * read it.
     */
    private lateinit var viewModel: LoginViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.auth_input_verification_code, container, false
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the activity, so the phone number and isCreateAccount flag set by earlier
        // screens in the same activity are visible here.
        viewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)

        // The same "+1" prefix is passed as the country code when the code is resent.
        requireView().findViewById<TextView>(R.id.phone_number).text =
            "+1  ${viewModel.phoneNumber}"

        // Runs after the view is inflated, because it reads the description text already set by
        // the layout.
        createSpannable();
        setListeners()
        setObserver()
    }

    private fun setListeners() {
        requireView().findViewById<TextInputEditText>(R.id.verification_code_text)
            .addTextChangedListener(object : CustomTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    // Only the length counts, not the characters: "12ab" also enables the button,
                    // and a null Editable counts as zero.
                    val code = s?.length ?: 0
                    requireView().findViewById<MaterialButton>(R.id.verify_code)
                        .isEnabled = code >= 4

                    // Clearing both hints on every edit removes a stale "incorrect" error or "new
                    // code sent" note as soon as the user types.
                    requireView().findViewById<TextInputLayout>(R.id.verification_code_input_layout).error =
                        null
                    requireView().findViewById<TextInputLayout>(R.id.verification_code_input_layout).helperText =
                        null
                }
            })

        requireView().findViewById<MaterialButton>(R.id.verify_code)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // This progress view is hidden only by the observer, when the next status code
                    // arrives.
                    requireView().findViewById<View>(R.id.resetVerificationProgress).show()
                    hideKeyboard(activity)
                    viewModel.verifyMobileCode(
                        requireView().findViewById<TextInputEditText>(
                            R.id.verification_code_text
                        ).text.toString()
                    )
                }
            })

        requireView().findViewById<MaterialButton>(R.id.next)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // A user who is already logged in goes to the dashboard; otherwise the view
                    // model's screen state is set to 1.
                    if (AuthenticationHelper.isLoggedIn()) {
                        viewModel.navigateIntoDashboard()
                        return
                    } else {
                        viewModel.setScreenState(1)
                    }
                }
            })
    }

    private fun setObserver() {
        // Bound to viewLifecycleOwner, so callbacks stop once the fragment's view is destroyed and
        // requireView() still has a view to return.
        viewModel.messageCode().observe(viewLifecycleOwner, object : Observer<Int?> {
            override fun onChanged(statusCode: Int?) {
                // Hidden for every update, including null or unmatched codes; those leave the
                // fields unchanged.
                requireView().findViewById<View>(R.id.resetVerificationProgress).hide()

                when (statusCode) {
                    // incorrect verification code
                    108 -> {
                        // The helper text is cleared first so that only the error shows under the
                        // field.
                        requireView().findViewById<TextInputLayout>(R.id.verification_code_input_layout).helperText =
                            null
                        requireView().findViewById<TextInputLayout>(R.id.verification_code_input_layout).error =
                            getString(
                                R.string.verification_code_incorrect
                            )
                    }

                    // no network connection
                    109 -> {
                        val offlineDialog = CustomPositiveBtnDialogFragment.newInstance(
                            getString(
                                R.string.http_network_error
                            ),
                            getString(
                                R.string.http_check_network_conn
                            )
                        )
                        // Shown under the tag "offline_dialog" through the showDialog extension.
                        this@VerificationCodeFragment.showDialog(offlineDialog, "offline_dialog")
                    }

                    // a new code has been sent
                    127 -> {
                        requireView().findViewById<TextInputLayout>(R.id.verification_code_input_layout).helperText =
                            getString(
                                R.string.new_verification_code_sent
                            )
                    }

                    // verification succeeded
                    124 -> {
                        // On success the whole form is hidden and replaced by the success view.
                        requireView().findViewById<ScrollView>(R.id.root_scroller_view).gone()
                        requireView().findViewById<View>(R.id.verification_success_view).show()
                    }
                }
            }

        })
    }

    private fun createSpannable() {
        // Does nothing when the fragment has no context, so no link is created then.
        context?.let {
            val span: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    requireView().findViewById<View>(R.id.resetVerificationProgress).show()
                    // The code goes again on the path that sent it: a new account's number or a
                    // password reset.
                    if (viewModel.isCreateAccount) viewModel.sendCreateAccountOTP(viewModel.phoneNumber, "+1", true)
                    else viewModel.sendResetPasswordOTP("+1", viewModel.phoneNumber, true)
                    // Clearing the field triggers afterTextChanged, which disables verification
                    // (length 0) and clears old messages.
                    requireView().findViewById<TextInputEditText>(R.id.verification_code_text)
                        .setText("")
                }
            }
            val text: String =
                requireView().findViewById<TextView>(R.id.phone_number_desc).text.toString()
            val spannable = SpannableString(text)
            val indexes = getSpannableIndex()
            // The underline and the click handler share one range. If the range goes past the text
            // length, setSpan throws, so the offsets must fit the localized string.
            spannable.setSpan(UnderlineSpan(), indexes.first, indexes.second, 33)
            spannable.setSpan(span, indexes.first, indexes.second, 33)
            requireView().findViewById<TextView>(R.id.phone_number_desc).text = spannable
            requireView().findViewById<TextView>(R.id.phone_number_desc).movementMethod =
                LinkMovementMethod.getInstance()
        }
    }


    // Character range of the clickable resend link in the localized description text
    private fun getSpannableIndex(): Pair<Int, Int> {
        // These defaults match the "en" and else branches, so every language gets a range.
        var start = 25
        var end = 38

        val locale = Locale.getDefault()
        // Only the language is checked, and the country only for French. For example, fr-CA gives
        // 41..38+26 = 41..64, fr-FR gives 30..55, and an unlisted language such as "pt" falls back
        // to 25..38.
        when (locale.language) {
            "en" -> {
                start = 25
                end = 38
            }

            "nl" -> {
                start = 34
                end = 62
            }

            "fr" -> {
                if (locale.country == "CA") {
                    start = 41
                    end = 64
                } else {
                    start = 30
                    end = 55
                }
            }

            "tr" -> {
                start = 22
                end = 43
            }

            "it" -> {
                start = 23
                end = 47
            }

            "es" -> {
                start = 34
                end = 56
            }

            "de" -> {
                start = 30
                end = 58
            }

            else -> {
                start = 25
                end = 38
            }
        }
        // The start is inclusive and the end exclusive, as setSpan reads them; for English that
        // covers characters 25 through 37.
        return Pair(start, end)
    }

}
