/*
 * Runs the login screen: it reads a username and password, passes them to a view model shared at
 * activity level, and turns the message codes that view model emits into dialogs or inline error
 * text. onActivityCreated hides the activity toolbar, gets the view model, then wires the
 * listeners, the observer and the optional links in that order. The fragment is its own text
 * watcher, so edits to either field re-evaluate whether sign-in is enabled. A hidden environment
 * picker appears after repeated logo taps, and a choice there switches the environment and updates
 * the service builder's base URL.
 */
package com.dratetia.auth.login.view

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dratetia.auth.AuthenticationHelper
import com.dratetia.auth.dialogs.CustomPositiveBtnDialogFragment
import com.dratetia.auth.environment.Environment
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.auth.network.ServiceBuilder
import com.dratetia.auth.utils.gone
import com.dratetia.auth.utils.hideKeyboard
import com.dratetia.auth.utils.show
import com.dratetia.auth.utils.showDialog
import com.dratetia.etext.R
import kotlinx.android.synthetic.main.auth_login_fragment.*

class LoginFragment : Fragment(), AdapterView.OnItemSelectedListener, TextWatcher {

    private lateinit var viewModel: LoginViewModel
    // Counts logo taps toward revealing the environment picker; setListeners resets it to 0 each
    // time the views are wired.
    private var imageClickCount = 0
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.auth_login_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireActivity().findViewById<View>(R.id.tool_bar).gone()
        // Scoped to the activity, so fragments of the same activity get this same instance; it
        // must be assigned before setListeners and setObserver, which both read it.
        viewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        setListeners()
        setObserver()
        makeVisibilities()
    }

    private fun setObserver() {
        // Each message code from the view model maps to a dialog or an inline error; the progress bar is hidden in every case
        viewModel.messageCode().observe(viewLifecycleOwner, {
            when (it) {
                // The three dialog codes all use the tag "offline_dialog"; 122 and 121 share a
                // title and differ only in the body text placed before the try-again string.
                109 -> {
                    val dialog =
                        CustomPositiveBtnDialogFragment.newInstance(getString(R.string.http_network_error),
                            getString(R.string.http_check_network_conn))
                    showDialog(dialog, "offline_dialog")
                }
                122 -> {
                    val dialog =
                        CustomPositiveBtnDialogFragment.newInstance(getString(R.string.http_auth_failed),
                            (getString(R.string.http_auth_failed)) + getString(R.string.http_try_again))
                    showDialog(dialog, "offline_dialog")
                }
                121 -> {
                    val dialog =
                        CustomPositiveBtnDialogFragment.newInstance(getString(R.string.http_auth_failed),
                            (getString(R.string.http_unknown_failure)) + getString(R.string.http_try_again))
                    showDialog(dialog, "offline_dialog")
                }
                // Codes not matched below show nothing and only hide the progress bar.
                104 -> {
                    tv_sign_in_error_msg.text = getString(R.string.auth_sign_in_error)
                    tv_sign_in_error_msg.show()
                }
                128 -> showLockedMessage()
            }
            progressBar.gone()
        })
    }

    private fun setListeners() {
        sign_in_enable.setOnClickListener {
            // The empty check runs on the raw text, but the values sent are trimmed; when the
            // check fails, the error label is shown with whatever text it already holds.
            if (!et_username.text.isNullOrEmpty() && !et_password.text.isNullOrEmpty()) {
                progressBar.show()
                hideKeyboard(requireActivity())
                viewModel.signIn(
                    et_username.text.toString().trim(), et_password.text.toString().trim()
                )
            } else tv_sign_in_error_msg.show()
        }
        tv_sign_in_help.setOnClickListener { viewModel.signInHelp() }
        tv_create_account.setOnClickListener { viewModel.clickCreateAccount() }
        imageClickCount = 0
        // Without this flag the logo has no listener, so the picker can never be revealed.
        if (Environment.getAllowedEnvironmentSelection()) {
            img_logo.setOnClickListener { showEnvironments() }
        }
        password_visibility_toggle.setOnClickListener {
            // Both the class-plus-variation and the bare variation form count as masked, and the
            // toggle then asks for the opposite state, so a masked field becomes visible and a
            // visible one becomes masked.
            val isMasked =
                et_password.inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) || et_password.inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD
            maskPassword(!isMasked)
        }
        et_password.setOnFocusChangeListener { _, hasFocus ->
            passwordVisibility(hasFocus)
        }
        et_username.addTextChangedListener(this)
        et_password.addTextChangedListener(this)
    }

    // Sets the input type, icon and description together so they always agree; the cursor is put
    // back at the end of the text, and the typeface is set last so both states render in
    // sans-serif.
    private fun maskPassword(mask: Boolean) {
        val inputTypeVar =
            if (mask) InputType.TYPE_TEXT_VARIATION_PASSWORD else InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        et_password.inputType = InputType.TYPE_CLASS_TEXT or inputTypeVar
        password_visibility_toggle.setImageResource(if (mask) R.drawable.ic_visible_on else R.drawable.ic_visibility_off)
        password_visibility_toggle.contentDescription =
            getString(if (mask) R.string.visible_toggle else R.string.invisible_toggle)
        et_password.setSelection(et_password.text?.length ?: 0)
        et_password.typeface = Typeface.SANS_SERIF
    }

    // Gaining focus always shows the toggle; losing focus hides it and re-masks only when the
    // field is empty, so typed text keeps its toggle.
    private fun passwordVisibility(hasFocus: Boolean) {
        if (hasFocus) {
            password_visibility_toggle.show()
        } else if (et_password.text.isNullOrEmpty()) {
            password_visibility_toggle.gone()
            password_visibility_toggle.setImageResource(R.drawable.ic_visible_on)
            maskPassword(true)
        } else {
            password_visibility_toggle.show()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    // Shared by both fields, so an edit to either one recomputes the button from both texts.
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        sign_in_enable?.isEnabled = !et_username.text.isNullOrEmpty() && !et_password.text.isNullOrEmpty()
    }

    // The environment picker is revealed only after the logo has been tapped several times
    private fun showEnvironments() {
        // Worked count: taps one through seven raise the counter from 0 to 7 and return; the
        // eighth tap builds the picker, and every later tap rebuilds it because the counter stays
        // at 7.
        if (imageClickCount < 7) {
            imageClickCount++
            return
        }
        // The adapter lists the environments in getAllEnvironments order, and onItemSelected
        // relies on that same order by passing the spinner position as the index.
        val list = Environment.getAllEnvironments().map { it.value }
        val adapter = ArrayAdapter(
            activity!!, android.R.layout.simple_spinner_item, list
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        environment_selection_spinner.adapter = adapter
        // The spinner reports its selection at layout; starting on the environment in use makes
        // that report change nothing.
        environment_selection_spinner.setSelection(Environment.getAllEnvironments().indexOf(Environment.getCurrentEnvironment()))
        environment_selection_spinner.show()
        environment_selection_spinner.onItemSelectedListener = this
    }

    override fun onItemSelected(
        adapterView: AdapterView<*>?, view: View?, position: Int, id: Long
    ) {
        // Switches the environment first and then calls updateBaseUrl on the service builder.
        Environment.switchEnvironment(context, position)
        ServiceBuilder.getInstance(requireActivity()).updateBaseUrl()
    }

    // Only shows views and never hides them; the separator appears only when both links are
    // enabled.
    private fun makeVisibilities() {
        if (AuthenticationHelper.isEnabledCreateAccount()) {
            tv_create_account.show()
        }
        if (AuthenticationHelper.isEnabledSignInHelp()) {
            tv_sign_in_help.show()
        }
        if (AuthenticationHelper.isEnabledCreateAccount() && AuthenticationHelper.isEnabledSignInHelp()) {
            pikeSymbol.show()
        }
    }

    private fun showLockedMessage() {
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                // Tapping the linked part of the message moves the view model to screen state 3.
                viewModel.setScreenState(3)
            }
        }
        val ss = SpannableString(getString(R.string.account_locked_message))
        // The clickable part of the message starts after the first comma and the following space
        val start = getString(R.string.account_locked_message).indexOf(",") + 2
        ss.setSpan(
            UnderlineSpan(), start, getString(R.string.account_locked_message).length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(
            clickableSpan, start, getString(R.string.account_locked_message).length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv_sign_in_error_msg.text = ss
        // ClickableSpan receives taps only when the TextView uses a link movement method.
        tv_sign_in_error_msg.movementMethod = LinkMovementMethod.getInstance()
        tv_sign_in_error_msg.show()
    }
}
