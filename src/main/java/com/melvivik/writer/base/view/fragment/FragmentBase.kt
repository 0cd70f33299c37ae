/*
 * Base Fragment that screens extend to share host callbacks, event-bus registration, progress
 * dialogs, orientation locking, action-bar titles and a settings menu. onAttach requires the host
 * context to implement OnFragmentBaseInteractionListener and keeps it until onDetach, and every
 * navigation request is sent back through that listener as a FragmentBaseInteractions action code.
 * The action-bar helpers take their title from the application's default project and can ask the
 * host, after a short delay, to open project selection. The settings menu is a dialog or a popup
 * window depending on accessibility, and both report the choice to onItemClicked. Tooltip
 * dismissals are recorded by id and then trigger a delayed orientation reset.
 */
package com.melvivik.writer.base.view.fragment

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.View

import androidx.fragment.app.Fragment

import com.melvivik.libs.tooltips.NexusTooltip
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.model.settings.SettingsItem
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar
import com.melvivik.writer.base.view.dialog.DialogCustomProgress
import com.melvivik.writer.base.view.dialog.DialogSettings
import com.melvivik.writer.base.view.dialog.PopupWindowSettings
import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategoryItem
import com.melvivik.writer.lib.projects.model.project.PWProject

/**
 * Implements the tooltip-dismiss and settings listener interfaces itself, so subclasses can pass
 * this to DialogSettings, PopupWindowSettings and BlCommon.getNexusTooltip without writing their
 * own listeners.
 */
open class FragmentBase : Fragment(), NexusTooltip.OnDismissListener,
    PopupWindowSettings.PopupWindowSettingsListener, DialogSettings.DialogSettingsListener {

    companion object {

        /**
         * Uses FragmentBase's simple name, not the subclass's, so every subclass logs under the
         * same tag, and it is also the default fragmentName in
         * setCustomActionbarTitleWithProjectName.
         */
        val TAG: String = FragmentBase::class.java.simpleName
    }

    /**
     * Set in onAttach and cleared in onDetach; callers use ?. so interactions that fire after
     * detach, such as delayed runnables, are dropped.
     */
    var fragmentBaseInteractionListener: OnFragmentBaseInteractionListener? = null

    /**
     * Subclasses must set this to true before the fragment leaves, or onStop keeps the bus
     * registration and it ends only in onDetach.
     */
    var isFragmentGoingToExit: Boolean = false

    //Tooltips
    protected var mTooltipForSelectProject: NexusTooltip? = null

    /**
     * JvmOverloads also generates a no-argument overload for Java callers, which shows the dialog
     * with an empty message.
     */
    @JvmOverloads
    protected fun showProgressDialog(message: String = "") {
        // When the fragment is detached, activity!! throws NullPointerException, which the generic
        // catch logs, so a call while detached does nothing visible.
        try {
            DialogCustomProgress.showCustomDialog(activity!!.supportFragmentManager, message)
        } catch (ise: IllegalStateException) {
            Log.d(TAG, "[IllegalStateException]Exception Occurred:" + ise.message)
        } catch (e: Exception) {
            Log.d(TAG, "[Exception]Exception Occurred:" + e.message)
        }
    }

    protected fun hideProgressDialog() {
        try {
            // Same handling as showProgressDialog, so hiding while detached is only logged.
            DialogCustomProgress.hideCustomDialog(activity!!.supportFragmentManager)
        } catch (ise: IllegalStateException) {
            Log.d(TAG, "[IllegalStateException]Exception Occurred:" + ise.message)
        } catch (e: Exception) {
            Log.d(TAG, "[Exception]Exception Occurred:" + e.message)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //Development note: Needed so any fragment that implements this dialog settings fragment will handle clicks safely
        if (savedInstanceState != null) {
            DialogSettings.updateListener(fragmentManager!!, this)
        }
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "FragmentBase:onStart()")
        // Registers on every start; unregistering is split between a conditional step in onStop
        // and an unconditional one in onDetach.
        BusManager.register(this)
    }

    override fun onStop() {
        Log.d(TAG, "FragmentBase:onStop()")
        //Bus manager is only unregistered here when the fragment is about to exit
        if (isFragmentGoingToExit) {
            // This is the only unregister in the stop path, and it happens only after a subclass
            // flagged the exit.
            BusManager.unregister(this)
            Log.d(TAG, "FragmentBase:onStop():Bus manager unregistered.")
        }
        super.onStop()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Log.d(TAG, "FragmentBase:onAttach()")
        // Fails fast at attach time, so any host without the listener crashes here instead of
        // later inside a callback.
        if (context is OnFragmentBaseInteractionListener) {
            fragmentBaseInteractionListener = context
        } else {
            throw RuntimeException(context.toString()
                    + " must implement OnFragmentBaseInteractionListener")
        }
    }

    override fun onDetach() {
        Log.d(TAG, "FragmentBase:onDetach()")
        // Runs whether or not isFragmentGoingToExit was set, so bus registration never outlives
        // attachment.
        BusManager.unregister(this)
        fragmentBaseInteractionListener = null
        super.onDetach()
    }

    /**
     * The contract a host activity must fulfil; the extraBundle parameter defaults to null, so
     * most calls pass only the action.
     */
    interface OnFragmentBaseInteractionListener {

        /**
         * The bundle travels as a separate argument; the interaction object's own extraBundle
         * field is left null by every call in this class.
         */
        fun onFragmentBaseInteraction(interaction: FragmentBaseInteractions, extraBundle: Bundle? = null)

        fun onAccessibilityUpdateTitleRequest(title: String)
    }

    /**
     * Locks the activity at its current orientation; onDismiss releases the lock through
     * resetOrientationAfterDelay.
     */
    fun fixOrientation() {
        try {
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        } catch (e: Exception) {
            Log.d(TAG, "Exception Occurred:" + e.message)
        }
    }

    protected fun resetOrientation() {
        try {
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } catch (e: Exception) {
            Log.d(TAG, "Exception Occurred:" + e.message)
        }
    }

    /**
     * Handler() binds to the calling thread's Looper, and the reset runs 500 ms later even if the
     * fragment has since detached, in which case activity!! throws inside resetOrientation and the
     * error is only logged.
     */
    fun resetOrientationAfterDelay() {
        Handler().postDelayed({ resetOrientation() }, 500)
    }

    /**
     * activity!! sits outside any try here, so calling this while detached throws
     * NullPointerException to the caller.
     */
    protected fun hasCalendarPermissions(): Boolean {
        return UiCommon.checkRuntimePermissions(
            activity!!,
            UiCommon.CALENDAR_PERMISSIONS
        )
    }

    /**
     * Every ACTION_ constant is a distinct Int, and the receiver tells requests apart only by
     * action, so a new constant needs a value no other constant uses.
     */
    open class FragmentBaseInteractions(val action: Int, var extraBundle: Bundle? = null) {

        companion object {

            const val ACTION_OPEN_PROJECT_DETAILS = 7862

            const val ACTION_OPEN_NOTEBOOK = 7866
            const val ACTION_OPEN_SOURCES = 7865

            const val ACTION_REFRESH_PROJECT_LIST = 7888

            const val ACTION_LOGOUT_REQUESTED = 7867

            const val ACTION_ON_BACK_PRESSED = 7890

            const val ACTION_ON_CHECKLIST_CATEGORY_SUCCESS = 7887

            const val ACTION_OPEN_ADD_SOURCES = 7868
            const val ACTION_OPEN_BARCODE_SCANNER = 7873
            const val ACTION_OPEN_SELECT_PROJECT = 7889
            const val ACTION_OPEN_SOURCE_DELETE_CONFIRMATION = 7869
            const val ACTION_OPEN_NOTE_VIEW = 7872
            const val ACTION_OPEN_GROUP_NOTEBOOK = 7871
            const val ACTION_OPEN_NOTE_CREATE = 7877
            const val ACTION_OPEN_NOTE_EDIT = 7878
            const val ACTION_OPEN_PROJECT_CREATE = 7874

            const val ACTION_OPEN_PROJECT_EDIT = 7875

            const val ACTION_OPEN_ADD_TASK_DIALOG = 7882
            const val ACTION_OPEN_EDIT_CHECKLIST_SECTION = 7883
            const val ACTION_OPEN_CHECKLIST_ITEM_CREATE = 7884
            const val ACTION_OPEN_CHECKLIST_ITEM_EDIT = 7885

            const val ACTION_DELETE_PROJECT_CONFIRMATION = 7881

            const val ACTION_OPEN_FEEDBACK = 7891

            const val ACTION_DELETE_CHECKLIST_ITEMS_CONFIRMATION = 7886

            const val ACTION_REFRESH_REVIEW = 7880
        }
    }

    /**
     * Bundle keys for the extras sent with interactions; only BUNDLE_KEY_FRAGMENT_NAME is written
     * in this class.
     */
    open class FragmentBaseInteractionsExtra {

        companion object {

            const val BUNDLE_KEY_SHOW_PAST_PROJECTS = "bundle_key_show_past_projects"

            const val BUNDLE_KEY_SELECTED_NOTE = "bundle_key_selected_note"
            const val BUNDLE_KEY_SELECTED_NOTE_GROUP = "bundle_key_selected_note_group"
            const val BUNDLE_KEY_FRAGMENT_NAME = "bundle_key_fragment_name"
        }
    }

    /**
     * Sets the action-bar title and its accessibility description right away, then checks 200 ms
     * later whether to ask the host for the select-project screen.
     */
    protected fun setCustomActionbarTitleWithProjectName(
        customActionBar: CustomActionBar,
        defaultTitle: String = getString(R.string.appName),
        isProjectSelectorVisible: Boolean = false,
        shouldOpenSelectProjectScreen: Boolean = false,
        fragmentName: String = FragmentBase.TAG
    ) {

        // For example, with a default project named "Essay" the title is "Essay"; with no project,
        // or a project with a null name, it is defaultTitle.
        val actionbarTitle = getActionbarTitle(defaultTitle)
        var actionbarContentDescription = String.format(
            getString(R.string.baseActionBar_contentDescriptionProjectSelectedIsText),
            actionbarTitle
        )

        // The placeholder check only works when the caller passes the select-project string as
        // defaultTitle, because that is the only way the title can equal it.
        if (isProjectSelectorVisible) {

            actionbarContentDescription =
                if (actionbarTitle == getString(R.string.baseActionBar_titleSelectProject)) {

                    getString(R.string.baseActionBar_contentDescriptionProjectNotSelectedText)

                } else {

                    String.format(
                        getString(R.string.baseActionBar_contentDescriptionProjectSelectedText),
                        actionbarTitle
                    )
                }
        }

        // Delayed so the check runs after the current frame's work; the isAdded guard stops
        // getString and the listener call from running on a fragment that left in the meantime.
        Handler().postDelayed({

            if (!isAdded) return@postDelayed

            // Both must hold: no named project was found, so the placeholder title is showing, and
            // the caller opted in.
            val mustOpenSelectProjectScreen =
                actionbarTitle == getString(R.string.baseActionBar_titleSelectProject)
                        && shouldOpenSelectProjectScreen

            if (mustOpenSelectProjectScreen) {

                val interactionBundle = Bundle()

                interactionBundle.putString(
                    FragmentBaseInteractionsExtra.BUNDLE_KEY_FRAGMENT_NAME, fragmentName
                )

                // The fragment name goes in the separate bundle argument, keyed by
                // BUNDLE_KEY_FRAGMENT_NAME, so the host can tell which screen asked.
                fragmentBaseInteractionListener?.onFragmentBaseInteraction(
                    FragmentBaseInteractions(
                        FragmentBaseInteractions.ACTION_OPEN_SELECT_PROJECT
                    ), interactionBundle
                )
            }

        }, 200L)

        // Runs synchronously, before the delayed select-project check fires.
        customActionBar.setTitle(actionbarTitle, actionbarContentDescription)

    }

    /**
     * A non-null name on the application's default project wins over defaultTitle; this method
     * does not fail on a missing project.
     */
    protected fun getActionbarTitle(defaultTitle: String = getString(R.string.appName)): String {

        var actionbarTitle = defaultTitle

        val selectedProject = WriterApplication.getInstance().defaultProject

        if (selectedProject != null) {

            val selectedProjectName = selectedProject.getProjectName()

            if (selectedProjectName != null) {

                actionbarTitle = selectedProjectName
            }
        }

        return actionbarTitle
    }

    /**
     * Unlike the project variant, this does no project lookup; the given title is used as-is and
     * also formatted into the description.
     */
    protected fun setCustomActionbarTitleWithNoteTitle(
        customActionBar: CustomActionBar,
        actionbarTitle: String = getString(R.string.appName)
    ) {

        val actionbarContentDescription = String.format(
            getString(R.string.baseActionBar_contentDescriptionNoteSelectedIsText),
            actionbarTitle
        )

        customActionBar.setTitle(actionbarTitle, actionbarContentDescription)
    }

    /**
     * Same pattern as the note-title variant, with a description string for note groups.
     */
    protected fun setCustomActionbarTitleWithNoteGroup(
        customActionBar: CustomActionBar,
        actionbarTitle: String = getString(R.string.appName)
    ) {

        val actionbarContentDescription = String.format(
            getString(R.string.baseActionBar_contentDescriptionNoteGroupSelectedIsText),
            actionbarTitle
        )

        customActionBar.setTitle(actionbarTitle, actionbarContentDescription)
    }

    /**
     * Looks up the item's category in projectChecklist, adds event-specific fields, then builds
     * and pushes one GTM event.
     */
    fun sendChecklistAnalyticsEvent(
        selectedProject: PWProject,
        projectChecklist: List<PWChecklistCategory>,
        checklistCategoryItem: PWChecklistCategoryItem,
        eventTag: String,
        eventKey: String,
        screenName: String,
        responseStatus: String,
        debugMessage: String? = null
    ) {

        var checkListItemId: String? = checklistCategoryItem.itemId
        var checkListItemTitle: String? = checklistCategoryItem.itemTitle

        var checkListItemType: String? = null

        var checkListCategoryId = ""

        var checkListCategoryTitle = ""

        // Scans every category with no early exit, so if several share the item's categoryId the
        // last one wins; if none match, id and title stay empty strings. A matching category must
        // have a non-null id and name, or !! throws outside the try below.
        projectChecklist.forEach { localCategory ->

            if (localCategory.categoryId == checklistCategoryItem.categoryId) {

                checkListCategoryId = localCategory.categoryId!!

                checkListCategoryTitle = localCategory.categoryName!!
            }
        }

        // Only status events carry a type: an item with itemIsComplete true yields "complete",
        // otherwise "incomplete"; other event keys leave the type null.
        if (eventKey == "checklist_item_status") {

            checkListItemType =
                if (checklistCategoryItem.itemIsComplete) "complete" else "incomplete"

        } else if (eventKey == "checklist_item_rearrange") {

            //Item id and title are not sent for rearrange events
            checkListItemId = null
            // Rearrange events still send the category and project fields.
            checkListItemTitle = null
        }

        // Errors here, including activity!! or context!! on a detached fragment, are logged and
        // never reach the caller.
        try {

            val eventBuilder = EventLogger.GTMEvent.Builder(
                activity!!, eventTag, eventKey, screenName, responseStatus
            )

            eventBuilder.setChecklistEvent(

                selectedProject.getProjectId(), selectedProject.getProjectName(), checkListItemId,
                checkListItemTitle, checkListCategoryId, checkListCategoryTitle, checkListItemType
            )

            // debugMessage defaults to null, and that null is passed through to the builder.
            eventBuilder.setDebugMessage(debugMessage)

            EventLogger.getInstance(context!!).pushEvent(eventBuilder.build())

        } catch (e: Exception) {

            Log.d(TAG, "Exception Occurred: " + e.message)
        }

    }

    /**
     * Both branches report the selection to onItemClicked, because this fragment is passed as the
     * listener.
     */
    protected fun openMoreOptions(view: View) {

        //With accessibility enabled the settings are shown in a dialog instead of a popup window
        if (BlCommon.isAccessibilityEnabled(context!!)) {

            // This dialog is the one that onViewCreated re-wires through
            // DialogSettings.updateListener after recreation.
            DialogSettings.show(fragmentManager!!, this)

        } else {

            PopupWindowSettings.show(context!!, view, this)
        }
    }

    /**
     * Feedback and sign-out are forwarded to the host as actions; the four web-page items log a
     * screen view, then open a web view; every other item is ignored.
     */
    override fun onItemClicked(item: SettingsItem) {

        when (item) {

            SettingsItem.FEEDBACK -> {
                Log.d(FragmentSettings.TAG, "Feedback button clicked")
                fragmentBaseInteractionListener?.onFragmentBaseInteraction(
                    FragmentBaseInteractions(
                        FragmentBaseInteractions.ACTION_OPEN_FEEDBACK
                    )
                )
            }

            SettingsItem.TOS -> {

                // The screen view is pushed before the web view opens, so it is logged even if
                // opening the page fails.
                EventLogger.getInstance(context!!).pushScreenViewEvent(
                    activity!!,
                    TAG,
                    "Settings: Terms Of Service"
                )

                UiCommon.openActivityWebView(
                    context!!,
                    getString(R.string.fragmentSettings_toSText),
                    "https://legal.example/eula.html"
                )
            }

            SettingsItem.PRIVACY_POLICY -> {

                EventLogger.getInstance(context!!).pushScreenViewEvent(
                    activity!!,
                    TAG,
                    "Settings: Privacy Policy"
                )

                UiCommon.openActivityWebView(
                    context!!,
                    getString(R.string.fragmentSettings_privacyPolicyText),
                    "https://legal.example/privacy-policy.html"
                )
            }

            SettingsItem.HELP -> {

                EventLogger.getInstance(context!!).pushScreenViewEvent(
                    activity!!,
                    TAG,
                    "Settings: Support"
                )

                UiCommon.openActivityWebView(
                    context!!,
                    getString(R.string.fragmentSettings_supportText),
                    "https://help.example/index.htm"
                )
            }

            SettingsItem.CONTACT_US -> {

                EventLogger.getInstance(context!!).pushScreenViewEvent(
                    activity!!,
                    TAG,
                    "Settings: Contact Us"
                )

                UiCommon.openActivityWebView(
                    context!!,
                    getString(R.string.fragmentSettings_contactUsText),
                    "https://www.company.example/contact-us.html"
                )
            }

            // Sign-out does nothing here beyond the request; the host decides how to log out.
            SettingsItem.SIGN_OUT -> {

                Log.d(TAG, "Sign out button clicked.")

                fragmentBaseInteractionListener?.onFragmentBaseInteraction(
                    FragmentBaseInteractions(
                        FragmentBaseInteractions.ACTION_LOGOUT_REQUESTED
                    )
                )
            }

            else -> {
            }
        }
    }

    /**
     * The tooltip points at the project selector, so it is shown only when a project is already
     * selected.
     */
    protected fun showSelectProjectTooltip(anchorView: View) {

        val selectProjectTitle = getString(R.string.baseActionBar_titleSelectProject)

        // Passing the placeholder as the default makes equality a test for "no named project":
        // with project "Essay" the title differs, so the method continues; with none, it returns.
        val actionbarTitle = getActionbarTitle(selectProjectTitle)

        val hasSelectedProject = actionbarTitle != selectProjectTitle

        if (!hasSelectedProject) {

            return
        }

        // Tooltip id 9904 is checked against the stored shown state, so once it is recorded as
        // shown it is not offered again.
        if (BlCommon.shouldShowTooltip(context!!, 9904)) {

            if (BlCommon.isAccessibilityEnabled(context!!)) {

                // The try covers only posting the runnable; the code inside runs 5000 ms later,
                // outside this catch.
                try {
                    Handler().postDelayed({

                        if (!isAdded) return@postDelayed

                        // Screen readers get the tooltip text through the anchor's content
                        // description, since no visual tooltip is shown on this path.
                        anchorView.contentDescription = getString(R.string.tooltips_selectProjectTitle) +
                                getString(R.string.tooltips_selectProjectSubText)

                        // On this path the tooltip is marked shown here, because onDismiss never
                        // fires without a visual tooltip.
                        BlCommon.setTooltipShown(context!!, 9904)

                    }, 5000)

                } catch (e: Exception) {

                    Log.d(TAG, "Content description error: {$e} ")
                }

            } else {

                // Passing this as the dismiss listener routes the close to onDismiss, which
                // records id 9904 as shown.
                mTooltipForSelectProject = BlCommon.getNexusTooltip(
                    context!!, 9904, anchorView, getString(R.string.tooltips_selectProjectTitle),
                    getString(R.string.tooltips_selectProjectSubText), Gravity.BOTTOM, this
                )

                mTooltipForSelectProject?.show()
            }
        }
    }

    /**
     * Records ids 9904, 9903 and 9905 as shown and ignores any other id; the orientation reset
     * follows for every id.
     */
    override fun onDismiss(tooltip: NexusTooltip?, tooltipId: Int) {

        when (tooltipId) {

            9904 -> BlCommon.setTooltipShown(context!!, 9904)

            9903 -> BlCommon.setTooltipShown(context!!, 9903)

            9905 -> BlCommon.setTooltipShown(context!!, 9905)
        }

        // Releases any lock from fixOrientation 500 ms after the tooltip closes.
        resetOrientationAfterDelay()
    }


}
