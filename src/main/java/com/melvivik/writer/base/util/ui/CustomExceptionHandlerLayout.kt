/*
 * Shows an error either inline, in this layout's own container, or in an alert dialog. Each show
 * method turns its input into a title and message, either through setErrorDetails or from a custom
 * string. Each then sets the refresh button's visibility and reveals the container. The inline
 * path writes only the message, into titleTextView. The alert path hides the container and passes
 * both strings to UiCommon.showAlertDialog. Tapping refresh hides the container and then calls the
 * registered listener's reTry.
 */
package com.melvivik.writer.base.util.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager

import com.melvivik.writer.base.R
import com.melvivik.writer.lib.core.net.PWErrorEvent

class CustomExceptionHandlerLayout : ConstraintLayout {

    /**
     * These lateinit views are assigned in initializeView, which every constructor calls, so
     * public methods can use them once construction is done.
     */
    private lateinit var rootConstraintLayout: ConstraintLayout
    private lateinit var titleTextView: TextView
    private lateinit var subTitleTextView: TextView
    private lateinit var refreshButton: Button

    private var listener: CustomExceptionHandlerLayoutListener? = null
    /**
     * Holds the strings last chosen by setErrorDetails or by the custom-message method;
     * showErrorInAlertMessage reads both.
     */
    private var errorMessage = ""
    private var errorTitle = ""

    /**
     * Holds the last event passed to showErrorInline or showErrorInAlertMessage.
     */
    private var mostRecentErrorEvent: PWErrorEvent? = null


    constructor(context: Context) : super(context) {
        initializeView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initializeView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initializeView(context)
    }

    private fun initializeView(context: Context) {

        // Passing attachToRoot true makes the inflated views children of this layout, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.custom_exception_handler_layout, this, true)

        rootConstraintLayout = findViewById(R.id.customExceptionHandlerLayout_mainConstraintLayout)
        titleTextView = findViewById(R.id.customExceptionHandlerLayout_titleTextLayout)
        subTitleTextView = findViewById(R.id.customExceptionHandlerLayout_subTitleTextLayout)
        refreshButton = findViewById(R.id.customExceptionHandlerLayout_refreshButton)

        // A tap hides the whole container first and then calls reTry; with no listener set, it
        // only hides.
        refreshButton.setOnClickListener {

            this.rootConstraintLayout.visibility = View.GONE

            listener?.reTry()

        }

        // The layout starts hidden, and hideContainer also hides the refresh button.
        hideContainer()

        errorMessage = ""
        errorTitle = ""
    }


    fun setCustomExceptionHandlerLayoutListener(listener: CustomExceptionHandlerLayoutListener) {
        this.listener = listener
    }


    fun hideContainer() {

        this.rootConstraintLayout.visibility = View.GONE

        // Because the button is hidden here, showContainer on its own reveals the container
        // without a button; the show methods set the button state themselves.
        hideRefreshButton()

    }

    fun showContainer() {
        this.rootConstraintLayout.visibility = View.VISIBLE
    }

    private fun showRefreshButton() {
        this.refreshButton.visibility = View.VISIBLE
    }

    private fun hideRefreshButton() {
        this.refreshButton.visibility = View.GONE
    }


    fun showErrorInlineNetworkUnavailable(showRefreshButton: Boolean = false) {

        // The event goes through showErrorInline, where setErrorDetails picks the texts from its
        // category; unlike the other show methods, this one hides the refresh button by default.
        val errorEvent = PWErrorEvent(
                -17,
                -3,
                -999,
                "",
                "")

        showErrorInline(errorEvent, showRefreshButton)

    }

    fun showErrorInlineWithCustomErrorMessage(customErrorMessage: String, showRefreshButton: Boolean = true) {

        // This path skips setErrorDetails, so mostRecentErrorEvent keeps its old value; only the
        // custom message is displayed.
        errorMessage = customErrorMessage
        errorTitle = context.getString(R.string.utilExceptionHandle_errorMessageTitleServerError)

        titleTextView.text = errorMessage

        showContainer()

        if (showRefreshButton) {
            showRefreshButton()
        } else {
            hideRefreshButton()
        }

    }

    fun showErrorInlineWithReceivedErrorMessage(errorEvent: PWErrorEvent, showRefreshButton: Boolean = true) {

        // A 401 code takes the unauthorized path, which always shows the refresh button regardless
        // of showRefreshButton; any other code gets the default text.
        if (errorEvent.errorCode == 401) {

            showErrorInlineWithUnauthorizedErrorMessage()

        } else {

            showErrorInlineWithDefaultErrorMessage(showRefreshButton)

        }

    }

    fun showErrorInlineWithDefaultErrorMessage(showRefreshButton: Boolean = true) {

        val errorEvent = PWErrorEvent(
                -17,
                -2,
                -999,
                "",
                "")

        showErrorInline(errorEvent, showRefreshButton)

        // This runs after showErrorInline, so the button ends up visible only when
        // showRefreshButton is true.
        if (showRefreshButton) showRefreshButton()

    }

    fun showErrorInlineWithUnauthorizedErrorMessage() {

        val errorEvent = PWErrorEvent(
                -17,
                -1,
                401,
                "",
                "")

        showErrorInline(errorEvent, true)

    }

    fun showErrorInline(errorEvent: PWErrorEvent, showRefreshButton: Boolean = true) {

        mostRecentErrorEvent = errorEvent

        setErrorDetails(errorEvent)

        // Only the message is written, into the title view; errorTitle is read only by
        // showErrorInAlertMessage.
        titleTextView.text = errorMessage

        if (showRefreshButton) {
            showRefreshButton()
        } else {
            hideRefreshButton()
        }

        showContainer()

    }

    fun showErrorInAlertMessage(errorEvent: PWErrorEvent, fragmentManager: FragmentManager) {

        mostRecentErrorEvent = errorEvent

        setErrorDetails(errorEvent)

        hideContainer()

        UiCommon.showAlertDialog(fragmentManager, errorTitle, errorMessage)

    }


    private fun setErrorDetails(errorEvent: PWErrorEvent) {

        // A category other than -3, -1 or -2 matches no branch, so errorMessage and errorTitle
        // keep whatever the previous call or initializeView left in them.
        if (errorEvent.errorCategory == -3) {

            errorMessage = context.getString(R.string.utilExceptionHandle_errorMessageNetworkUnavailable)
            errorTitle = context.getString(R.string.utilExceptionHandle_errorMessageTitleNoNetwork)

        } else if (errorEvent.errorCategory == -1) {

            errorMessage = context.getString(R.string.utilExceptionHandle_errorMessageDefaultError)
            errorTitle = context.getString(R.string.utilExceptionHandle_errorMessageTitleServerError)

            // Within category -1, a 401 code replaces the server-error strings with the
            // unauthorized ones.
            if (errorEvent.errorCode == 401) {

                errorMessage = context.getString(R.string.utilExceptionHandle_errorMessageUnauthorizedError)
                errorTitle = context.getString(R.string.utilExceptionHandle_errorMessageTitleUnauthorizedError)

            }


        } else if (errorEvent.errorCategory == -2) {

            errorMessage = context.getString(R.string.utilExceptionHandle_errorMessageDefaultError)
            errorTitle = context.getString(R.string.utilExceptionHandle_errorMessageTitleServerError)

        }

    }


    interface CustomExceptionHandlerLayoutListener {
        fun reTry()
    }

}
