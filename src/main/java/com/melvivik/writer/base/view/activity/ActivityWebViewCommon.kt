/*
 * Shows a URL passed in the launching intent inside a WebView, under a toolbar title taken from
 * the intent or from the app name. onCreate reads the extras, sets up the toolbar, then wires the
 * WebView to two nested clients that share the activity's progress bar. The chrome client fills
 * the bar and hides it at 100, while the view client shows it when a page starts and hides it when
 * one finishes. The view client also turns a navigation to the mobile.back address into a back
 * press through a listener. It sends links to an outside app when the flags ask, and cancels pages
 * with certificate errors, showing an alert with the reason.
 */
package com.melvivik.writer.base.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.ui.UiCommon

import kotlinx.android.synthetic.main.activity_webview_common.*
import kotlinx.android.synthetic.main.activity_webview_common.view.*

import java.util.Locale

open class ActivityWebViewCommon : AppCompatActivity() {

    companion object {
        private val TAG = ActivityWebViewCommon::class.java.simpleName

        const val EXTRA_URL = "extra_url"
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_BROWSER_INTENT = "browser_intent"
    }

    /**
     * Read from EXTRA_BROWSER_INTENT in onCreate before loadWebView, because the view client
     * copies it when built; it is false when the extras are missing.
     */
    private var hasToLoadBrowserIntent: Boolean = false
    /**
     * Must be set before onCreate reaches loadWebView, since the value is copied into the view
     * client there; when true, only links containing purdueowl.learningace.com stay in the
     * WebView.
     */
    protected var isShowWGContent = false
    lateinit var context: Context

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_webview_common)

        context = this
        // The title falls back to the app name when there are no extras or no title extra.
        val actionBarTitle = intent.extras?.getString(EXTRA_TITLE) ?: getString(R.string.appName)
        val urlString = intent.extras?.getString(EXTRA_URL)
        hasToLoadBrowserIntent = intent.extras?.getBoolean(EXTRA_BROWSER_INTENT, false) ?: false

        Log.d(TAG, "Title: $actionBarTitle ::URL: $urlString")

        updateActionBar(actionBarTitle)
        loadWebView(urlString)
    }

    private fun loadWebView(url: String?) {

        // The listener lets the client ask the activity to go back; an exception from
        // onBackPressed is logged and not rethrown.
        activityWebViewCommon_webView.webViewClient = CustomWebViewClient(this, activityWebViewCommon_progressBar, isShowWGContent, hasToLoadBrowserIntent, object: CustomWebViewClient.CustomWebViewClientListener {
            override fun onBackPressRequested() {
                try {
                    onBackPressed()
                } catch (e: Exception) {
                    Log.d(TAG, "Exception Occurred: ${e.message}")
                }
            }
        })
        // Both clients get the same progress bar, so one shows it and the other fills and hides
        // it.
        activityWebViewCommon_webView.webChromeClient = CustomWebChromeClient(activityWebViewCommon_progressBar)
        activityWebViewCommon_webView.settings.loadsImagesAutomatically = true
        activityWebViewCommon_webView.settings.javaScriptEnabled = true
        activityWebViewCommon_webView.loadUrl(url)
    }

    private fun updateActionBar(actionbarTitle: String) {

        // The toolbar is installed only when no action bar exists yet, and its built-in title is
        // hidden because the layout's own title text view shows the title.
        if (supportActionBar == null) {
            setSupportActionBar(activityWebViewCommon_toolBar)
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        }

        activityWebViewCommon_toolBar.activityWebViewCommon_toolBarTitleTextView.text = actionbarTitle
        // The back button area finishes the activity directly rather than stepping back through
        // the WebView history.
        activityWebViewCommon_toolBar.activityWebViewCommon_backButtonLinearLayout.setOnClickListener { finish() }
    }

    class CustomWebChromeClient(private val progressBar: ProgressBar?) : WebChromeClient() {

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            Log.d(TAG, "Progress:$newProgress")
            // The animated progress setter exists only from API N, so older versions set the value
            // without animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar?.setProgress(newProgress, true)
            } else {
                progressBar?.progress = newProgress
            }

            // Reaching 100 hides the bar, and onPageStarted shows it again for the next page.
            if (newProgress == 100) {
                progressBar?.visibility = View.GONE
            }
        }
    }

    class CustomWebViewClient(private val appCompatActivity: AppCompatActivity, private val progressBar: ProgressBar?, private val isShowWg: Boolean, private val hasBrowserIntent: Boolean, private val listener: CustomWebViewClient.CustomWebViewClientListener?) : WebViewClient() {

        interface CustomWebViewClientListener {
            fun onBackPressRequested()
        }

        companion object {
            /**
             * Compared by exact string, so a URL with a path or query after the slash does not
             * count as a back request.
             */
            private const val URL_HTTP_MOBILE_BACK = "http://mobile.back/"
            private const val URL_HTTPS_MOBILE_BACK = "https://mobile.back/"
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            Log.d(TAG, "Started loading: $url")
            // The page navigates to the mobile.back address to ask for leaving the screen
            if (url == URL_HTTP_MOBILE_BACK || url == URL_HTTPS_MOBILE_BACK) {
                listener?.onBackPressRequested()
            } else {
                // Only real pages show the progress bar; the mobile.back address calls the
                // listener instead.
                progressBar?.visibility = View.VISIBLE
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Log.d(TAG, "Finished loading: $url")
            progressBar?.visibility = View.GONE
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

            if (isShowWg) {
                if (!url?.toLowerCase(Locale.US)?.contains("purdueowl.learningace.com")!!) {
                    ContextCompat.startActivity(appCompatActivity, Intent(Intent.ACTION_VIEW, Uri.parse(url)), null)
                    return true
                }
            }

            // With hasBrowserIntent, every link that reaches this check goes to an outside app, so
            // the WebView shows only the page given to loadUrl.
            if (hasBrowserIntent) {
                ContextCompat.startActivity(appCompatActivity, Intent(Intent.ACTION_VIEW, Uri.parse(url)), null)
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // request.url is read only from Lollipop on; older versions log a generic message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.d(TAG, "Received Error: " + request?.url)
            } else {
                Log.d(TAG, "Error Occurred.")
            }
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // A page over an untrusted connection is never loaded; the alert only tells why.
            handler?.cancel()

            // Starts as the generic header text, which is kept for a null error or any error kind
            // not listed below.
            var errorMessage = appCompatActivity.getString(R.string.activityWebViewCommon_ssl_message_header)
            when (error?.primaryError) {
                SslError.SSL_UNTRUSTED -> errorMessage = appCompatActivity.getString(R.string.activityWebViewCommon_ssl_message_authorityNotTrusted)
                SslError.SSL_EXPIRED -> errorMessage = appCompatActivity.getString(R.string.activityWebViewCommon_ssl_message_certificateHasExpired)
                SslError.SSL_IDMISMATCH -> errorMessage = appCompatActivity.getString(R.string.activityWebViewCommon_ssl_message_certificateHostNameMisMatch)
                SslError.SSL_NOTYETVALID -> errorMessage = appCompatActivity.getString(R.string.activityWebViewCommon_ssl_message_certificateNotValid)
            }

            // The header string is the dialog title and the message picked above is its body.
            UiCommon.showAlertDialog(appCompatActivity.supportFragmentManager, appCompatActivity.getString(R.string.activityWebViewCommon_ssl_message_header),
                    errorMessage)
        }
    }

}
