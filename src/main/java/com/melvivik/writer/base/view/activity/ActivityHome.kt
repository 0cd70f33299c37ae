/*
 * Runs the app's main screen: a bottom navigation bar over one container frame whose content is
 * swapped by fragment tag. Fragments, dialogs and tooltips call back into this activity, which
 * turns each request into a fragment switch, a child activity launch, or a refresh call on a
 * fragment looked up by its tag. mFragmentTag is the shared record of the visible screen:
 * loadFragment and the direct switchFragment callers write it, while onBackPressed,
 * onSaveInstanceState and onCreate read it. Results from child activities come back through
 * onActivityResult and are mostly pushed into attached fragments after a 500 ms delay. Boolean
 * refresh flags hold a pending list refresh until that list's tab is next loaded.
 */
package com.melvivik.writer.base.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvivik.libs.tooltips.NexusTooltip
import com.melvivik.mii.mediaplayertest.mediaplayer.view.activity.ActivityAudioFullScreen
import com.melvivik.mii.mediaplayertest.mediaplayer.view.activity.ActivityVideoFullScreen
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.model.project.CategoryItem
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.tool.barcodescanner.view.activity.ActivityBarcodeCapture
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.bl.BlCommonGuide
import com.melvivik.writer.base.util.ui.BottomNavigationHelper
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.util.ui.UiCommonGuide
import com.melvivik.writer.base.view.activity.guide.ActivityWebViewAsset
import com.melvivik.writer.base.view.dialog.DialogCustomAlert
import com.melvivik.writer.base.view.dialog.project.DialogAddTask
import com.melvivik.writer.base.view.fragment.FragmentBase
import com.melvivik.writer.base.view.fragment.FragmentSettings
import com.melvivik.writer.base.view.fragment.guide.FragmentAsset
import com.melvivik.writer.base.view.fragment.guide.FragmentAssetBase
import com.melvivik.writer.base.view.fragment.guide.FragmentAssetBookmark
import com.melvivik.writer.base.view.fragment.guide.FragmentAssetCoreConcept
import com.melvivik.writer.base.view.fragment.guide.FragmentAssetSearch
import com.melvivik.writer.base.view.fragment.guide.FragmentGuide
import com.melvivik.writer.base.view.fragment.notes.FragmentNoteGroup
import com.melvivik.writer.base.view.fragment.notes.FragmentNotebook
import com.melvivik.writer.base.view.fragment.notes.FragmentViewNote
import com.melvivik.writer.base.view.fragment.project.FragmentChecklistEditSection
import com.melvivik.writer.base.view.fragment.project.FragmentProjectDetails
import com.melvivik.writer.base.view.fragment.project.FragmentProjectsBase
import com.melvivik.writer.base.view.fragment.source.FragmentCitationAddToProject
import com.melvivik.writer.base.view.fragment.source.FragmentCitationBase
import com.melvivik.writer.base.view.fragment.source.FragmentSearchBarcodeBookResults
import com.melvivik.writer.base.view.fragment.source.FragmentSearchCitationResults
import com.melvivik.writer.base.view.fragment.source.FragmentSources
import com.melvivik.writer.base.view.fragment.source.FragmentSourcesSearch
import com.melvivik.writer.lib.citation.model.PWCitationBase
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategoryItem
import com.melvivik.writer.lib.projects.model.notes.PWNote
import com.melvivik.writer.lib.projects.model.project.PWProject
import com.melvivik.writer.lib.wg.model.PWAsset
import com.melvivik.writer.lib.wg.model.PWContentType
import com.melvivik.writer.lib.wg.model.PWSubLesson

import java.util.Calendar
import java.util.Date

/**
 * Implements every listener interface its fragments and dialogs expect, so they can reach this
 * activity without knowing it. Request codes and action numbers are matched directly in the when
 * blocks below, so a sender and this class must use the same number.
 */
class ActivityHome : ActivityBase(),
    BottomNavigationView.OnNavigationItemSelectedListener,
    FragmentBase.OnFragmentBaseInteractionListener,
    FragmentGuide.FragmentGuideListener,
    FragmentAssetBase.FragmentAssetBaseListener,
    FragmentCitationBase.OnFragmentCitationBaseInteractionListener,
    DialogAddTask.DialogAddTaskListener,
    NexusTooltip.OnDismissListener {

    /**
     * Holds the request codes and the keys for saved state. Each request code must stay distinct,
     * because onActivityResult tells results apart by the code alone.
     */
    companion object {

        private val TAG = ActivityHome::class.java.simpleName

        /**
         * REQ_CODE_PROJECT_SELECT and the four codes after it all start the same select-project
         * screen. The caller picks one of them by fragment name, and onActivityResult handles all
         * five in a single branch.
         */
        private const val REQ_CODE_PROJECT_CREATE = 6931
        private const val REQ_CODE_PROJECT_UPDATE = 6932
        private const val REQ_CODE_PROJECT_SELECT = 6933
        private const val REQ_CODE_PROJECT_SELECT_SOURCES_SEARCH = 6934
        private const val REQ_CODE_PROJECT_SELECT_SAVE_SOURCES = 6935
        private const val REQ_CODE_PROJECT_SELECT_NOTEBOOK = 6936
        private const val REQ_CODE_PROJECT_VIEW_PROJECT_DETAIL = 6937
        private const val REQ_CODE_NOTE_CREATE = 6938
        private const val REQ_CODE_NOTE_UPDATE = 6939
        private const val REQ_CODE_ACTIVITY_BARCODE_SCANNER = 6940
        private const val REQ_CODE_CHECKLIST_TASK_ADD = 6941
        private const val REQ_CODE_CHECKLIST_TASK_EDIT = 6942
        private const val REQ_CODE_CHECKLIST_TASK_DELETE_CONFIRMATION = 6943
        private const val REQ_CODE_ADD_FEEDBACK = 6944

        /**
         * These keys are written in onSaveInstanceState and read back in onCreate, so a renamed
         * key must change in both places.
         */
        private const val KEY_FRAGMENT_TAG = "key_fragment_tag"
        private const val KEY_CHECKLIST_CATEGORY_ITEM_MODE = "key_checklist_category_item_mode"
        private const val KEY_SELECTED_NOTE = "key_selected_note"
    }

    /**
     * Set when project data changes while the list may not be showing.
     * loadFragment(FragmentProjectsBase.TAG) uses it and clears it, because a refresh sent to a
     * detached list is dropped.
     */
    private var mRefreshProjectList = false
    /**
     * Only means something while mRefreshProjectList is also set. It makes the pending list
     * refresh use callback 9962 instead of 9965, and loadFragment clears it at the same time.
     */
    private var mRefreshProjectListAfterUpdate =
        false         //Refreshes the project list just after it is updated.
    /**
     * Set after a citation is saved (action 8054). loadFragment(FragmentSources.TAG) uses it and
     * clears it by sending callback 9966 to the sources list.
     */
    private var mRefreshSourcesList = false
    /**
     * Holds the tooltip only while getNavToolTip shows it. That method clears the field again at
     * its end.
     */
    private var mTooltipForNav: NexusTooltip? = null
    /**
     * Tag of the screen taken as current; it defaults to the project list. onBackPressed uses it
     * to pick a special case when one entry is left on the back stack. Core-concept assets receive
     * its old value as the screen they were opened from.
     */
    private var mFragmentTag: String = FragmentProjectsBase.TAG
    /**
     * Reset to the default mode each time project details load. It is kept across recreation
     * through the saved-state bundle.
     */
    private var mChecklistCategoryItemMode: CategoryItem.Mode = CategoryItem.Mode(CategoryItem.Mode.CATEGORY_ITEM_MODE_DEFAULT)
    /**
     * The note or note group last opened through actions 7871 or 7872, or restored from saved
     * state. The edit-note action does nothing while it is null.
     */
    private var mSelectedNote: PWNote? = null

    /*
        Bottom Navigation View
     */


    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Each tab goes through loadFragment, which also updates mFragmentTag. The guide, sources
        // and notebook tabs then ask for their one-time tooltip, anchored on their own tab view.
        // The projects tab tooltip is requested in onCreate instead.
        val navigationView = findViewById<BottomNavigationView>(R.id.activityHome_bottomNavigationView)
        when (item.itemId) {
            R.id.bottomNavigation_action_project -> {
                loadFragment(FragmentProjectsBase.TAG)
            }
            R.id.bottomNavigation_action_guide -> {
                loadFragment(FragmentGuide.TAG)
                // Positions are counted from the end, so the guide is the last item (menu size −
                // 1). With four menu items this gives index 3, which matches the index list in
                // getNavItemView.
                getNavToolTip(this, 9909, getNavItemView(navigationView.menu.size() - 1),
                    getString(R.string.tooltips_navigationGuideTitle), getString(R.string.tooltips_navigationGuideSubText),
                    Gravity.TOP, this)
            }
            R.id.bottomNavigation_action_sources -> {
                loadFragment(FragmentSources.TAG)
                // Sources is always the second tab, so its anchor uses the fixed index 1.
                getNavToolTip(this, 9907, getNavItemView(1),
                    getString(R.string.tooltips_navigationSourcesTitle), getString(R.string.tooltips_navigationSourcesSubText),
                    Gravity.TOP, this)
            }
            R.id.bottomNavigation_action_notebook -> {
                loadFragment(FragmentNotebook.TAG)
                // Notebook is the second-to-last item (menu size − 2). With four items that is
                // index 2.
                getNavToolTip(this, 9908, getNavItemView(navigationView.menu.size() - 2),
                    getString(R.string.tooltips_navigationNotebookTitle), getString(R.string.tooltips_navigationNotebookSubText),
                    Gravity.TOP, this)
            }
        }
        // Returning true lets the bar show the tapped item as selected, whichever case ran.
        return true
    }

    /*
        Fragment listeners
     */

    override fun onAccessibilityUpdateTitleRequest(title: String) {
        // Uses updateTitle's default, so the new title is also spoken when accessibility is on.
        updateTitle(title)
    }

    /**
     * Handles fragment requests by their numeric action; an action with no case is ignored. Some
     * cases read the extraBundle parameter and others read interaction.extraBundle. These are
     * separate references, so a fragment must fill the one its case reads.
     */
    override fun onFragmentBaseInteraction(interaction: FragmentBase.FragmentBaseInteractions, extraBundle: Bundle?) {
        when (interaction.action) {
            7867 -> {
                Log.d(TAG, "logout requested.")
                showLogoutConfirmationDialog()
            }
            7865 -> {
                Log.d(TAG, "Sources view requested.")
                loadFragment(FragmentSources.TAG)
                // This request did not come from a tab tap, so the bar's selected item is set here
                // to match. The project-detail case below leaves the bar as it is.
                updateBottomNavigationBar(FragmentSources.TAG)

            }
            7862 -> {
                Log.d(TAG, "Project detail view requested.")
                loadFragment(FragmentProjectDetails.TAG)
            }
            7866 -> {
                Log.d(TAG, "Notebook view requested.")
                loadFragment(FragmentNotebook.TAG)
                updateBottomNavigationBar(FragmentNotebook.TAG)
            }
            7868 -> {
                Log.d(TAG, "Open add citation view requested.")
                loadFragment(FragmentSourcesSearch.TAG)
            }
            7869 -> {
                val message = getString(R.string.dialogCustomProgress_deletingCitationMessage)
                // Request code 3932 routes the answer to onDialogButtonClicked, where "YES" sends
                // callback 9967 to the sources list.
                UiCommon.showAlertDialog(supportFragmentManager,
                    getString(R.string.dialogCustomProgress_deletingCitation), message, 3932, this)
            }
            7873 -> {
                Log.d(TAG, "Open barcode scanner requested.")
                openActivityBarcodeScanner()
            }
            7874 -> {
                Log.d(TAG, "Create project Icon Clicked.")
                // The result comes back to onActivityResult under REQ_CODE_PROJECT_CREATE.
                UiCommon.openActivityProjectCreate(this, REQ_CODE_PROJECT_CREATE)
            }
            7875 -> {
                Log.d(TAG, "Edit project Icon Clicked.")
                UiCommon.openActivityProjectUpdate(this, REQ_CODE_PROJECT_UPDATE)
            }
            7877 -> {
                Log.d(TAG, "Create note Icon Clicked.")
                UiCommon.openActivityNoteCreate(this, REQ_CODE_NOTE_CREATE)
            }
            7878 -> {
                Log.d(TAG, "Edit note Icon Clicked.")
                // Runs only when a note is selected. The orientation change made by fixOrientation
                // is undone by resetOrientationAfterDelay in onActivityResult, which waits 2000 ms
                // for REQ_CODE_NOTE_UPDATE and 1000 ms for every other request.
                if (mSelectedNote != null) {
                    fixOrientation()
                    UiCommon.openActivityNoteUpdate(this, REQ_CODE_NOTE_UPDATE, mSelectedNote!!)
                }
            }
            7881 -> {
                Log.d(TAG, "Showing delete project confirmation dialog.")
                // Request code 5554 is matched in onDialogButtonClicked, where only the "DELETE"
                // answer sends callback 9967 to the project list.
                DialogCustomAlert.showDeleteProjectConfirmationDialog(supportFragmentManager, 5554, this)
            }
            7871 -> {
                Log.d(TAG, "Notebook group view requested.")
                if (extraBundle != null) {
                    // The group arrives as a PWNote under its own key and replaces any previously
                    // selected note. A missing or null value leaves the screen unchanged.
                    mSelectedNote = extraBundle.getParcelable("bundle_key_selected_note_group")
                    if (mSelectedNote != null) {
                        // The tag is set before the switch so that back handling and saved state
                        // see the new screen. Unlike loadFragment, this path does not change the
                        // title.
                        mFragmentTag = FragmentNoteGroup.TAG
                        switchFragment(FragmentNoteGroup.newInstance(mSelectedNote!!), FragmentNoteGroup.TAG)
                    }
                }
            }
            7872 -> {
                Log.d(TAG, "Notebook view requested.")
                if (extraBundle != null) {
                    mSelectedNote = extraBundle.getParcelable("bundle_key_selected_note")
                    if (mSelectedNote != null) {
                        mFragmentTag = FragmentViewNote.TAG
                        switchFragment(FragmentViewNote.newInstance(mSelectedNote!!), FragmentViewNote.TAG)
                    }
                }
            }
            7882 -> {
                Log.d(TAG, "Request to open the add task dialog")
                // Without a bundle both dates stay null and the dialog is opened with no preset
                // range. The dialog answers through onTaskAdded or onDialogAddTaskDismissed.
                var startDate: Date? = null
                var endDate: Date? = null
                if (interaction.extraBundle != null) {
                    startDate = interaction.extraBundle!!.getSerializable("bundle_extras_task_start_date") as Date?
                    endDate = interaction.extraBundle!!.getSerializable("bundle_extras_task_end_date") as Date?
                }
                DialogAddTask.show(supportFragmentManager, startDate, endDate, this)
            }
            7883 -> {
                Log.d(TAG, "Request to open the edit checklist section")
                if (interaction.extraBundle != null) {
                    val selectedCategory = interaction.extraBundle!!.getParcelable<PWChecklistCategory?>("bundle_extras_selected_checklist_category")
                    if (selectedCategory != null) {
                        mFragmentTag = FragmentChecklistEditSection.TAG
                        // A missing bundle or category only logs a message; the current screen
                        // stays.
                        switchFragment(FragmentChecklistEditSection.newInstance(selectedCategory), FragmentChecklistEditSection.TAG)
                    } else Log.d(TAG, "[ACTION_OPEN_EDIT_CHECKLIST_SECTION] Selected checklist category is null.")
                } else Log.d(TAG, "[ACTION_OPEN_EDIT_CHECKLIST_SECTION] Empty bundle.")
            }
            7884 -> {
                Log.d(TAG, "Add checklist item requested.")
                if (interaction.extraBundle != null) {
                    val selectedProjectId = interaction.extraBundle!!.getString("bundle_extras_project_id")
                    // A missing order key reads as 0.
                    val taskOrder = interaction.extraBundle!!.getInt("bundle_extras_task_order", 0)

                    val selectedCategory = interaction.extraBundle!!.getParcelable<PWChecklistCategory?>("bundle_extras_selected_checklist_category")
                    val startDate: Date? = interaction.extraBundle!!.getSerializable("bundle_extras_task_start_date") as Date?
                    val endDate: Date? = interaction.extraBundle!!.getSerializable("bundle_extras_task_end_date") as Date?

                    if (selectedProjectId != null && selectedCategory != null)
                        UiCommon.openActivityTaskAdd(this, REQ_CODE_CHECKLIST_TASK_ADD, selectedProjectId, selectedCategory, taskOrder, startDate, endDate)

                }

            }
            7885 -> {
                Log.d(TAG, "Edit checklist item requested.")
                // With no bundle all three values are null. Only the category item is required
                // before the edit screen opens.
                val selectedCategoryItem: PWChecklistCategoryItem? = if (interaction.extraBundle != null) interaction.extraBundle!!.getParcelable("bundle_extras_selected_checklist_category_item") else null
                val startDate: Date? = if (interaction.extraBundle != null) interaction.extraBundle!!.getSerializable("bundle_extras_task_start_date") as Date? else null
                val endDate: Date? = if (interaction.extraBundle != null) interaction.extraBundle!!.getSerializable("bundle_extras_task_end_date") as Date? else null
                if (selectedCategoryItem != null) UiCommon.openActivityTaskEdit(this, REQ_CODE_CHECKLIST_TASK_EDIT, selectedCategoryItem, startDate, endDate)

            }
            7886 -> {
                Log.d(TAG, "Deleted checklist item(s) requested.")
                // A missing bundle or key gives false, which selects the single-task form of the
                // dialog. The answer arrives in onDialogButtonClicked under
                // REQ_CODE_CHECKLIST_TASK_DELETE_CONFIRMATION.
                val hasMultipleTasks: Boolean = if (interaction.extraBundle != null) interaction.extraBundle!!.getBoolean("bundle_key_has_multiple_tasks", false) else false
                DialogCustomAlert.showDeleteTaskConfirmationDialog(supportFragmentManager, REQ_CODE_CHECKLIST_TASK_DELETE_CONFIRMATION, this, hasMultipleTasks)
            }
            7887 -> {
                Log.d(TAG, "Edit checklist category success.")
                // Back navigation runs first. The refresh is sent 500 ms later, after the project
                // details fragment is shown again. updateFragmentProjectDetail does nothing if
                // that fragment is missing or detached at that moment.
                onBackPressed()
                Handler().postDelayed({ updateFragmentProjectDetail(ActivityBaseCallback(9980)) }, 500L)
            }
            7888 -> {
                Log.d(TAG, "Request to refresh project section")
                // The flag makes the next load of the project tab refresh as well. The call below
                // only reaches a list that is attached right now.
                mRefreshProjectList = true
                updateFragmentProjectList(ActivityBaseCallback(9965))
            }
            7889 -> {
                // The request code depends on which fragment asked. For example, a name equal to
                // FragmentNotebook.TAG gives 6936, and a missing name becomes FragmentSources.TAG,
                // which keeps 6933. Only the project-details caller can ask for past projects;
                // otherwise the value stays false.
                var requestCode = REQ_CODE_PROJECT_SELECT
                var showPastProjects = false

                if (extraBundle != null) {
                    val currentFragmentName = extraBundle.getString("bundle_key_fragment_name") ?: FragmentSources.TAG
                    if (currentFragmentName != FragmentSources.TAG) {
                        when (currentFragmentName) {
                            FragmentSourcesSearch.TAG -> {
                                requestCode = REQ_CODE_PROJECT_SELECT_SOURCES_SEARCH
                            }
                            FragmentCitationAddToProject.TAG -> {
                                requestCode = REQ_CODE_PROJECT_SELECT_SAVE_SOURCES
                            }
                            FragmentNotebook.TAG -> {
                                requestCode = REQ_CODE_PROJECT_SELECT_NOTEBOOK
                            }
                            FragmentProjectDetails.TAG -> {
                                requestCode = REQ_CODE_PROJECT_VIEW_PROJECT_DETAIL
                                showPastProjects = extraBundle.getBoolean("bundle_key_show_past_projects")
                            }
                        }
                    }
                }
                // The third argument is true when the application has no default project yet.
                UiCommon.openActivitySelectProject(this, requestCode, (WriterApplication.instance.defaultProject == null), byShowPastProjects = showPastProjects)
            }
            7890 -> {
                Log.d(TAG, "On back pressed.")
                // Goes through the onBackPressed override, so the back-stack rules below apply.
                onBackPressed()
            }
            7891 -> {
                // The feedback screen's result is not handled in onActivityResult; only the
                // orientation reset and the add-citation refresh run for it.
                UiCommon.openFeedbackActivity(this, REQ_CODE_ADD_FEEDBACK)
            }
        }
    }

    private fun openActivityBarcodeScanner() {
        // Opens the scanner with auto focus on and flash off. Its barcode list is read in
        // onActivityResult's RESULT_CANCELED branch, not the RESULT_OK branch.
        val intent = Intent(this@ActivityHome, ActivityBarcodeCapture::class.java)
        intent.putExtra(ActivityBarcodeCapture.AUTO_FOCUS, true)
        intent.putExtra(ActivityBarcodeCapture.USE_FLASH, false)
        startActivityForResult(intent, REQ_CODE_ACTIVITY_BARCODE_SCANNER)
    }

    override fun onFragmentCitationBaseInteraction(interaction: FragmentCitationBase.FragmentCitationBaseInteractions) {
        when (interaction.action) {
            8052 -> {
                Log.d(TAG, "Open citation results view requested.")
                // Going back waits 500 ms instead of running at once. The 8054 case does the same.
                Handler().postDelayed({ onBackPressed() }, 500L)
            }
            8053 -> {
                Log.d(TAG, "Open citation save view requested.")
                loadFragment(FragmentCitationAddToProject.TAG)
            }
            8054 -> {
                Log.d(TAG, "Open citation results view with success requested.")
                Handler().postDelayed({ onBackPressed() }, 500L)
                // The sources list refresh waits until loadFragment(FragmentSources.TAG) runs. The
                // success snackbar appears at once on the coordinator layout.
                mRefreshSourcesList = true
                UiCommon.showSnackBar(
                    findViewById(R.id.activityHome_coordinatorLayout), getString(R.string.fragmentCitationSaveSuccess_message),
                    ContextCompat.getColor(this, R.color.fragmentSources_colorSuccessSnackBar),
                    ContextCompat.getColor(this, R.color.colorBlack)
                )
            }
            8055 -> {
                Log.d(TAG, "Open add citation view requested.")
                onBackPressed()
            }
            8056 -> {
                Log.d(TAG, "Open select Project view requested.")
                // Uses the save-sources request code directly and does not ask for past projects.
                // The result is handled with the other project-select codes.
                UiCommon.openActivitySelectProject(this, REQ_CODE_PROJECT_SELECT_SAVE_SOURCES, (WriterApplication.instance.defaultProject == null))
            }
        }
    }

    override fun onFragmentCitationSearchRequested(searchType: String, searchTerm: String, searchResults: ArrayList<PWCitationBase>?) {
        // A fresh instance carrying the search arguments is switched in directly, bypassing
        // loadFragment, so the title is not updated here. If an attached fragment already has this
        // tag, switchFragment ignores the new instance.
        mFragmentTag = FragmentSearchCitationResults.TAG
        switchFragment(FragmentSearchCitationResults.newInstance(searchType, searchTerm, searchResults), FragmentSearchCitationResults.TAG)
    }

    /*
        Fragment interactions
     */

    override fun onFragmentGuideLessonSelected(courseName: String, lessonName: String, subLessons: List<PWSubLesson>) {
        Log.d(TAG, "Selected lesson is $lessonName. Course[$courseName] Sub-lessons[${subLessons.size}].")

        // The assets fragment gets the course, lesson and sub-lessons here. When back navigation
        // reaches this tag, loadFragment builds an instance with no arguments.
        val fragment = FragmentAsset.newInstance(FragmentAssetBase.TAG_FRAGMENT_ASSETS, courseName, lessonName, subLessons)
        mFragmentTag = FragmentAssetBase.TAG_FRAGMENT_ASSETS
        switchFragment(fragment, FragmentAssetBase.TAG_FRAGMENT_ASSETS)
    }

    override fun onFragmentGuideSearchButtonSelected() {
        Log.d(TAG, "Open Search requested.")
        mFragmentTag = FragmentAssetSearch.TAG
        // Only mFragmentTag and the fragment change; the title and bottom bar are left as they
        // are.
        switchFragment(FragmentAssetSearch(), FragmentAssetSearch.TAG)
    }

    override fun onFragmentGuideOpenBookmarkSelected() {
        Log.d(TAG, "Open bookmarks requested.")
        mFragmentTag = FragmentAssetBookmark.TAG
        // Same pattern as the search screen: a new instance under its own tag, with no title
        // update.
        switchFragment(FragmentAssetBookmark(), FragmentAssetBookmark.TAG)
    }

    override fun onAssetSelected(asset: PWAsset) {
        Log.d(TAG, "Selected asset is ${asset.title}. Asset Type[${asset.contentType}].")
        // Video and audio play through UiCommon and log a screen view named after the full-screen
        // player class. Text and example assets open in the web view with a logged event, quizzes
        // open the quiz screen, and core concepts stay inside this activity. Any other type opens
        // the web view with no event logged.
        when (asset.contentType) {
            PWContentType.VIDEO -> {
                UiCommon.playVideo(this, BlCommonGuide.getAssetUrl(asset), "", false)
                EventLogger.getInstance(this@ActivityHome).pushScreenViewEvent(this, ActivityVideoFullScreen::class.java.simpleName, "Writers Guide: Asset Video")
            }
            PWContentType.AUDIO -> {
                UiCommon.playAudio(this, BlCommonGuide.getAssetUrl(asset), false)
                EventLogger.getInstance(this@ActivityHome).pushScreenViewEvent(this, ActivityAudioFullScreen::class.java.simpleName, "Writers Guide: Asset Audio")
            }
            PWContentType.QUIZ -> {
                UiCommonGuide.openActivityQuiz(this, asset.title, asset)
            }
            PWContentType.EXAMPLE -> {
                openAssetInWebView(asset, "Writers Guide: Asset Example")
            }
            PWContentType.TEXT -> {
                openAssetInWebView(asset, "Writers Guide: Asset Text")
            }
            PWContentType.CORE_CONCEPT -> {
                Log.d(TAG, "Selected asset is ${asset.title}. ID[${asset.id}] ,Lesson[${asset.lesson}].")
                // The new fragment receives mFragmentTag before it is overwritten, that is, the
                // tag of the screen the concept was opened from. A null id or title throws at the
                // !! operator.
                val fragment = FragmentAssetCoreConcept.newInstance(mFragmentTag, asset.id!!, asset.title!!, asset.lesson)
                mFragmentTag = FragmentAssetBase.TAG_FRAGMENT_ASSETS_CORE_CONCEPTS
                switchFragment(fragment, FragmentAssetBase.TAG_FRAGMENT_ASSETS_CORE_CONCEPTS)
            }
            else -> {
                // Same web view as openAssetInWebView but without the screen-view event.
                UiCommonGuide.openActivityWebView(this, asset.title, BlCommonGuide.getAssetUrl(asset), asset)
            }
        }
    }

    /**
     * Opens the asset in webview and pushes a screen view event
     */
    private fun openAssetInWebView(asset: PWAsset, screenName: String) {
        // Every asset opened here is logged under ActivityWebViewAsset.TAG. Only the screen name
        // passed in tells text and example views apart.
        UiCommonGuide.openActivityWebView(this@ActivityHome, asset.title, BlCommonGuide.getAssetUrl(asset), asset)
        EventLogger.getInstance(this@ActivityHome).pushScreenViewEvent(this@ActivityHome, ActivityWebViewAsset.TAG, screenName)
    }

    /*
        Load fragment
     */


    private fun loadFragment(tag: String): Boolean {
        //switching fragment

        mFragmentTag = tag

        // Maps a tag to a new fragment instance, a title and any pending refresh. switchFragment
        // ignores the instance when a fragment with that tag is already attached, and reattaches
        // the stored one when it is detached, so newInstance only takes effect the first time. An
        // unknown tag switches nothing and only sets the default title. The method always returns
        // false, and no caller reads the result.
        if (tag == FragmentProjectsBase.TAG) {
            switchFragment(FragmentProjectsBase.newInstance(), FragmentProjectsBase.TAG)

            // Sends the deferred refresh after the switch, once the list is attached. For example,
            // after a project update both flags are true, so the list gets callback 9962 and both
            // flags end up false. After a plain create only the first flag is true, so 9965 is
            // sent.
            if (mRefreshProjectList) {
                Log.d(TAG, "Informing project list to refresh.")
                var activityBaseCallback = ActivityBaseCallback(9965)
                if (mRefreshProjectListAfterUpdate) {
                    activityBaseCallback = ActivityBaseCallback(9962)
                    mRefreshProjectListAfterUpdate = false
                }
                updateFragmentProjectList(activityBaseCallback)
                mRefreshProjectList = false
            }

            updateTitle(getString(R.string.activityHome_labelFragmentProjectsScreen))
        } else if (tag == FragmentSources.TAG) {
            // The sources screen keeps the current title; only a pending refresh (9966) is handled
            // here.
            switchFragment(FragmentSources.newInstance(), FragmentSources.TAG)

            if (mRefreshSourcesList) {
                updateFragmentSourcesList(ActivityBaseCallback(9966))
                mRefreshSourcesList = false
            }
        } else if (tag == FragmentGuide.TAG) {
            switchFragment(FragmentGuide.newInstance(), FragmentGuide.TAG)
            // Guide screens pass false, so their title is set without being spoken.
            updateTitle(getString(R.string.activityHome_labelFragmentGuide), false)
        } else if (tag == FragmentSettings.TAG) {
            // No title is set, so the previous screen's title stays.
            switchFragment(FragmentSettings.newInstance(), FragmentSettings.TAG)
        } else if (tag == FragmentProjectDetails.TAG) {
            switchFragment(FragmentProjectDetails.newInstance(), FragmentProjectDetails.TAG)
            // Every load of project details resets the checklist item mode to the default.
            mChecklistCategoryItemMode = CategoryItem.Mode(CategoryItem.Mode.CATEGORY_ITEM_MODE_DEFAULT)
            updateTitle(getString(R.string.activityHome_labelFragmentProjectDetailScreen))
        } else if (tag == FragmentSourcesSearch.TAG) {
            switchFragment(FragmentSourcesSearch.newInstance(), FragmentSourcesSearch.TAG)
            updateTitle(getString(R.string.activityHome_labelFragmentSourcesSearch))
        } else if (tag == FragmentSearchCitationResults.TAG) {
            // Reached when the back stack returns to search results. The new instance has no
            // search arguments, so any saved instance with this tag is the one that actually
            // shows.
            switchFragment(FragmentSearchCitationResults.newInstance(), FragmentSearchCitationResults.TAG)
            updateTitle(getString(R.string.activityHome_labelFragmentResults))
        } else if (tag == FragmentSearchBarcodeBookResults.TAG) {
            switchFragment(FragmentSearchBarcodeBookResults.newInstance(), FragmentSearchBarcodeBookResults.TAG)
            updateTitle(getString(R.string.activityHome_labelFragmentResults))
        } else if (tag == FragmentCitationAddToProject.TAG) {
            switchFragment(FragmentCitationAddToProject.newInstance(), FragmentCitationAddToProject.TAG)
            updateTitle(getString(R.string.activityHome_labelFragmentCitationAddToProject))
        } else if (tag == FragmentNotebook.TAG) {
            switchFragment(FragmentNotebook.newInstance(), FragmentNotebook.TAG)
            updateTitle(getString(R.string.activityHome_labelFragmentNotebook))
        } else if (tag == FragmentNoteGroup.TAG) {
            switchFragment(FragmentNoteGroup.newInstance(), FragmentNoteGroup.TAG)
            updateTitle(getString(R.string.activityHome_labelFragmentNoteGroup))
        } else if (tag == FragmentViewNote.TAG) {
            switchFragment(FragmentViewNote.newInstance(), FragmentViewNote.TAG)
            updateTitle(getString(R.string.activityHome_labelFragmentViewNote))
        } else if (tag == FragmentAssetBase.TAG_FRAGMENT_ASSETS) {
            switchFragment(FragmentAsset.newInstance(), FragmentAssetBase.TAG_FRAGMENT_ASSETS)
            updateTitle(getString(R.string.activityHome_labelFragmentAssets), false)
        } else if (tag == FragmentAssetBase.TAG_FRAGMENT_ASSETS_CORE_CONCEPTS) {
            switchFragment(FragmentAssetCoreConcept.newInstance(), FragmentAssetBase.TAG_FRAGMENT_ASSETS_CORE_CONCEPTS)
            updateTitle(getString(R.string.activityHome_labelFragmentAssetsCoreConcepts), false)
        } else if (tag == FragmentAssetBase.TAG_FRAGMENT_ASSETS_SEARCH_RESULT) {
            switchFragment(FragmentAssetSearch.newInstance(), FragmentAssetBase.TAG_FRAGMENT_ASSETS_SEARCH_RESULT)
            updateTitle(getString(R.string.activityHome_labelFragmentSearchAssets), false)
        } else if (tag == FragmentAssetBase.TAG_FRAGMENT_ASSETS_BOOKMARKS) {
            switchFragment(FragmentAssetBookmark.newInstance(), FragmentAssetBase.TAG_FRAGMENT_ASSETS_BOOKMARKS)
            updateTitle(getString(R.string.activityHome_labelFragmentBookmarks), false)
        } else if (tag == FragmentChecklistEditSection.TAG) {
            switchFragment(FragmentChecklistEditSection.newInstance(), FragmentChecklistEditSection.TAG)
            updateTitle(getString(R.string.activityHome_labelFragmentChecklistEditSection), false)
        } else {
            // Any other tag, including ones set only through direct switchFragment calls, shows
            // the activity's default label.
            updateTitle(getString(R.string.activityHome_label))
        }

        return false
    }

    /*
        Initialization
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters here. Saved state is restored first, a launch action may then override the
        // tag, and only then is the fragment loaded. The action check is skipped when state was
        // restored, so the saved tag is kept on recreation.
        super.onCreate(savedInstanceState)

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_home)

        // The listener is attached before loadFragment runs, so later tab taps go through
        // onNavigationItemSelected.
        BottomNavigationHelper.disableBottomNavigationViewAnimation(findViewById(R.id.activityHome_bottomNavigationView))
        findViewById<BottomNavigationView>(R.id.activityHome_bottomNavigationView).setOnNavigationItemSelectedListener(this)

        if (savedInstanceState != null) {
            // With no saved tag the screen falls back to the project list.
            mFragmentTag = savedInstanceState.getString(KEY_FRAGMENT_TAG, FragmentProjectsBase.TAG).toString()
            // A missing mode falls back to the default mode. mSelectedNote may stay null.
            mChecklistCategoryItemMode = savedInstanceState.getParcelable(KEY_CHECKLIST_CATEGORY_ITEM_MODE) ?: CategoryItem.Mode(CategoryItem.Mode.CATEGORY_ITEM_MODE_DEFAULT)
            mSelectedNote = savedInstanceState.getParcelable(KEY_SELECTED_NOTE)
        }

        // Restored state, or a null or MAIN action, keeps the restored or default tag.
        if (savedInstanceState == null && intent.action != null && intent.action != Intent.ACTION_MAIN) {

            // Widget and shortcut actions only choose the tag and log an app-open event. The
            // fragment itself is loaded after this block, so a widget's project becomes the
            // default before project details load.
            when (intent.action) {
                "com.melvivik.writer.action.widget.OPEN_PROJECT_DETAILS_DUE_TASK", "com.melvivik.writer.action.widget.OPEN_PROJECT_DETAILS_DUE_PROJECT" -> {
                    Log.d(TAG, "[ActivityHome] Received com.melvivik.writer.action.APP_WIDGET_ACTION_OPEN_PROJECT_DETAILS")
                    mFragmentTag = FragmentProjectDetails.TAG
                    val selectedProject = intent.getParcelableExtra<PWProject?>("app_widget_key_selected_project")
                    if (selectedProject != null) WriterApplication.instance.setDefaultProject(selectedProject)
                }
                "com.melvivik.writer.action.OPEN_SOURCES" -> {
                    Log.d(TAG, "[ActivityHome] Received com.melvivik.writer.action.OPEN_SOURCES")
                    EventLogger.getInstance(this@ActivityHome).pushAppOpenEvent(
                        this,
                        TAG,
                        "app_shortcuts",
                        "Sources: Bibliography",
                        "success",
                        "sources",
                        null
                    )
                    mFragmentTag = FragmentSourcesSearch.TAG
                    WriterApplication.instance.requestProjectList(true)
                }
                "com.melvivik.writer.action.OPEN_SCAN_BARCODE" -> {
                    Log.d(TAG, "[ActivityHome] Received com.melvivik.writer.action.OPEN_SCAN_BARCODE")
                    EventLogger.getInstance(this@ActivityHome).pushAppOpenEvent(
                        this,
                        TAG,
                        "app_shortcuts",
                        "Sources: Barcode Scanner",
                        "success",
                        "scan barcode",
                        null
                    )
                    mFragmentTag = FragmentSources.TAG
                    // The scanner starts from onCreate while the sources fragment loads underneath
                    // it. The scan result later arrives in onActivityResult.
                    openActivityBarcodeScanner()
                    WriterApplication.instance.requestProjectList(true)
                }
                "com.melvivik.writer.action.OPEN_PROJECTS" -> {
                    Log.d(TAG, "[ActivityHome] Received com.melvivik.writer.action.OPEN_PROJECTS")
                    EventLogger.getInstance(this@ActivityHome).pushAppOpenEvent(
                        this,
                        TAG,
                        "app_shortcuts",
                        "Projects: Project List",
                        "success",
                        "projects",
                        null
                    )
                    mFragmentTag = FragmentProjectsBase.TAG
                }
                "com.melvivik.writer.action.OPEN_NOTEBOOK" -> {
                    Log.d(TAG, "[ActivityHome] Received com.melvivik.writer.action.OPEN_PROJECTS")
                    EventLogger.getInstance(this@ActivityHome).pushAppOpenEvent(
                        this,
                        TAG,
                        "app_shortcuts",
                        "Projects: Note List",
                        "success",
                        "notebook",
                        null
                    )
                    mFragmentTag = FragmentNotebook.TAG
                }
                else -> {
                    Log.d(TAG, "[ActivityHome] Received Unknown Action:${intent.action}")
                    EventLogger.getInstance(this@ActivityHome).pushAppOpenEvent(
                        this,
                        TAG,
                        "app_shortcuts",
                        "Projects: Project List",
                        "success",
                        "projects",
                        null
                    )
                    // An unknown action logs the same event values as the projects shortcut and
                    // opens the project list.
                    mFragmentTag = FragmentProjectsBase.TAG
                }
            }

        }

        // get tooltips for each item on the menu, starting with projects tab (0)
        // remaining tooltips get generated on navigation item selection
        getNavToolTip(
            this,
            9906,
            getNavItemView(0),
            getString(R.string.fragmentProjectTitle),
            getString(R.string.tooltipsProjectsDescription),
            Gravity.TOP, this
        )

        // The chosen tag is loaded, then the bar is synced to it. The login count goes up on every
        // onCreate, including recreation after a configuration change.
        loadFragment(mFragmentTag)
        updateBottomNavigationBar(mFragmentTag)
        BlCommon.increaseLoginCount(this)
    }

    /*
        Tooltips
     */

    override fun onDismiss(tooltip: NexusTooltip?, tooltipId: Int) {
        // Only the four navigation tooltip ids are recorded as shown; any other id is ignored.
        when (tooltipId) {
            9906 -> BlCommon.setTooltipShown(this, 9906)
            9909 -> BlCommon.setTooltipShown(this, 9909)
            9907 -> BlCommon.setTooltipShown(this, 9907)
            9908 -> BlCommon.setTooltipShown(this, 9908)
        }
    }

    /**
     * Generates the tooltip for a specified view and shows it, or announces it when accessibility is enabled
     */
    private fun getNavToolTip(
        context: Context,
        tooltipId: Int,
        anchorView: View,
        title: String,
        message: String,
        gravity: Int,
        listener: NexusTooltip.OnDismissListener
    ) {
        // Nothing happens once shouldShowTooltip returns false for this id. With accessibility on,
        // title and message are spoken together after 8000 ms and marked shown then. A visual
        // tooltip is marked shown only when onDismiss reports it was dismissed.
        if (BlCommon.shouldShowTooltip(context, tooltipId)) {
            if (BlCommon.isAccessibilityEnabled(context)) {
                try {
                    Handler().postDelayed({
                        BlCommon.announceForAccessibility(this@ActivityHome, title + " \n " + " " + message)
                        BlCommon.setTooltipShown(this@ActivityHome, tooltipId)
                    }, 8000L)
                } catch (exception: Exception) {
                    Log.d(TAG, "[Announcing Tooltips]Exception Occurred: ${exception.message}")
                    exception.printStackTrace()
                }
            } else {
                // The listener passed in is the activity itself, so dismissal reaches onDismiss
                // with this tooltip's id.
                mTooltipForNav = BlCommon.getNexusTooltip(context, tooltipId, anchorView, title, message, gravity, listener)
                mTooltipForNav?.show()
                fixOrientation()
            }
        }
        // The field is cleared on every path, whether or not a tooltip was shown.
        mTooltipForNav = null
    }

    /**
     * Fetches a view for navigation tab popupwindow based on index provided
     * Indices
     * 0 - Projects
     * 1 - Sources
     * 2 - Notes
     * 3 - Guide
     */
    private fun getNavItemView(index: Int): View {
        // Takes the bar's first child as the menu view group, with item views in menu order. The
        // index must be below the item count, because getChildAt returns null otherwise and the
        // non-null return type then fails.
        val bottomNav = findViewById<BottomNavigationView>(R.id.activityHome_bottomNavigationView)
        val menu = bottomNav.getChildAt(0) as ViewGroup
        return menu.getChildAt(index)
    }

    /*
        Saving state
     */

    override fun onSaveInstanceState(outState: Bundle) {
        // These three values are the ones onCreate reads back when savedInstanceState is not null.
        outState.putString(KEY_FRAGMENT_TAG, mFragmentTag)
        outState.putParcelable(KEY_CHECKLIST_CATEGORY_ITEM_MODE, mChecklistCategoryItemMode)

        outState.putParcelable(KEY_SELECTED_NOTE, mSelectedNote)

        super.onSaveInstanceState(outState)
    }

    /*
        Receives data after a result
     */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles results from the child screens started here, mostly by delaying 500 ms and then
        // refreshing whichever target fragments are attached. The add-citation refresh and the
        // orientation reset at the end run for every request and result code.
        Log.d(TAG, "Received::Request Code: " + requestCode + ", ResultCode: " + resultCode)

        //If a project is created
        var isProjectChangeExists = false
        var isProjectSelected = false

        //  Request was successful
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQ_CODE_PROJECT_CREATE -> {
                    // The returned project becomes the default. With a project id, details load
                    // after 500 ms and refresh with 9961. Without one, only an attached list gets
                    // 9965. The deferred list refresh is armed in both cases.
                    val projectId = data?.getStringExtra("result_data_project_id")

                    val project = data?.getParcelableExtra<PWProject?>("result_data_project_response")
                    if (project != null) WriterApplication.instance.setDefaultProject(project)

                    if (projectId != null)
                        Handler().postDelayed(
                            {
                                loadFragment(FragmentProjectDetails.TAG)
                                updateFragmentProjectDetail(ActivityBaseCallback(9961))
                            },
                            500L
                        )
                    else updateFragmentProjectList(ActivityBaseCallback(9965))
                    mRefreshProjectList = true
                }
                REQ_CODE_PROJECT_UPDATE -> {
                    // A missing action extra counts as 9962. A null intent makes the subject null,
                    // so no case matches and nothing is refreshed.
                    when (data?.getIntExtra("result_data_action", 9962)) {
                        // 9963 and 9975 both clear the default project, return to the list after
                        // 500 ms and pass their own code on as the callback.
                        9963 -> {
                            WriterApplication.instance.clearDefaultProject()
                            Handler().postDelayed(
                                {
                                    loadFragment(FragmentProjectsBase.TAG)
                                    updateFragmentProjectList(ActivityBaseCallback(9963))
                                }, 500L
                            )
                        }
                        9962 -> {
                            // This case is reached only with a non-null intent, because a null one
                            // makes the when subject null.
                            val projectId = data.getStringExtra("result_data_project_id")
                            val project = data.getParcelableExtra<PWProject?>("result_data_project_response")
                            if (project != null) WriterApplication.instance.setDefaultProject(project)
                            if (projectId != null)
                                updateFragmentProjectDetail(ActivityBaseCallback(9962))
                            else updateFragmentProjectList(ActivityBaseCallback(9965))
                            // Setting both flags makes the next project-tab load refresh with
                            // 9962.
                            mRefreshProjectList = true
                            mRefreshProjectListAfterUpdate = true
                        }
                        9975 -> {
                            WriterApplication.instance.clearDefaultProject()
                            Handler().postDelayed(
                                {
                                    loadFragment(FragmentProjectsBase.TAG)
                                    updateFragmentProjectList(ActivityBaseCallback(9975))
                                }, 500L
                            )
                        }
                        9965 -> {
                            // Returns to the list without touching the default project.
                            Handler().postDelayed(
                                {
                                    loadFragment(FragmentProjectsBase.TAG)
                                    updateFragmentProjectList(ActivityBaseCallback(9965))
                                }, 500L
                            )
                        }
                    }
                }
                REQ_CODE_PROJECT_SELECT_SOURCES_SEARCH, REQ_CODE_PROJECT_SELECT_SAVE_SOURCES, REQ_CODE_PROJECT_SELECT_NOTEBOOK, REQ_CODE_PROJECT_VIEW_PROJECT_DETAIL, REQ_CODE_PROJECT_SELECT -> {
                    if (data != null) {
                        // A project created during selection resets the stored project list
                        // through serviceProject, if that service exists, and arms the deferred
                        // list refresh.
                        if (data.getBooleanExtra("key_is_project_created", false)) {
                            isProjectChangeExists = true
                            mRefreshProjectList = true
                            WriterApplication.instance.serviceProject?.resetStoredProjectList()
                        }
                        val project = data.getParcelableExtra<PWProject?>("key_selected_project")
                        if (project != null) WriterApplication.instance.setDefaultProject(project)
                    }
                    // Set even when no intent or project came back, as long as the result was OK.
                    isProjectSelected = true

                    //refreshes sources, notebook and project detail with the selected project
                    Handler().postDelayed(
                        {
                            updateFragmentSourcesList(ActivityBaseCallback(9966))
                            updateFragmentSourcesSearch(ActivityBaseCallback(9974))
                            updateFragmentNotebook(ActivityBaseCallback(9972))
                            if (isProjectChangeExists) {
                                updateFragmentProjectDetail(ActivityBaseCallback(9961))
                            }
                            updateFragmentProjectDetail(ActivityBaseCallback(9964))
                        }, 500L
                    )
                }
                REQ_CODE_NOTE_CREATE -> {
                    // The action defaults to 9968. Any other value, or a null intent (which makes
                    // the subject null), falls to the else branch and sends 9972.
                    when (data?.getIntExtra("result_data_action", 9968)) {
                        9968 -> {
                            updateFragmentNotebook(ActivityBaseCallback(9968))
                        }

                        else -> updateFragmentNotebook(ActivityBaseCallback(9972))
                    }
                }
                REQ_CODE_NOTE_UPDATE -> {
                    // The action is passed on unchanged. A missing extra and a null intent both
                    // give 9969.
                    val action = data?.getIntExtra("result_data_action", 9969) ?: 9969
                    Handler().postDelayed(
                        {
                            loadFragment(FragmentNotebook.TAG)
                            updateFragmentNotebook(ActivityBaseCallback(action))
                        }, 500L
                    )
                }
                REQ_CODE_CHECKLIST_TASK_ADD, REQ_CODE_CHECKLIST_TASK_EDIT -> {
                    mRefreshProjectList = true
                    // The default depends on the intent: a null intent gives 9964, while an intent
                    // without the extra gives 9977. The deferred project list refresh is armed as
                    // well.
                    val action = data?.getIntExtra("result_data_action", 9977) ?: 9964
                    Handler().postDelayed(
                        { updateFragmentProjectDetail(ActivityBaseCallback(action)) },
                        500L
                    )
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            when (requestCode) {
                // The scanner's barcode list is read only here, in the RESULT_CANCELED branch, and
                // only when an intent came back. The snackbar shows at once, and the results
                // screen is switched in 500 ms later.
                REQ_CODE_ACTIVITY_BARCODE_SCANNER -> {
                    if (data != null) {
                        UiCommon.showSnackBar(
                            findViewById(R.id.activityHome_coordinatorLayout), getString(R.string.activityHome_barcodeAccepted_snackMessage),
                            ContextCompat.getColor(this, R.color.fragmentSources_colorSuccessSnackBar),
                            ContextCompat.getColor(this, R.color.colorBlack)
                        )
                        val barcodeResults = data.getParcelableArrayListExtra<PWCitationBase>(ActivityBarcodeCapture.BARCODE_OBJECT)
                        Handler().postDelayed(
                            {
                                mFragmentTag = FragmentSearchBarcodeBookResults.TAG
                                // A null barcode list throws here, inside the delayed block.
                                switchFragment(FragmentSearchBarcodeBookResults.newInstance(barcodeResults!!), FragmentSearchBarcodeBookResults.TAG)
                            }, 500L
                        )

                        Log.d(TAG, "Barcode captured")
                    } else Log.d(TAG, "No barcode captured, intent data is null")
                }
            }
        } else Log.d(TAG, "Result Code: $resultCode")
        // Runs for every result. After 500 ms the add-citation screen is refreshed if it is
        // attached, with a flag saying whether a project-select result came back OK.
        Handler().postDelayed(
            {
                val addCitationFragment = supportFragmentManager.findFragmentByTag(FragmentCitationAddToProject.TAG)
                if (addCitationFragment != null && !addCitationFragment.isDetached && addCitationFragment is FragmentCitationAddToProject) {
                    addCitationFragment.refreshAddToProjectScreen(isProjectSelected)
                }
            },
            500L
        )

        // The reset waits 2000 ms after a note update and 1000 ms otherwise. The framework handler
        // runs last.
        resetOrientationAfterDelay(if (requestCode == REQ_CODE_NOTE_UPDATE) 2000L else 1000L)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /*
             Framework methods
          */

    private fun updateFragmentProjectDetail(callback: ActivityBaseCallback) {
        // The five update helpers share one pattern: find the fragment by tag, then call it only
        // if it is attached and has the expected type. A refresh sent while the fragment is
        // detached is dropped, which is why the refresh flags exist.
        val projectDetailsFragment = supportFragmentManager.findFragmentByTag(FragmentProjectDetails.TAG)
        if (projectDetailsFragment != null && !projectDetailsFragment.isDetached && projectDetailsFragment is FragmentProjectDetails) {
            projectDetailsFragment.updateProjectDetails(callback)
        }
    }

    private fun updateFragmentProjectList(callback: ActivityBaseCallback) {
        // Used both for immediate project list refreshes and for the deferred refresh in
        // loadFragment.
        val projectListFragment = supportFragmentManager.findFragmentByTag(FragmentProjectsBase.TAG)
        if (projectListFragment != null && !projectListFragment.isDetached && projectListFragment is FragmentProjectsBase) {
            projectListFragment.updateProjectList(callback)
        }
    }

    private fun updateFragmentSourcesList(callback: ActivityBaseCallback) {
        // Receives 9966 for refreshes and 9967 after a confirmed citation deletion.
        val sourcesFragment = supportFragmentManager.findFragmentByTag(FragmentSources.TAG)
        if (sourcesFragment != null && !sourcesFragment.isDetached && sourcesFragment is FragmentSources) {
            sourcesFragment.updateSourcesList(callback)
        }
    }

    private fun updateFragmentSourcesSearch(callback: ActivityBaseCallback) {
        // Called only from the project-select result, with 9974.
        val sourcesFragment = supportFragmentManager.findFragmentByTag(FragmentSourcesSearch.TAG)
        if (sourcesFragment != null && !sourcesFragment.isDetached && sourcesFragment is FragmentSourcesSearch) {
            sourcesFragment.updateSourcesSearch(callback)
        }
    }

    private fun updateFragmentNotebook(callback: ActivityBaseCallback) {
        // Receives note create and update actions and 9972 after a project is selected.
        val notebookFragment = supportFragmentManager.findFragmentByTag(FragmentNotebook.TAG)
        if (notebookFragment != null && !notebookFragment.isDetached && notebookFragment is FragmentNotebook) {
            notebookFragment.updateNotebook(callback)
        }
    }

    private fun updateTitle(currentTitle: String, shouldAnnounce: Boolean = true) {
        // Sets the activity title. It is spoken only when accessibility is on and the caller did
        // not pass false.
        title = currentTitle

        if (BlCommon.isAccessibilityEnabled(this) && shouldAnnounce) {
            BlCommon.announceForAccessibility(this, currentTitle)
        }
    }

    private fun switchFragment(fragment: Fragment?, tag: String?): Boolean {
        try {
            // When an attached fragment already has this tag, nothing changes, the passed fragment
            // is discarded and the result is false. Otherwise the current fragment is detached and
            // the target is attached. Exceptions are only logged, and the result is still true.
            if (supportFragmentManager.findFragmentByTag(tag) != null
                && supportFragmentManager.findFragmentByTag(tag)!!.isDetached == false
            ) {
                return false
            }
            detachCurrentFragment(tag)

            attachFragment(fragment, tag)

            // Runs both queued commits now. Without this, a refresh sent right after the switch,
            // as loadFragment does, could look up the fragment before it is attached and be
            // dropped.
            supportFragmentManager.executePendingTransactions()
        } catch (exception: Exception) {
            Log.d(TAG, "[switchFragment]Exception Occurred: ${exception.message}")
            exception.printStackTrace()
        }
        return true
    }

    private fun detachCurrentFragment(tag: String?) {
        //Check whether previous fragment has the same tag as the new fragment before detaching current fragment
        val previousFragment = supportFragmentManager.findFragmentById(R.id.activityHome_container_frameLayout)
        // Only a container fragment with a different tag is detached. A FragmentBase is first told
        // it is about to exit. The detach commit runs when switchFragment executes pending
        // transactions.
        if (previousFragment != null && !previousFragment.getTag().equals(tag)) {
            if (previousFragment is FragmentBase) {
                previousFragment.isFragmentGoingToExit = true
            }
            //Detach current fragment
            supportFragmentManager.beginTransaction().detach(previousFragment).commit()
        }
    }

    private fun attachFragment(fragment: Fragment?, tag: String?) {
        //attach fragment and set transition
        try {
            val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
            // A fragment already stored under this tag is reused. popBackStackImmediate with flag
            // 0 pops every entry above the one named tag and keeps that entry, then the stored
            // fragment is reattached.
            val isFragmentAvailable = supportFragmentManager.findFragmentByTag(tag)
            if (isFragmentAvailable != null) {
                //Pop the back-stack back to this fragment
                supportFragmentManager.popBackStackImmediate(tag, 0)
                //Load the saved instances of the fragment in back stack and avoids fragment recreation in case of toggle between fragments
                transaction.attach(isFragmentAvailable)
            } else {
                // A new fragment replaces the container content with an open transition. A null
                // fragment throws here, and the catch below only logs it.
                transaction
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.activityHome_container_frameLayout, fragment!!, tag)
                //Add to the back stack when the fragment list is available
                if (supportFragmentManager.fragments != null) {
                    Log.v(TAG, "Adding Fragment[" + tag + "] to back-stack.")
                    // Naming the back-stack entry after the tag is what lets onBackPressed reload
                    // the right screen from the name of the top entry.
                    transaction.addToBackStack(tag)
                }
            }
            transaction.commit()
        } catch (exception: Exception) {
            Log.d(TAG, "[attachFragment]Exception Occurred: ${exception.message}")
            exception.printStackTrace()
        }

    }

    override fun onBackPressed() {

        // Exactly one entry left: the sources search screen goes back to sources, project details
        // go back to the list, and any other screen finishes the activity. More entries: the top
        // one is popped and the new top entry's name is reloaded. For example, a stack of
        // [projects, details] pops to projects. With none, the default handling runs and the
        // keyboard is hidden.
        val fragmentCount = supportFragmentManager.backStackEntryCount
        Log.d(TAG, "Fragment count:$fragmentCount")
        if (fragmentCount == 1) {
            if (mFragmentTag == FragmentSourcesSearch.TAG) {
                supportFragmentManager.popBackStackImmediate()
                loadFragment(FragmentSources.TAG)
                updateBottomNavigationBar(FragmentSources.TAG)
            } else if (mFragmentTag == FragmentProjectDetails.TAG) {
                supportFragmentManager.popBackStackImmediate()
                loadFragment(FragmentProjectsBase.TAG)
                updateBottomNavigationBar(FragmentProjectsBase.TAG)
            } else finish()
        } else if (fragmentCount > 1) {
            supportFragmentManager.popBackStackImmediate()
            try {
                // The name is the tag given to addToBackStack in attachFragment. Any exception
                // while reading it finishes the activity.
                val name: String? = supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1).name
                if (name != null) {
                    loadFragment(name)
                    updateBottomNavigationBar(name)
                }
            } catch (exception: Exception) {
                Log.d(TAG, "[onBackPressed]Exception Occurred.Message: ${exception.message}")
                finish()
            }
        } else {
            super.onBackPressed()
            UiCommon.hideSoftKeyboard(this)
        }
    }

    private fun updateBottomNavigationBar(fragmentTag: String?) {
        // The projects group uses item 0 and the sources group item 1. Notebook uses menu size − 2
        // and the guide group size − 1. Any other tag leaves the current selection unchanged.
        val navigationItemSize = findViewById<BottomNavigationView>(R.id.activityHome_bottomNavigationView).menu.size()
        if (fragmentTag == FragmentProjectsBase.TAG || fragmentTag == FragmentProjectDetails.TAG) findViewById<BottomNavigationView>(R.id.activityHome_bottomNavigationView).menu.getItem(0).isChecked = true
        else if (fragmentTag == FragmentSources.TAG || fragmentTag == FragmentSourcesSearch.TAG || fragmentTag == FragmentSearchCitationResults.TAG || fragmentTag == FragmentCitationAddToProject.TAG)
            findViewById<BottomNavigationView>(R.id.activityHome_bottomNavigationView).menu.getItem(1).isChecked = true
        else if (fragmentTag == FragmentNotebook.TAG) findViewById<BottomNavigationView>(R.id.activityHome_bottomNavigationView).menu.getItem(navigationItemSize - 2).isChecked =
            true
        else if (fragmentTag == FragmentGuide.TAG || fragmentTag == FragmentAssetBase.TAG_FRAGMENT_ASSETS || fragmentTag == FragmentAssetBase.TAG_FRAGMENT_ASSETS_CORE_CONCEPTS ||
            fragmentTag == FragmentAssetBase.TAG_FRAGMENT_ASSETS_SEARCH_RESULT || fragmentTag == FragmentAssetBase.TAG_FRAGMENT_ASSETS_BOOKMARKS
        ) findViewById<BottomNavigationView>(R.id.activityHome_bottomNavigationView).menu.getItem(navigationItemSize - 1).isChecked = true
    }

    /*
        Dialog methods
     */

    private fun showLogoutConfirmationDialog() {
        // The dialog uses request code 3931. This class's onDialogButtonClicked has no case for
        // 3931, so its answer goes only to the superclass call there.
        val title = getString(R.string.dialogCustom_logoutConfirmationTitle)
        val message = getString(R.string.dialogCustom_logoutConfirmationMessage)

        UiCommon.showSignOutAlertDialog(
            supportFragmentManager,
            title,
            message,
            3931,
            this
        )
    }

    override fun onDialogButtonClicked(buttonWhich: String, requestCode: Int) {

        // The superclass handler runs first for every answer; the cases below match the request
        // codes used when each dialog was shown.
        super.onDialogButtonClicked(buttonWhich, requestCode)
        when (requestCode) {
            5554 -> {
                if (buttonWhich == "DELETE") {
                    Log.d(TAG, "Proceed with project deletion.")
                    updateFragmentProjectList(ActivityBaseCallback(9967))
                }
            }
            3932 -> {
                if (buttonWhich == "YES") {
                    updateFragmentSourcesList(ActivityBaseCallback(9967))
                }
            }
            REQ_CODE_CHECKLIST_TASK_DELETE_CONFIRMATION -> {
                // The default of 9982 means the section fragment is told about any answer other
                // than "DELETE" as well. It gets 9967 only on "DELETE", and only if it is
                // attached.
                var action = 9982
                if (buttonWhich == "DELETE") {
                    Log.d(TAG, "Proceed with task deletion.")
                    action = 9967
                }
                val editChecklistSectionFragment = supportFragmentManager.findFragmentByTag(FragmentChecklistEditSection.TAG)
                if (editChecklistSectionFragment != null && !editChecklistSectionFragment.isDetached && editChecklistSectionFragment is FragmentChecklistEditSection) {
                    editChecklistSectionFragment.updateSection(ActivityBaseCallback(action))
                }
            }
        }
    }


    /**
     * Reached through ActivityBase's bus listener. The progress dialog is always hidden, but the generic
     * snackbar appears only for errorType -10; other errors are only logged.
     */
    override fun onUnsuccessfulResponse(errorEvent: PWErrorEvent) {
        super.onUnsuccessfulResponse(errorEvent)
        hideProgressDialog()
        // This composed text goes only to the log. The snackbar below shows a generic error and
        // never errorEvent.errorMessage.
        val displayMessage = getString(R.string.dialogCustom_ErrorMessageDefaultText) + " " + errorEvent.errorMessage
        Log.d(TAG, displayMessage)
        if (errorEvent.errorType == -10) {

            UiCommon.showSnackBarWithGenericError(this, findViewById(R.id.activityHome_coordinatorLayout))

        }
    }

    /**
     * The superclass sees every callback first. Here only 9973 is matched, and that case only
     * writes a log line.
     */
    override fun onBaseActionCallback(callback: ActivityBaseCallback) {
        super.onBaseActionCallback(callback)

        Log.d(TAG, "Received[ActivityHome]:" + callback.callbackAction)

        when (callback.callbackAction) {
            9973 -> {
                Log.d(TAG, "ActivityHome:ACTION_DEFAULT_PROJECT_PROCESSED")
            }
        }
    }

    /**
     * The task name and a possibly null due date are packed into a bundle and sent to project
     * details with 9981. The task is dropped if that fragment is not attached.
     */
    override fun onTaskAdded(taskName: String, dueDate: Calendar?) {
        Log.d(TAG, "ActivityHome:Task Name:$taskName, DueDate:$dueDate")
        val bundle = Bundle()
        bundle.putString("bundle_extras_add_task_title", taskName)
        bundle.putSerializable("bundle_extras_add_task_due_date", dueDate)
        updateFragmentProjectDetail(ActivityBaseCallback(9981, bundle))
    }

    /**
     * Closing the dialog without adding a task only writes a log line.
     */
    override fun onDialogAddTaskDismissed() {
        Log.d(TAG, "ActivityHome:onDialogAddTaskDismissed")
    }
}
