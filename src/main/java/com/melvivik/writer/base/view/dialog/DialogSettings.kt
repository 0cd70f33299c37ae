package com.melvivik.writer.base.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.model.settings.SettingsItem
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.bl.BlCommon
import java.util.Calendar

class DialogSettings : DialogFragment(), View.OnClickListener {

    /**
     * Receives every row click except back; while it is null, clicks on those rows do nothing.
     */
    private var listener: DialogSettingsListener? = null

    /**
     * Sets the window to fill the screen in both directions once super.onStart has shown the
     * dialog and its window exists.
     */
    override fun onStart() {

        super.onStart()

        val dialog: Dialog? = dialog
        if (dialog != null) {

            val width: Int = ViewGroup.LayoutParams.MATCH_PARENT
            val height: Int = ViewGroup.LayoutParams.MATCH_PARENT
            dialog.window?.setLayout(width, height)

        }
    }

    /**
     * Logs a screen view each time the dialog resumes, so returning to it counts again; context
     * and activity are force-unwrapped and must be attached by now.
     */
    override fun onResume() {

        super.onResume()


        context!!.let {
            EventLogger.getInstance(it).pushScreenViewEvent(activity!!, TAG, "Settings")
        }
    }

    /**
     * setStyle has to run here, before the dialog is built, for the no-title style and theme to
     * apply to it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_DefaultDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.dialog_settings, container)

        //Prevent the Dialog from Closing
        dialog?.setCancelable(false)
        // With both flags off, the system back key and taps outside do not close the dialog; in
        // this class only the back row's dismiss does.
        dialog?.setCanceledOnTouchOutside(false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        //Wire up Views to Events
        requireView().findViewById<LinearLayout>(R.id.dialogSettings_suFLinearLayout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.dialogSettings_toSLinearLayout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.dialogSettings_privacyPolicyLinearLayout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.dialogSettings_helpLinearLayout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.dialogSettings_contactUsLinearLayout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.dialogSettings_signOutLinearLayout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.dialogSettings_backButtonLinearLayout).setOnClickListener(this)

        //Set the Version Statement Text
        val applicationVersionString: String = WriterApplication.getInstance().getApplicationVersionString()
        // The resource is a format template; with a template like "Version %s" and a version
        // string "2.1", the text reads "Version 2.1".
        val versionStatementFormattedString: String = context?.getString(R.string.fragmentSettings_versionStatementText).toString()
        val versionStatement: String = String.format(versionStatementFormattedString, applicationVersionString)
        requireView().findViewById<TextView>(R.id.dialogSettings_versionStatementTextView).text = versionStatement

        //Set the Copyright Statement Text
        val currentYear: Int = Calendar.getInstance()[Calendar.YEAR]
        val copyrightStatementFormattedString: String = context?.getString(R.string.fragmentSettings_copyrightStatementText).toString()
        val copyrightStatement: String = String.format(copyrightStatementFormattedString, currentYear)
        requireView().findViewById<TextView>(R.id.dialogSettings_copyrightStatementTextView).text = copyrightStatement

        /**
         * Focus View for Accessibility
         */
        val context: Context = this.context!!
        // The toolbar title row is the view handed to the accessibility focus helper.
        val linearLayout: LinearLayout = requireView().findViewById(R.id.dialogSettings_toolBarTitleLinearLayout)

        BlCommon.focusViewForAccessibility(context, linearLayout)
    }

    /**
     * Matches the clicked view's id against the rows wired in onViewCreated; a null view or an
     * unknown id falls through every branch and does nothing. The item rows leave the dialog open,
     * so the listener decides whether to dismiss it.
     */
    override fun onClick(view: View?) {

        val viewId: Int? = view?.id ?: null

        if (viewId == R.id.dialogSettings_suFLinearLayout) {

            //User pressed SuF
            listener?.onItemClicked(SettingsItem.FEEDBACK)

        } else if (viewId == R.id.dialogSettings_toSLinearLayout) {

            //User pressed ToS
            listener?.onItemClicked(SettingsItem.TOS)

        } else if (viewId == R.id.dialogSettings_privacyPolicyLinearLayout) {

            //User pressed Privacy Policy
            listener?.onItemClicked(SettingsItem.PRIVACY_POLICY)

        } else if (viewId == R.id.dialogSettings_helpLinearLayout) {

            //User pressed Help
            listener?.onItemClicked(SettingsItem.HELP)

        } else if (viewId == R.id.dialogSettings_contactUsLinearLayout) {

            //User pressed Contact Us
            listener?.onItemClicked(SettingsItem.CONTACT_US)

        } else if (viewId == R.id.dialogSettings_signOutLinearLayout) {

            //User pressed Sign Out
            listener?.onItemClicked(SettingsItem.SIGN_OUT)

        } else if (viewId == R.id.dialogSettings_backButtonLinearLayout) {

            //User pressed Back Button
            Log.d(TAG, "User pressed back button.")
            dismiss()
        }
    }

    /**
     * Implemented by the host to act on the chosen settings row.
     */
    interface DialogSettingsListener {

        fun onItemClicked(item: SettingsItem)
    }

    /**
     * Private, so the listener is set only through the companion's show and updateListener.
     */
    private fun setDialogSettingsListener(listener: DialogSettingsListener?) {

        this.listener = listener
    }

    companion object {

        private val TAG: String = DialogSettings::class.java.simpleName

        /**
         * Stores the listener before showing, so it is in place before the user can click any row.
         */
        fun show(supportFragmentManager: FragmentManager, listener: DialogSettingsListener) {

            val fragment = DialogSettings()
            fragment.setDialogSettingsListener(listener)
            fragment.show(supportFragmentManager, TAG)
        }

        /**
         * Looks the dialog up by the tag show used and sets its listener, which is how a
         * framework-recreated dialog gets one; it does nothing if the tag finds no fragment or
         * finds one of another type.
         */
        fun updateListener(supportFragmentManager: FragmentManager, listener: DialogSettingsListener) {

            val fragment: Fragment? = supportFragmentManager.findFragmentByTag(TAG)

            if (fragment != null && fragment is DialogSettings) {

                val dialogSettingsFragment: DialogSettings = fragment

                dialogSettingsFragment.setDialogSettingsListener(listener)
            }
        }
    }
}
