/*
 * Lists the accounts tied to a verified phone number and lets the user pick one whose password to
 * reset. It reads the list from the activity-scoped LoginViewModel and writes the formatted phone
 * number into the description. A row click stores the chosen account back in the view model and
 * changes the screen state. onActivityCreated calls initializeView first because the other two
 * steps read resetPasswordInfo, which initializeView assigns.
 */
package com.dratetia.auth.signinhelp.view

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.dratetia.auth.createaccount.model.AccountInfos
import com.dratetia.auth.createaccount.model.ResetPasswordResponse
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.auth.signinhelp.adapter.AccountListAdapter
import com.dratetia.etext.R

class UserAccountsFragment : Fragment() {

    /**
     * Shared with PasswordResetFragment through the activity, which reads the accountInfo written
     * here.
     */
    lateinit var viewModel: LoginViewModel
    private lateinit var resetPasswordInfo: ResetPasswordResponse

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.auth_user_accounts_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initializeView()
        formatPhoneNumber()
        populateAccountList()
    }

    private fun initializeView() {
        // Keeps this fragment instance across configuration changes of its activity.
        setRetainInstance(true)
        viewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        resetPasswordInfo = viewModel.getAccountList()
        // ORs the underline flag into the existing paint flags, so flags that are already set stay
        // in place.
        requireView().findViewById<TextView>(R.id.txtSignIn).paintFlags =
            requireView().findViewById<TextView>(R.id.txtSignIn).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        requireView().findViewById<TextView>(R.id.txtSignIn).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // back to the sign-in screen
                viewModel.setScreenState(1)
            }
        })
    }

    private fun formatPhoneNumber() {
        var phoneNumber = resetPasswordInfo.formattedPhoneNumber
        val phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()
        val number: Phonenumber.PhoneNumber =
            phoneUtil.parse(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL.toString())
        val txtDescription: TextView = requireView().findViewById(R.id.txtDescription)
        // The number is formatted as it would be dialled from the region named by
        // auth_region_calling_from. It is then prefixed with "+" and placed into the description
        // string.
        txtDescription.text = activity?.resources?.getString(
            R.string.auth_reset_account_desc,
            String.format(
                "+%s",
                phoneUtil.formatOutOfCountryCallingNumber(
                    number,
                    getString(R.string.auth_region_calling_from)
                )
            )
        )
    }

    private fun populateAccountList() {
        // If the fragment has no context, nothing here runs and the list gets no adapter.
        context?.let { context ->
            requireView().findViewById<RecyclerView>(R.id.rlvAccount).layoutManager =
                LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.rlvAccount).adapter =
                object : AccountListAdapter(resetPasswordInfo.accountInfos, context) {
                    override fun onClick(accountInfo: AccountInfos) {
                        // The choice is stored before the screen state changes, because the reset
                        // screen reads its userName when it builds its view.
                        viewModel.accountInfo = accountInfo
                        // go on to the password reset screen
                        viewModel.setScreenState(5)
                    }
                }
        }
    }
}
