/*
 * Runs a quiz built from a PWAsset, one ViewPager page per question, and tracks a status code on
 * each question as the user moves through it. It then shows a score screen and can replay the
 * pages for review. The integer quizMode drives the whole flow. 991 is the starting mode and the
 * only one in which back asks before leaving. 992 is set for review and enables swiping and number
 * taps. 993 shows the results. The progress layout, the pager adapter and the Next button all read
 * quizMode together with questionInProgress. The question list, the mode and the position are
 * saved across recreation, and the bookmark icon talks to PWWritersGuideService, whose replies
 * arrive as Otto events in the @Subscribe methods.
 */
package com.melvivik.writer.base.view.activity.guide

import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.adapter.wg.AdapterQuizPager
import com.melvivik.writer.base.model.guide.WGQuiz
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.bl.WGAssembler
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.util.ui.guide.CustomQuizProgressLayout
import com.melvivik.writer.base.util.ui.guide.CustomQuizResultsLayout
import com.melvivik.writer.base.util.ui.guide.CustomViewPager
import com.melvivik.writer.base.view.activity.ActivityBase
import com.melvivik.writer.base.view.dialog.DialogCustomAlert
import com.melvivik.writer.base.view.dialog.DialogCustomAlertBase
import com.melvivik.writer.base.view.dialog.guide.DialogCustomAlertQuiz
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.wg.model.PWAsset
import com.melvivik.writer.lib.wg.model.PWBookmarkRequest
import com.melvivik.writer.lib.wg.model.PWBookmarkResponse
import com.melvivik.writer.lib.wg.model.PWBookmarksResponse
import com.melvivik.writer.lib.wg.net.PWWritersGuideService
import com.squareup.otto.Subscribe

import java.util.ArrayList

import com.melvivik.writer.base.R

/**
 * Implements the listeners of its own pager, progress layout, results layout and dialogs, so every
 * callback lands in this instance and shares the fields below.
 */
class ActivityQuiz : ActivityBase(), AdapterQuizPager.AdapterQuizPagerListener, CustomQuizResultsLayout.CustomQuizResultsLayoutListener, ViewPager.OnPageChangeListener, DialogCustomAlertBase.FragmentDialogCustomListener, CustomQuizProgressLayout.CustomQuizProgressLayoutListener{
    private var actionbarTitle: String = ""
    /**
     * Source of the quiz and of the bookmark flag; isBookmarked is changed in place only by
     * onSuccessfulBookmarkResponse.
     */
    private var assetQuiz: PWAsset? = null

    /**
     * The same list object is handed to the pager adapter and to the progress layout, and
     * questionStatus is changed on its elements in place, for example 981 becomes 982 when a page
     * is shown in mode 991.
     */
    private var questions: ArrayList<WGQuiz.Question> = ArrayList()
    private var quizMode = 991

    /**
     * Zero-based index of the shown page; onPageSelected and onQuestionNumberClicked keep it equal
     * to the pager position.
     */
    private var questionInProgress = 0
    private var viewPager: CustomViewPager? = null
    private var customQuizProgressLayout: CustomQuizProgressLayout? = null
    private var customQuizResultsLayout: CustomQuizResultsLayout? = null

    /**
     * Both are written only by onSuccessfulGetBookmarkResponse, where the count decides whether an
     * add request is sent.
     */
    private var assetsResponse: PWBookmarksResponse? = null
    private var bookmarkCount: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_quiz)

        // Saved state wins over the intent, and questions come back from the bundle instead of
        // being regenerated, so answer statuses and the mode survive recreation.
        if (savedInstanceState != null) {
            actionbarTitle = savedInstanceState.getString(EXTRA_TITLE, getString(R.string.activityQuiz_title))
            assetQuiz = savedInstanceState.getParcelable(EXTRA_ASSET_QUIZ)
            questions = savedInstanceState.getParcelableArrayList(EXTRA_QUESTIONS) ?: ArrayList()
            quizMode = savedInstanceState.getInt(EXTRA_QUIZ_MODE, 991)
            questionInProgress = savedInstanceState.getInt(EXTRA_QUESTION_IN_PROGRESS, questionInProgress)

            DialogCustomAlertQuiz.updateDialog(supportFragmentManager, this)
        } else if (this.intent != null && this.intent.extras != null) {
            val bundle = this.intent.extras

            // Falls back to the default quiz title when the bundle is null or has no title key.
            this.actionbarTitle = bundle?.getString(EXTRA_TITLE, getString(R.string.activityQuiz_title)) ?: getString(R.string.activityQuiz_title)
            this.assetQuiz = bundle?.getParcelable(EXTRA_ASSET_QUIZ)
            // The quiz is generated only on first launch; if neither branch runs, every field
            // keeps its initial value, including mode 991 and an empty question list.
            this.questions = WGAssembler.generateQuestions(assetQuiz?.quiz)
        }

        this.updateActionBar(this.actionbarTitle)

        this.initUI()

        // Moves accessibility focus to the toolbar title once the screen is built.
        BlCommon.focusViewForAccessibility(this, findViewById<ConstraintLayout>(R.id.activityQuiz_toolBarTitleLinearLayout))
    }

    /**
     * Mode and position are written here and read only on restore; a fresh launch reads just the
     * title and asset from the intent.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(EXTRA_TITLE, this.actionbarTitle)
        outState.putParcelable(EXTRA_ASSET_QUIZ, this.assetQuiz)
        outState.putParcelableArrayList(EXTRA_QUESTIONS, this.questions)
        outState.putInt(EXTRA_QUIZ_MODE, this.quizMode)
        outState.putInt(EXTRA_QUESTION_IN_PROGRESS, this.questionInProgress)

        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()

        EventLogger.getInstance(this).pushScreenViewEvent(this, TAG, "Writers Guide: Asset Quiz")
    }

    override fun onBackPressed() {
        // Only mode 991 asks before leaving; the dialog answers through onDialogButtonClicked with
        // REQ_CODE_DIALOG_EXIT_QUIZ, while results and review modes leave at once.
        if (quizMode == 991) {
            DialogCustomAlertQuiz.showExitQuizDialog(supportFragmentManager, REQ_CODE_DIALOG_EXIT_QUIZ, this)
        } else {
            super.onBackPressed()
        }
    }

    override fun onDialogButtonClicked(buttonWhich: String, requestCode: Int) {
        super.onDialogButtonClicked(buttonWhich, requestCode)

        when {
            // Any other button or request code falls through, so the quiz stays open.
            requestCode == REQ_CODE_DIALOG_EXIT_QUIZ && buttonWhich.equals("EXIT") -> {
                //If exit is clicked, exit this activity.

                finish()
            }
        }
    }

    /**
     * The toolbar is installed as the action bar only once, and its built-in title is switched off
     * because the custom title TextView shows the text instead.
     */
    private fun updateActionBar(actionbarTitle: String) {
        if (this.supportActionBar == null) {
            setSupportActionBar(findViewById(R.id.activityQuiz_toolBar))

            this.supportActionBar!!.setDisplayShowTitleEnabled(false)
        }

        // Set up Action Bar
        val toolbar = findViewById<Toolbar>(R.id.activityQuiz_toolBar)
        val actionbarTitleTextView = toolbar.findViewById<TextView>(R.id.activityQuiz_toolBarTitleTextView)
        actionbarTitleTextView.text = actionbarTitle

        val leftMenuActionItemLinearLayout = findViewById<Toolbar>(R.id.activityQuiz_toolBar).findViewById<LinearLayout>(R.id.activityQuiz_leftMenuLinearLayout)
        // The left menu area goes through onBackPressed, so it is guarded by the same exit dialog
        // as the system back key.
        leftMenuActionItemLinearLayout.setOnClickListener { onBackPressed() }
    }

    private fun initUI() {
        // Starts with the icon hidden and the spinner shown; toggleBookmarkIcon a few lines down
        // sets the icon from the asset's current flag and reverses both at once.
        findViewById<ImageView>(R.id.activityQuiz_imageButton_bookmark).visibility = View.GONE
        findViewById<ProgressBar>(R.id.activityQuiz_progressbar_processing).indeterminateDrawable.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.MULTIPLY)
        findViewById<ProgressBar>(R.id.activityQuiz_progressbar_processing).visibility = View.VISIBLE
        // The tapped icon stays hidden until a bookmark response handler or the limit dialog
        // branch shows it again.
        findViewById<ImageView>(R.id.activityQuiz_imageButton_bookmark).setOnClickListener { view ->
            view.visibility = View.GONE
            handleBookmarking()
        }
        toggleBookmarkIcon(assetQuiz?.isBookmarked == true)

        customQuizProgressLayout = findViewById(R.id.activityQuiz_customQuizProgressLayout)
        customQuizProgressLayout?.setCustomQuizProgressLayoutListener(this)

        customQuizResultsLayout = findViewById(R.id.activityQuiz_customQuizResultsLayout)

        viewPager = findViewById(R.id.activityQuiz_viewPager)
        viewPager?.addOnPageChangeListener(this)

        findViewById<Button>(R.id.activityQuiz_buttonNext).setOnClickListener {
            // Runs before the page change; the page change then fires onPageSelected, which
            // recomputes visibility and text for the new page.
            updateNextButtonVisibility()

            // With 5 questions, current item 3 moves to page 4, and current item 4 is the last
            // page, so results are shown instead.
            if (viewPager?.currentItem!! < questions.size - 1) {
                viewPager?.setCurrentItem(viewPager!!.currentItem + 1, true)
            } else { //If in last page, show results view.
                showQuizResultsView()
            }

            val toolbarLayout = findViewById<ConstraintLayout>(R.id.activityQuiz_toolBarTitleLinearLayout)
            // Focus is moved after a 500 delay, giving the page change or results view time to
            // appear first.
            BlCommon.focusViewForAccessibility(this, toolbarLayout, 500)
        }

        // Only a restored instance can arrive here in mode 993, and it goes straight to results.
        if (quizMode == 993) {
            showQuizResultsView()
        } else {
            initializeQuizView()
        }
    }

    private fun initializeQuizView() {
        if (quizMode == 991) {
            // ViewPager gives no onPageSelected for the first item, so that item is marked here;
            // the size check stops an index on an empty list.
            if (questions.size > 0 && questions[questionInProgress].questionStatus == 981) {
                questions[questionInProgress].questionStatus = 982
            }
        }

        customQuizProgressLayout?.updateProgressLayout(quizMode, questions, questionInProgress)

        customQuizResultsLayout?.visibility = View.GONE

        viewPager?.visibility = View.VISIBLE

        // A new adapter is built on every call, so switching to review rebuilds the pages with the
        // new mode.
        val adapterQuizPager = AdapterQuizPager(quizMode, questions, supportFragmentManager, this)
        viewPager?.adapter = adapterQuizPager
        // ViewPager does not call onPageSelected for the initial item, so initializeQuizView marks
        // the question in progress itself (0 on a fresh start or review, the saved one on restore).
        viewPager?.currentItem = questionInProgress
        // Swiping is allowed only in review; in the other modes pages change through the Next
        // button or a number tap.
        viewPager?.setSwipeEnabled(quizMode == 992)

        updateNextButtonVisibility()
        updateNextButtonText()
    }

    override fun onQuestionAnswered(question: WGQuiz.Question?) {
        // Only a non-null answer shows Next; a null one leaves the button as it was.
        if (question != null) {
            findViewById<Button>(R.id.activityQuiz_buttonNext).visibility = View.VISIBLE
        }
    }

    override fun onQuestionNumberClicked(question: WGQuiz.Question) {
        Log.d(TAG, "[onQuestionNumberClicked] Question Number: " + question.question.questionNumber)

        if (quizMode == 992) {
            // Question numbers are 1-based, so number 3 selects index 2; taps in other modes are
            // only logged.
            questionInProgress = question.question.questionNumber - 1

            viewPager?.setCurrentItem(questionInProgress, true)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        Log.d(TAG, "[onPageScrollStateChanged] State: $state")
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        Log.d(TAG, "[onPageScrolled] Position: $position")
    }

    override fun onPageSelected(position: Int) {
        Log.d(TAG, "[onPageSelected] Position: $position")

        //Update question status
        questionInProgress = position
        if (quizMode == 991 && questions[questionInProgress].questionStatus == 981) {
            questions[questionInProgress].questionStatus = 982
        }
        customQuizProgressLayout?.updateProgressLayout(quizMode, questions, questionInProgress)

        updateNextButtonText()
        updateNextButtonVisibility()
    }

    private fun updateNextButtonVisibility() {
        try {
            when (quizMode) {
                991 -> {
                    // In mode 991, Next shows only after the current question reaches status 984
                    // or 985, so a page still at 982 hides it.
                    if (questions[questionInProgress].questionStatus == 984 || questions[questionInProgress].questionStatus == 985) {
                        findViewById<Button>(R.id.activityQuiz_buttonNext).visibility = View.VISIBLE
                    } else {
                        findViewById<Button>(R.id.activityQuiz_buttonNext).visibility = View.GONE
                    }
                }
                993 -> findViewById<Button>(R.id.activityQuiz_buttonNext).visibility = View.GONE
                else -> findViewById<Button>(R.id.activityQuiz_buttonNext).visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            Log.d(TAG, "[updateNextButtonVisibility] Exception Occurred: " + e.message)

            findViewById<Button>(R.id.activityQuiz_buttonNext).visibility = View.GONE
        }
    }

    private fun updateNextButtonText() {
        // With 5 questions, index 4 shows the view-results text; an empty list compares 0 with -1
        // and keeps the Next text.
        if (questionInProgress == questions.size - 1) {
            findViewById<Button>(R.id.activityQuiz_buttonNext).text = getString(R.string.activityQuiz_viewResultsButtonText)
        } else {
            findViewById<Button>(R.id.activityQuiz_buttonNext).text = getString(R.string.activityQuiz_nextButtonText)
        }
    }

    //Show quiz results
    private fun showQuizResultsView() {
        // The mode is set first, so the updateNextButtonVisibility call at the end keeps Next
        // hidden and back skips the exit dialog.
        quizMode = 993

        viewPager?.visibility = View.GONE
        findViewById<Button>(R.id.activityQuiz_buttonNext).visibility = View.GONE
        findViewById<CustomQuizResultsLayout>(R.id.activityQuiz_customQuizResultsLayout).visibility = View.VISIBLE

        findViewById<CustomQuizResultsLayout>(R.id.activityQuiz_customQuizResultsLayout).setProgress(getPercentage(), getCorrectlyAnsweredQuestions(), questions.size)
        // Registering here is what routes the results screen's exit and review buttons to the
        // callbacks below.
        findViewById<CustomQuizResultsLayout>(R.id.activityQuiz_customQuizResultsLayout).setCustomQuizResultsLayoutListener(this)

        updateNextButtonVisibility()
    }

    private fun getPercentage(): Float {
        // Three questions at 984 out of 4 gives 3 / 4.0 * 100 = 75.0; with no questions the
        // division is 0 / 0f, which yields NaN.
        return (getCorrectlyAnsweredQuestions() / questions.size.toFloat()) * 100
    }

    private fun getCorrectlyAnsweredQuestions(): Int {
        var correctlyAnswered = 0

        for (question in questions) {
            // Only status 984 is counted; 985 also unlocks Next in mode 991 but adds nothing to
            // the score.
            if (question.questionStatus == 984) {
                correctlyAnswered ++
            }
        }

        return correctlyAnswered
    }

    //********************************************
    // Callback Events.
    //********************************************

    override fun onExitQuizButtonClicked() {
        Log.d(TAG, "onExitQuizButtonClicked")

        finish()
    }

    override fun onReviewAnswersButtonClicked() {
        Log.d(TAG, "onReviewAnswersButtonClicked")

        // Review restarts at the first question and rebuilds the pager in mode 992 with swiping
        // enabled.
        quizMode = 992
        questionInProgress = 0
        initializeQuizView()
    }

    /*****************************************************************************
     * Bookmarking
     *****************************************************************************/
    private fun toggleBookmarkIcon(isBookmarked: Boolean) {
        // Besides choosing the image and spoken label, this ends the busy state by hiding the
        // spinner and showing the icon again.
        if (isBookmarked) {
            findViewById<ImageView>(R.id.activityQuiz_imageButton_bookmark).setImageResource(R.drawable.ic_wg_bookmark_selected_yellow)
            findViewById<ImageView>(R.id.activityQuiz_imageButton_bookmark).contentDescription = getString(R.string.activityWebViewCommon_contentDescription_imageButtonBookmark__removeBookmark)
        } else {
            findViewById<ImageView>(R.id.activityQuiz_imageButton_bookmark).setImageResource(R.drawable.ic_wg_bookmark_unselected)
            findViewById<ImageView>(R.id.activityQuiz_imageButton_bookmark).contentDescription = getString(R.string.activityWebViewCommon_contentDescription_imageButtonBookmark__addBookmark)
        }

        findViewById<ProgressBar>(R.id.activityQuiz_progressbar_processing).visibility = View.GONE
        findViewById<ImageView>(R.id.activityQuiz_imageButton_bookmark).visibility = View.VISIBLE
    }

    private fun handleBookmarking() {
        findViewById<ProgressBar>(R.id.activityQuiz_progressbar_processing).visibility = View.VISIBLE

        // Every path through the response handlers ends in resetOrientationAfterDelay, which pairs
        // with this call.
        fixOrientation()

        //Remove Bookmark
        if (assetQuiz?.isBookmarked == true) {
            // Removal needs one request, while adding first fetches the bookmark list so
            // onSuccessfulGetBookmarkResponse can check the limit.
            PWWritersGuideService.removeBookmark(PWBookmarkRequest(assetQuiz?.id.toString(), WriterApplication.getInstance().smsUserId.toString()))
        } else { //Add Bookmark
            //determine bookmark count
            PWWritersGuideService.requestBookmarks(WriterApplication.getInstance().smsUserId.toString())
        }
    }

    @Subscribe
    fun onSuccessfulBookmarkResponse(bookmarkResponse: PWBookmarkResponse) {
        Log.d(TAG, "Successful bookmark Response:: ID[" + bookmarkResponse.assetId + "], Status[" + bookmarkResponse.status)

        val assetId = assetQuiz?.id

        var assetEventLabel = ""
        var contentType = ""
        // Stays "remove_bookmark" unless the response reports status 1.
        var analyticsEvent = "remove_bookmark"

        if (assetQuiz != null) {
            // A response whose asset id differs from this quiz leaves the flag unchanged and sends
            // no analytics, though the icon is still refreshed below.
            val assetResponseId = bookmarkResponse.assetId.toInt()

            if (assetId != null && assetId == assetResponseId) {
                assetEventLabel = assetQuiz?.title ?: ""

                if (assetQuiz?.contentType?.key != null) {
                    contentType = assetQuiz?.contentType?.key ?: ""
                }

                // Status 1 marks the asset bookmarked, and any other status clears the flag.
                if (bookmarkResponse.status == 1) {
                    assetQuiz?.isBookmarked = true

                    if (BlCommon.isAccessibilityEnabled(this)) {
                        val bookmarkAddedAnnouncement = getString(R.string.fragmentAssets_bookmarkAdded)
                        BlCommon.announceForAccessibility(this, bookmarkAddedAnnouncement)
                    }

                    analyticsEvent = "add_bookmark"
                } else {
                    assetQuiz?.isBookmarked = false

                    if (BlCommon.isAccessibilityEnabled(this)) {
                        val bookmarkRemovedAnnouncement = getString(R.string.fragmentAssets_bookmarkRemoved)
                        BlCommon.announceForAccessibility(this, bookmarkRemovedAnnouncement)
                    }
                }

                //Record analytics
                val gaEventBuilder = EventLogger.GTMEvent.Builder(this, TAG, analyticsEvent, "Writers Guide: Asset Quiz", "success")
                gaEventBuilder.setContentValue(assetEventLabel)
                // The content type key is lowercased before it is sent as the secondary value.
                gaEventBuilder.setSecondaryContentValue(contentType.toLowerCase())
                EventLogger.getInstance(this).pushEvent(gaEventBuilder.build())
            }
        }

        toggleBookmarkIcon(assetQuiz?.isBookmarked == true)
        resetOrientationAfterDelay()
    }

    @Subscribe
    fun onUnSuccessfulResponse(errorEvent: PWErrorEvent) {
        // The spinner is hidden for every error type; types other than the three below leave the
        // icon as it is.
        findViewById<ProgressBar>(R.id.activityQuiz_progressbar_processing).visibility = View.GONE

        var sendAnalytics = false
        // The default covers -47; only -48 switches it to the remove event.
        var analyticsEvent = "add_bookmark"

        // -47 goes with the add-failure message and -48 with the remove-failure message. Both
        // restore the icon and send analytics. -46 goes with the bookmark-list loading message,
        // shows the snackbar and restores the icon without analytics.
        when (errorEvent.errorType) {
            -47 -> {
                sendAnalytics = true
                UiCommon.showSnackBar(findViewById(R.id.activityQuiz_mainConstraintLayout), getString(R.string.activityWebViewAsset_addToBookmarkFail_errorMessage))
                toggleBookmarkIcon(assetQuiz?.isBookmarked == true)
            }
            -48 -> {
                sendAnalytics = true
                analyticsEvent = "remove_bookmark"
                UiCommon.showSnackBar(findViewById(R.id.activityQuiz_mainConstraintLayout), getString(R.string.activityWebViewAsset_removeFromBookmarksFail_errorMessage))
                toggleBookmarkIcon(assetQuiz?.isBookmarked == true)
            }
            -46 -> {
                UiCommon.showSnackBar(findViewById(R.id.activityQuiz_mainConstraintLayout), getString(R.string.activityWebViewAsset_bookmarkStatusLoadingFail_errorMessage))
                toggleBookmarkIcon(assetQuiz?.isBookmarked == true)
            }
        }

        if (sendAnalytics) {
            // Builds the debug text from the error's code, message and description through a
            // formatted string resource.
            val debugMessage = String.format(getString(R.string.analytics_debugMessageError),
                    errorEvent.errorCode, errorEvent.errorMessage, errorEvent.errorDescription)

            val gaEventBuilder = EventLogger.GTMEvent.Builder(this, TAG, analyticsEvent, "Writers Guide: Asset Quiz", "failure")
            gaEventBuilder.setDebugMessage(debugMessage)
            EventLogger.getInstance(this).pushEvent(gaEventBuilder.build())
        }

        resetOrientationAfterDelay()
    }

    @Subscribe
    fun onSuccessfulGetBookmarkResponse(assetsResponse: PWBookmarksResponse) {
        this.assetsResponse = assetsResponse
        bookmarkCount = assetsResponse.assetsResponse.count

        // A count of 99 sends the add request, whose reply comes back through
        // onSuccessfulBookmarkResponse; a count of 100 or more shows the limit dialog instead.
        if (bookmarkCount!! < MAX_BOOKMARKS) {
            PWWritersGuideService.addBookmark(PWBookmarkRequest(assetQuiz?.id.toString(), WriterApplication.getInstance().smsUserId.toString()))
        } else {
            findViewById<ProgressBar>(R.id.activityQuiz_progressbar_processing).visibility = View.GONE

            DialogCustomAlert.show(supportFragmentManager, getString(R.string.dialogAddBookmarks_alertTitle), getString(R.string.dialogAddBookmarks_alertMessage))
            // This branch sends no request, so it restores the icon and orientation itself.
            findViewById<ImageView>(R.id.activityQuiz_imageButton_bookmark).visibility = View.VISIBLE
            resetOrientationAfterDelay()
        }
    }

    companion object {
        /**
         * Bookmark limit checked before any add request.
         */
        const val MAX_BOOKMARKS = 100

        /**
         * Ties the exit dialog's button callback to onDialogButtonClicked.
         */
        const val REQ_CODE_DIALOG_EXIT_QUIZ = 7754

        /**
         * The title and asset keys are read from both the launch intent and saved state, while the
         * question, mode and position keys are read only from saved state.
         */
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_ASSET_QUIZ = "extra_asset_quiz"
        const val EXTRA_QUESTIONS = "extra_questions"
        const val EXTRA_QUIZ_MODE = "extra_quiz_mode"
        const val EXTRA_QUESTION_IN_PROGRESS = "extra_question_in_progress"

        private val TAG = ActivityQuiz::class.java.simpleName
    }
}
