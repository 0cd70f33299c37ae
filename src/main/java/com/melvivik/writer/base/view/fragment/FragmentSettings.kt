package com.melvivik.writer.base.view.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar

import java.util.Calendar

/**
 * The fragment is its own OnClickListener, so onClick tells rows apart by view id, and an id with
 * no branch does nothing.
 */
class FragmentSettings : FragmentBase(), View.OnClickListener {

    /**
     * Number of taps on the version text in the current three-second window. It is set to 1 when a
     * window opens and back to 0 after the fifth tap.
     */
    private var count = 0
    /**
     * Time of the first tap in the current window in milliseconds, or 0 when no window is open.
     */
    private var startMillis: Long = 0

    /* -- OnClickListeners ----------------------------- */



    override fun onClick(view: View?) {
        // When view is null, id is null, no branch in the when matches, and the click is ignored.
        val id = view?.id

        when (id) {

            R.id.fragmentSettings_suFLinearLayout -> {
                openFeedback()
            }

            R.id.fragmentSettings_supportLinearLayout -> {

                // context!! and activity!! throw if the fragment is detached when the click
                // arrives.
                EventLogger.getInstance(context!!).pushScreenViewEvent(activity!!, TAG, "Settings: Support")

                UiCommon.openActivityWebView(
                        context!!,
                        getString(R.string.fragmentSettings_supportText),
                        "https://help.publisher-docs.example/writer/stu/en-us/Content/index.htm")
            }

            R.id.fragmentSettings_contactUsLinearLayout -> {

                EventLogger.getInstance(context!!).pushScreenViewEvent(activity!!, TAG, "Settings: Contact Us")

                UiCommon.openActivityWebView(
                        context!!,
                        getString(R.string.fragmentSettings_contactUsText),
                        "https://www.publisher.example/us/contact-us.html")
            }

            R.id.fragmentSettings_toSLinearLayout -> {

                EventLogger.getInstance(context!!).pushScreenViewEvent(activity!!, TAG, "Settings: Terms Of Service")

                UiCommon.openActivityWebView(
                        context!!,
                        getString(R.string.fragmentSettings_toSText),
                        "https://pi.publisher-ed.example/v1/piapi/login/static/html/EULA.html")
            }

            R.id.fragmentSettings_privacyPolicyLinearLayout -> {

                EventLogger.getInstance(context!!).pushScreenViewEvent(activity!!, TAG, "Settings: Privacy Policy")

                UiCommon.openActivityWebView(
                        context!!,
                        getString(R.string.fragmentSettings_privacyPolicyText),
                        "https://pi.publisher-ed.example/v1/piapi/login/static/html/PrivacyPolicy.html")
            }

            R.id.fragmentSettings_signOutLinearLayout -> {
                signOut()
            }

        }
    }



    /* -- Interactions ---------------------------------- */

    private fun openFeedback() {

        Log.d(TAG, "Feedback button clicked")

        // With no listener attached, the feedback request is dropped without any message. The host
        // decides what opening feedback means.
        if (fragmentBaseInteractionListener != null) {
            fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(FragmentBaseInteractions.ACTION_OPEN_FEEDBACK))
        }



    }

    private fun signOut(){

        Log.d(TAG, "Sign out button clicked.")

        if (fragmentBaseInteractionListener != null) {
            // This only asks the host to log out. The fragment clears no state of its own.
            fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(FragmentBaseInteractions.ACTION_LOGOUT_REQUESTED))
        }
    }


    /* -- Life Cycle ----------------------------- */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)



        // RowItem LinearLayout click Listeners
        view.findViewById<LinearLayout>(R.id.fragmentSettings_suFLinearLayout).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.fragmentSettings_supportLinearLayout).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.fragmentSettings_contactUsLinearLayout).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.fragmentSettings_toSLinearLayout).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.fragmentSettings_privacyPolicyLinearLayout).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.fragmentSettings_signOutLinearLayout).setOnClickListener(this)

        // Version statement
        val applicationVersionString = WriterApplication.getInstance().getApplicationVersionString()
        val fragmentSettings_versionStatementText = context?.getString(R.string.fragmentSettings_versionStatementText).toString()
        // The resource text is a format pattern that receives the version string. For example, the
        // pattern "Version %s" with "2.1" gives "Version 2.1".
        val final_fragmentSettings_versionStatementText = String.format(fragmentSettings_versionStatementText, applicationVersionString)
        (view.findViewById(R.id.fragmentSettings_versionStatementTextView) as TextView)!!.text = final_fragmentSettings_versionStatementText

        // Tapping the version statement five times within three seconds shows the full version string
        if ( ! BlCommon.isAccessibilityEnabled(activity!!)) {
            (view!!.findViewById(R.id.fragmentSettings_versionStatementTextView) as TextView)!!.setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View?) {
                    val currentTime = System.currentTimeMillis()
                    // The window is measured from the first tap, not from the last one. Taps at 0,
                    // 1000, 2000, 2500 and 2900 ms count 1 to 5 and show the toast. A tap at 3100
                    // ms after the first would open a new window with count 1.
                    if (startMillis == 0L || currentTime - startMillis > 3000) {
                        startMillis = currentTime
                        count = 1
                    } else {
                        count++
                    }

                    if (count == 5) {
                        // Resetting both fields makes a sixth tap start a fresh window instead of
                        // counting on from five.
                        count = 0
                        startMillis = 0
                        // Here the version string is requested with true, unlike the no-argument
                        // call used for the visible statement text.
                        Toast.makeText(activity, WriterApplication.getInstance().getApplicationVersionString(true), Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }

        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val fragmentSettings_copyrightStatementText = context?.getString(R.string.fragmentSettings_copyrightStatementText).toString()
        val final_fragmentSettings_copyrightStatementText = String.format(fragmentSettings_copyrightStatementText, currentYear)
        (view.findViewById(R.id.fragmentSettings_copyrightStatementTextView) as TextView)!!.text = final_fragmentSettings_copyrightStatementText

        // Custom Action Bar
        initializeActionBar()

    }
    override fun onResume() {
        super.onResume()

        // Logs the "Settings" screen view every time the fragment resumes. This is separate from
        // the per-row events logged on click.
        EventLogger.getInstance(context!!).pushScreenViewEvent(activity!!, TAG, "Settings")
    }




    /* -- Settings UI Initialization ------------------------- */

    private fun initializeActionBar() {
        // view!! holds here only because this runs from onViewCreated, after the view exists.
        view!!.findViewById<CustomActionBar>(R.id.fragmentSettings_customActionBar).setCustomActionBarListener(object : CustomActionBar.CustomActionBarListener {
            override fun onActionbarClicked(menuItem: CustomActionBar.MenuItem, selectedTopic: Bundle?) {
                // The action bar listener only logs the clicked item and starts no navigation.
                Log.d(TAG, "Clicked item: " + menuItem)
            }
        })
        view!!.findViewById<CustomActionBar>(R.id.fragmentSettings_customActionBar).focusTitleView()
    }

    /* -- Static Utility ------------------------- */

    companion object {

        /**
         * The class's simple name, used as the log tag and as the screen name passed to
         * EventLogger.
         */
        val TAG: String = FragmentSettings::class.java.simpleName

        /**
         * Takes no arguments and returns a new fragment with no arguments Bundle set.
         */
        fun newInstance(): FragmentSettings {
            return FragmentSettings()
        }
    }







}
