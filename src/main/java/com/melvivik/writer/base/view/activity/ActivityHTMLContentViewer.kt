/*
 * Shows an HTML fragment passed in the launching intent inside a WebView, under a toolbar whose
 * title also comes from the intent. onCreate reads the extras and sets the back button's content
 * description. It then calls updateActionBar for the toolbar and loadWebView for the page, and
 * loadWebView wraps the fragment with formatContent before loading it. onResume records a
 * screen-view event each time the activity returns to the foreground. The class is open, so
 * subclasses inherit this whole flow.
 */
package com.melvivik.writer.base.view.activity

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.melvivik.writer.base.R
import com.melvivik.writer.base.tool.analytics.EventLogger

open class ActivityHTMLContentViewer : AppCompatActivity() {

    /**
     * Set to the activity itself in onCreate; being lateinit, reading it before onCreate throws.
     */
    lateinit var context: Context

    // Constants
    companion object {

        /**
         * Keys of the string extras read in onCreate: the toolbar title, the HTML body, and a
         * journal title that is only logged.
         */
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_HTML = "extra_html"
        const val EXTRA_JOURNAL_TITLE = "extra_journal_title"

        private val TAG = ActivityHTMLContentViewer::class.java.simpleName
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview_common)

        context = this

        // Extras
        val activityTitle = if (intent.extras?.getString(EXTRA_TITLE) != null) {
            intent.extras?.getString(EXTRA_TITLE)
        } else {
            // Fallback when no title extra is present, so the toolbar shows the app name instead
            // of nothing.
            context.getString(R.string.appName)
        }

        // May be null; formatContent then produces a page with an empty body.
        val html = intent.extras?.getString(EXTRA_HTML)


        // Read only for the debug log below; nothing else in this class uses it.
        val journalTitle = intent.extras?.getString(EXTRA_JOURNAL_TITLE)
        Log.d(TAG, "Journal Title: $journalTitle")

        // Content Descriptions
        val imageViewBack = findViewById<ImageView>(R.id.imageView_back)
        imageViewBack.contentDescription = context.getString(R.string.activityHtmlContentViewer_backButton_contentDescription)

        // Action Bar
        updateActionBar(activityTitle)

        // Web View
        loadWebView(html)
    }


    override fun onResume() {
        super.onResume()

        // Analytics
        EventLogger.getInstance(this).pushScreenViewEvent(this, TAG,"Sources: HTML View")
    }


    // ************************************************************************
    // Methods: Web View
    // ************************************************************************

    private fun loadWebView(content: String?) {

        // Settings are applied before any content is loaded, so the first page already has
        // JavaScript, zoom controls and automatic image loading.
        findViewById<WebView>(R.id.activityWebViewCommon_webView).apply {
            settings.javaScriptEnabled = true
            settings.setSupportZoom(true)
            settings.builtInZoomControls = true
            settings.loadsImagesAutomatically = true
        }

        findViewById<WebView>(R.id.activityWebViewCommon_webView).apply {
            // A plain WebViewClient makes link taps load inside this WebView instead of being
            // handed to an external browser.
            webViewClient = WebViewClient()
        }

        val formattedContent = formatContent(content)
        // The base URL is null, so relative links and resources in the fragment have no base to
        // resolve against.
        findViewById<WebView>(R.id.activityWebViewCommon_webView).loadDataWithBaseURL(null, formattedContent, "text/html", "UTF-8", null)
    }


    /**
     * Turns every title tag into an h1, marks every anid tag hidden and wraps the result in a full
     * document. The replacements are case-sensitive and keep attributes: "<title
     * x=1>A</title><anid>7</anid>" becomes "<h1 x=1>A</h1><anid hidden>7</anid>" inside the body.
     */
    private fun formatContent(content: String?): String {
        Log.d(TAG, content.toString())
        // Inline CSS colours h1, styles the anid, jsection and sbt tags as they stand, and
        // justifies paragraph text.
        val startHtml = "<!DOCTYPE html>\n" +
                "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
                "<head>\n" +
                "  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                "  <style type=\"text/css\">h1 {color: #4495b0;} anid{font-size: 10px;} " +
                "         jsection {font-weight: bold;} " +
                "         p {text-align: justify; text-justify: inter-word;}" +
                "         sbt {font-weight: bold; text-align: justify; text-justify: inter-word;} " +
                " </style> \n" +
                "</head>\n" +
                "<body>"
        val endHtml = "</body>\n" +
                "</html>"

        val htmlBuilder = StringBuilder()
        // With null content nothing is appended, so only the empty document skeleton is returned.
        if (content != null) {
            // Show titles as headings and hide anid tags
            htmlBuilder.apply {
                append(content
                        .replace("<title", "<h1", false)
                        .replace("</title>", "</h1>", false)
                        .replace("<anid>", "<anid hidden>", false)
                )
            }
        }

        htmlBuilder.apply {
            // The header is inserted at index 0 after the content is appended, so it always comes
            // before the body text.
            insert(0, startHtml)
            append(endHtml)
        }
        Log.d(TAG, htmlBuilder.toString())

        return htmlBuilder.toString()
    }


    // ************************************************************************
    // Methods: Action Bar
    // ************************************************************************
    private fun updateActionBar(actionbarTitle: String?) {

        // The toolbar is installed only when no action bar exists yet, and its built-in title is
        // hidden so only the custom TextView shows a title.
        if (supportActionBar == null) {
            findViewById<Toolbar>(R.id.activityWebViewCommon_toolBar).apply {
                setSupportActionBar(this)
                supportActionBar!!.setDisplayShowTitleEnabled(false)
            }
        }

        // The title goes into a custom TextView inside the toolbar; a null title leaves it empty.
        findViewById<Toolbar>(R.id.activityWebViewCommon_toolBar).findViewById<TextView>(R.id.activityWebViewCommon_toolBarTitleTextView).apply {
            text = actionbarTitle
        }

        findViewById<Toolbar>(R.id.activityWebViewCommon_toolBar).findViewById<LinearLayout>(R.id.activityWebViewCommon_backButtonLinearLayout).apply {
            setOnClickListener {
                // The custom back area closes this screen rather than navigating anywhere else.
                finish()
            }
        }
    }

}
