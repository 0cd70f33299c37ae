/*
 * Shows a single-button message dialog whose title, message and optional follow-up screen state
 * come from arguments built by newInstance. onViewCreated copies the title and message into the
 * layout only when they are non-empty. Otherwise the layout's own text stays. Pressing OK takes
 * the activity-scoped LoginViewModel, sets its message code to -1, applies the stored screen state
 * if it is non-zero, then dismisses. Creating the fragment through newInstance puts these
 * arguments in place before the view is built.
 */
package com.dratetia.auth.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.button.MaterialButton
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.etext.R

class CustomPositiveBtnDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.auth_offline_mode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // A missing or empty title leaves the header text defined in the layout.
        arguments?.getString(TITLE)?.takeIf { it.isNotEmpty() }?.let { title ->
            requireView().findViewById<TextView>(R.id.header).let { view ->
                view.text = title
            }
        }

        arguments?.getString(MESSAGE)?.takeIf { it.isNotEmpty() }?.let { message ->
            requireView().findViewById<TextView>(R.id.description).let { view ->
                view.text = message
            }
        }

        requireView().findViewById<MaterialButton>(R.id.offline_ok).let { view ->
            view.setOnClickListener {
                // The ViewModel is looked up only at click time and is scoped to the activity, so
                // the reset is visible to the host screen.
                val viewModel = ViewModelProviders.of(requireActivity()).get(LoginViewModel::class.java)
                viewModel.setMessageCode(-1)
                // getInt falls back to 0 when the key is absent, so 0 means "no change". For
                // example, newInstance("t", "m", 2) calls setScreenState(2), while
                // newInstance("t", "m") or a screenState of 0 leaves the state alone.
                arguments?.getInt(SCREEN_STATE, 0)?.takeIf { it != 0 }?.let { screenState ->
                    viewModel.setScreenState(screenState)
                }
                dismiss()
            }
        }

    }

    companion object {

        private const val TITLE = "TITLE"
        private const val MESSAGE = "MESSAGE"
        private const val SCREEN_STATE = "SCREEN_STATE"

        /**
         * Only non-null screenState values are written to the bundle, which is what lets the click
         * handler's 0 default stand for omission.
         */
        fun newInstance(
            title: String,
            message: String,
            screenState: Int? = null
        ): CustomPositiveBtnDialogFragment {
            val bundle = Bundle().apply {
                putString(TITLE, title)
                putString(MESSAGE, message)
                screenState?.let {
                    putInt(SCREEN_STATE, it)
                }
            }
            return CustomPositiveBtnDialogFragment().apply {
                arguments = bundle
            }
        }

    }

}
