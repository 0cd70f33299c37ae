/*
 * Shows a dialog with three tappable choices over the activity-scoped LoginViewModel, so choices
 * made here reach the hosting screen. The sign-in button and the forgot-credentials text each set
 * a screen state on that ViewModel and then dismiss the dialog. The create-anyway text only
 * dismisses it. onStart widens the dialog window to the display width minus 100 pixels.
 */
package com.dratetia.auth.createaccount.view

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.etext.R

class DuplicateEmailDialogFragment : DialogFragment() {

    private lateinit var viewModel: LoginViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_duplicate_email_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping to the activity rather than to this fragment shares the same instance with the
        // host, so setScreenState changes are seen outside the dialog.
        viewModel = ViewModelProvider(activity!!).get(LoginViewModel::class.java)
        requireView().findViewById<MaterialButton>(R.id.sign_in_duplicate_email).let {
            it.setOnClickListener {
                // The state is set before dismiss() so the host reacts even though the dialog is
                // closing.
                viewModel.setScreenState(1)
                dismiss()
            }
        }

        requireView().findViewById<TextView>(R.id.forgotUsernameOrPassword).let {
            it.setOnClickListener {
                viewModel.setScreenState(3)
                dismiss()
            }
        }

        requireView().findViewById<TextView>(R.id.createAccountAnyway).let {
            it.setOnClickListener {
                // The screen state is left untouched, so the host stays on its current screen.
                dismiss()
            }
        }
    }

    override fun onStart() {

        super.onStart()

        //Fit the screen
        val displayMetrics = DisplayMetrics()
        // getMetrics fills displayMetrics in place; for example, a 1080 px wide display gives a
        // dialog width of 980 px.
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val params: WindowManager.LayoutParams? = dialog?.window?.attributes
        params?.width = (displayMetrics.widthPixels - 100)
        // The changed attributes are written back after super.onStart(), once the dialog's window
        // exists.
        dialog?.window?.attributes = params
    }

}
