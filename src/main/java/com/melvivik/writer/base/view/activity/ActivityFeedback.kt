/*
 * Collects a star rating, free-text feedback and an optional email, then uploads them as one
 * document to a Firestore collection. The rating bar and the two input layouts report changes
 * through listeners that update cached strings and boolean flags, and after every change
 * switchButton re-derives whether submit is enabled from those flags. The text and text flags are
 * written to the instance-state bundle and read back in onCreate before initUI pushes the cached
 * text into the layouts. A successful upload closes the screen; a failure only hides the progress
 * dialog and logs.
 */
package com.melvivik.writer.base.view.activity

import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.RatingBar

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar
import com.melvivik.writer.base.util.ui.input.CustomInputBaseLayout
import com.melvivik.writer.base.util.ui.input.CustomInputTextLayout
import kotlinx.android.synthetic.main.activity_feedback.*

class ActivityFeedback : ActivityBase() , RatingBar.OnRatingBarChangeListener {

    // Whole stars sent to Firestore; set only for positive ratings, so dropping to zero clears
    // isRatingDone but leaves this value as it was.
    private var ratingValue: Int = 0

    // Set on any length change of the feedback field and cleared only by its clear callback.
    private var isFeedbackWritten: Boolean = false

    private var isRatingDone: Boolean = false

    private var isEmailEntered: Boolean = false

    // Only consulted by switchButton together with isEmailEntered, so a stale value after the
    // email is cleared has no effect on the button.
    private var isEmailValid : Boolean = false

    private var mFeedback: String = ""

    private var mEmail: String = ""

    companion object {

        /**
         * FEEDBACK, the two status keys and VALIDITY_OF_EMAIL are bundle keys; EMAIL serves as
         * both a bundle key and a document field.
         */
        private  const val FEEDBACK = "feedback"

        private const val FEEDBACK_STATUS = "feedback_status"

        private const val EMAIL_STATUS = "email_status"

        private const val VALIDITY_OF_EMAIL = "validity_of_email"

        private const val EMAIL = "email"

        private const val RATING = "rating"

        /**
         * The remaining keys name fields of the uploaded document; the feedback text goes under
         * MESSAGE, not FEEDBACK.
         */
        private const val PLATFORM = "platform"

        private const val PLATFORM_TYPE = "Android"

        private const val SMS_USER_ID = "smsUserId"

        private const val TIME_STAMP = "timestamp"

        private const val USER_ID = "userId"

        private const val MESSAGE = "message"

        private const val MAX_TEXT_LENGTH = 1000

        /**
         * Announcements start once length passes this bound, e.g. at 995 characters the remaining
         * count 1000 - 995 = 5 is spoken.
         */
        private const val TEXT_BOUND_FOR_ACCESSIBILITY = 990

        val TAG: String = ActivityFeedback::class.java.simpleName

        /**
         * Returns a bare instance; onCreate reads nothing beyond the saved bundle.
         */
        fun newInstance(): ActivityFeedback {
            return ActivityFeedback()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)

        if (savedInstanceState != null) {
            savedInstanceState.getString(FEEDBACK)
            // The non-null assertion holds for bundles written by onSaveInstanceState, which
            // always puts FEEDBACK; email falls back to an empty string instead.
            mFeedback = savedInstanceState.getString(FEEDBACK)!!
            mEmail = savedInstanceState.getString(EMAIL) ?: ""
            isFeedbackWritten = savedInstanceState.getBoolean(FEEDBACK_STATUS)
            isEmailEntered = savedInstanceState.getBoolean(EMAIL_STATUS)
            isEmailValid = savedInstanceState.getBoolean(VALIDITY_OF_EMAIL)
        }

        initializeActionBar()
        initUI()
    }

    /**
     * This method enables support action bar and other settings
     */
    private fun initializeActionBar() {
        // Only the left item does anything, acting as back; every other item is just logged.
        activityFeedback_customActionBar.setCustomActionBarListener(object: CustomActionBar.CustomActionBarListener {
            override fun onActionbarClicked(menuItem: CustomActionBar.MenuItem, bundle: Bundle?) {
                when(menuItem) {
                    CustomActionBar.MenuItem.Left -> {
                        onBackPressed()
                    }
                    else -> {
                        Log.d(TAG, "Clicked Title Bar : " + menuItem)
                    }
                }
            }
        })
        activityFeedback_customActionBar.focusTitleView()
    }

    private fun initUI() {
        activityFeedback_ratingBar.setOnRatingBarChangeListener(this)

        /**
         * handles rotation case
         * this check added in case users perform rotation while entering text in feedback or email
         */
        if (mFeedback.isNotEmpty()) {
            // The text is restored before getTextValues attaches listeners, so this setText does
            // not reach the activity's length callback; that is why the flags come from the bundle
            // rather than being recomputed.
            activityFeedback_feedbackCustomInputTextLayout.setText(mFeedback)
        }
        if (mEmail.isNotEmpty()) {
            activityFeedback_feedbackEmailCustomInputLayout.setText(mEmail)
        }

        getTextValues(activityFeedback_feedbackCustomInputTextLayout)
        getTextValues(activityFeedback_feedbackEmailCustomInputLayout)
        // Sets the initial button state from the flags; on a fresh start every flag is false, so
        // submit starts disabled.
        switchButton()
        submitButton()
    }

     private fun submitButton() {
         activityFeedback_buttonSubmit.setOnClickListener(object : View.OnClickListener { //click event of submit button

             // pushes the feedback details to Firestore
             override fun onClick(v: View?) {
                 // Built at click time from the cached fields, so an unentered email is sent as an
                 // empty string; the timestamp is epoch milliseconds as text.
                 val feedBackDetails = hashMapOf<String, Any?>(
                         EMAIL to mEmail,
                         MESSAGE to mFeedback,
                         PLATFORM to PLATFORM_TYPE,
                         RATING to ratingValue,
                         SMS_USER_ID to WriterApplication.instance.smsUserId,
                         TIME_STAMP to System.currentTimeMillis().toString(),
                         USER_ID to WriterApplication.instance.pwUserId
                 )

                 showProgressDialog(getString(R.string.activityFeedback_progressDialogText))

                 val db : FirebaseFirestore? = WriterApplication.instance.firestore
                 // The collection path comes from a string resource, and the Firestore instance is
                 // asserted non-null.
                 db!!.collection(getString(R.string.activityFeedback_firebasePathKey))
                         .add(feedBackDetails)
                         .addOnSuccessListener(object : OnSuccessListener<DocumentReference> {
                             override fun onSuccess(documentReference: DocumentReference) {
                                 onBackPressed()
                                 hideProgressDialog()
                                 BlCommon.setTooltipShown(this@ActivityFeedback, 9911)
                             }
                         })
                         .addOnFailureListener(object : OnFailureListener {
                             override fun onFailure(it: Exception) {
                                 // The screen stays open with the entered data, so the user can
                                 // tap submit again.
                                 hideProgressDialog()
                                 Log.d(TAG, "Error while pushing data to Firebase ")
                             }
                         })
             }
         })
     }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)

        // Saves the cached text and the three text flags that onCreate reads back.
        savedInstanceState.putString(FEEDBACK,mFeedback)
        savedInstanceState.putString(EMAIL,mEmail)
        savedInstanceState.putBoolean(FEEDBACK_STATUS,isFeedbackWritten)
        savedInstanceState.putBoolean(EMAIL_STATUS,isEmailEntered)
        savedInstanceState.putBoolean(VALIDITY_OF_EMAIL,isEmailValid)
    }

    /**
     * Enable submit button of feedback
     */
    private fun enableSubmit() {
        // Guards the synthetic view lookup before changing its enabled state.
        if (activityFeedback_buttonSubmit != null) {
            activityFeedback_buttonSubmit.isEnabled = true
        }
    }

    /**
     * Disable submit button of feedback
     */
    private fun disableSubmit() {
        if (activityFeedback_buttonSubmit != null) {
            activityFeedback_buttonSubmit.isEnabled = false
        }
    }

    /**
     * This method is used to switch button according to appropriate filled fields
     */
    private fun switchButton() {
        // Without an email, a rating or feedback alone enables submit; with an email, it must be
        // valid and accompany feedback or a rating. Example: rating 3 and email "a@b" fail every
        // branch because the email is entered but invalid, so submit is disabled.
        if(isRatingDone && !isEmailEntered && !isFeedbackWritten) {
            enableSubmit()
        }
        else if ((isRatingDone && !isEmailEntered && isFeedbackWritten) || (!isRatingDone && !isEmailEntered && isFeedbackWritten)) {
            enableSubmit()
        }
        else if (isEmailEntered && isEmailValid && isFeedbackWritten) {
            enableSubmit()
        }
        else if(isEmailEntered && isEmailValid && isRatingDone){
            enableSubmit()
        }
        else {
            disableSubmit()
        }
    }

    /**
     * This method decides if rating is done or not and parallelly also decides the value of rating stars given by user
     */
    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
        // toInt truncates, so a 3.5 rating would be stored as 3; a zero rating only clears the
        // flag and re-evaluates the button.
        if(rating > 0) {
            isRatingDone = true
            ratingValue = rating.toInt()
            switchButton()

            if (BlCommon.isAccessibilityEnabled(this@ActivityFeedback)) {
                // Speaks the truncated star count through the formatted resource string when
                // accessibility is on.
                BlCommon.announceForAccessibility(this@ActivityFeedback, String.format(getString(R.string.activityFeedback_starCountContentDescription),ratingValue))
            }
        }
        else {
            isRatingDone = false
            switchButton()
        }
    }

    /**
     * This method gets strings and signals according to user actions performed on Input Layouts
     */
    private fun getTextValues(customInputTextLayout: CustomInputTextLayout) {
        customInputTextLayout.setCustomBaseInputLayoutListener(object : CustomInputBaseLayout.CustomBaseInputLayoutListener {
            override fun onTextLengthChanged(customInputBaseLayout: View?, textLength: Int) {

                // Compares the layout this listener was built for against each field, letting one
                // listener implementation serve both inputs.
                when (customInputTextLayout) {
                    activityFeedback_feedbackCustomInputTextLayout -> {

                        // check for TEXT_BOUND_FOR_ACCESSIBILITY
                        if(textLength > TEXT_BOUND_FOR_ACCESSIBILITY) {
                            if (BlCommon.isAccessibilityEnabled(this@ActivityFeedback)) {
                                BlCommon.announceForAccessibility(this@ActivityFeedback,
                                        String.format(getString(R.string.dialogAddTask_characterCountContentDescription), (MAX_TEXT_LENGTH - textLength).toString()))
                            }
                        }
                        // The text is trimmed but the flag is set for any length change, so
                        // whitespace-only input counts as written while the stored message trims
                        // to empty.
                        mFeedback = activityFeedback_feedbackCustomInputTextLayout.getText()!!.trim()
                        isFeedbackWritten = true
                    }

                    activityFeedback_feedbackEmailCustomInputLayout -> {
                        mEmail = activityFeedback_feedbackEmailCustomInputLayout.getText()!!.trim()
                        isEmailEntered = true
                        // Re-validated on every change, which also shows or removes the error
                        // under the email field.
                        isEmailValid = isValidEmail(mEmail)
                    }
                }

                switchButton()
            }

            // Clearing only resets the entered flag; the cached strings keep their last values,
            // and switchButton then treats the field as empty.
            override fun onTextCleared(customInputBaseLayout: View?) {
                when(customInputTextLayout) {
                    activityFeedback_feedbackEmailCustomInputLayout -> {
                        isEmailEntered = false
                    }

                    activityFeedback_feedbackCustomInputTextLayout -> {
                        isFeedbackWritten = false
                    }
                }
                switchButton()
            }

            // Clicks need no handling on this screen.
            override fun onClicked(customInputBaseLayout: View?, customTextInputLayoutMode: CustomInputBaseLayout.CustomTextInputLayoutMode) {}
        })
    }

    /**
     * This method checks if the entered e-mail is valid or not
     */
    private fun isValidEmail(inputText : String): Boolean{
        // validate e-mail with Patterns.EMAIL_ADDRESS
        val pattern = Patterns.EMAIL_ADDRESS
        // matches() requires the whole trimmed input to fit Patterns.EMAIL_ADDRESS, not just a
        // substring.
        val matcher = pattern.matcher(inputText)

        // check if e-mail matches to PATTERN
        if(!matcher.matches()) {
            // code to display appropriate error Text
            activityFeedback_feedbackEmailCustomInputLayout.setErrorMessage(getString(R.string.activityProjectEditBase_emailVerificationErrorText))
            // Besides returning the result, the method sets isEmailValid and the error view
            // itself, so the caller's assignment repeats the same value.
            activityFeedback_feedbackEmailCustomInputLayout.setErrorView(true)
            isEmailValid = false
            return false
        }
        else {
            // remove validation error text view
            activityFeedback_feedbackEmailCustomInputLayout.setErrorView()
            // Calling setErrorView without an argument removes the error state shown by the branch
            // above.
            isEmailValid = true
            return true
        }
    }
}
