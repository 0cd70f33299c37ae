/*
 * Shows a confirmation dialog whose two buttons both report through the activity-scoped
 * LoginViewModel and then close it. Decline also records the refusal, while cancel only resets the
 * message code. Sharing the activity's ViewModel is what lets the policy screen that opened the
 * dialog see these changes. onStart widens the window to nearly the full screen width.
 */
package com.dratetia.auth.login.view

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.etext.R

class EulaPolicyDialogFragment : DialogFragment() {

    private lateinit var viewModel: LoginViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.auth_dialog_eulapolicy, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity rather than this fragment, so it is the same instance the policy
        // screen uses; activity!! throws if the fragment is detached.
        viewModel = ViewModelProvider(activity!!).get(LoginViewModel::class.java)
        requireView().findViewById<MaterialButton>(R.id.btn_decline).setOnClickListener {
            viewModel.declinedEulaPolicy()
            // -1 matches none of the codes the policy screen's observer handles, so it leaves no
            // dialog pending.
            viewModel.setMessageCode(-1)
            dismiss()
        }
        requireView().findViewById<MaterialButton>(R.id.btn_cancel).setOnClickListener {
            viewModel.setMessageCode(-1)
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val params = dialog?.window?.attributes
        // Example: on a 1080-pixel-wide display the dialog becomes 980 pixels wide.
        params?.width = displayMetrics.widthPixels - 100
        dialog?.window?.attributes = params
    }
}
