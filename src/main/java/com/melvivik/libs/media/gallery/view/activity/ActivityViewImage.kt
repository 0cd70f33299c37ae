/*
 * Shows one image in full view. onCreate installs the toolbar, sets an optional title from
 * KEY_VIEW_TITLE and loads the KEY_IMAGE_URL string with Glide while a progress bar is visible.
 * onResume, when accessibility is enabled, makes the title area focusable and later sends it a
 * focus event.
 */
package com.melvivik.libs.media.gallery.view.activity

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.melvivik.libs.media.gallery.R
import com.melvivik.libs.media.gallery.util.bl.BlMCommon

/**
 * Activity to View Image
 *
 */
class ActivityViewImage : AppCompatActivity() {

    companion object {

        val TAG = ActivityViewImage::class.java.simpleName

        /**
         * Intent extra keys read in onCreate; both are optional strings.
         */
        const val KEY_IMAGE_URL = "key_image_url"
        const val KEY_VIEW_TITLE = "key_view_title"

        fun newInstance(): ActivityViewImage {
            return ActivityViewImage()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_view_image)

        // The toolbar is installed only when the window has no action bar yet.
        if (supportActionBar == null) {
            setSupportActionBar(findViewById(R.id.activityViewImage_toolBar))
            supportActionBar?.setDisplayShowTitleEnabled(false)
        }

        findViewById<Toolbar>(R.id.activityViewImage_toolBar).findViewById<ImageView>(R.id.activityViewImage_backButton).setOnClickListener { finish() }

        val extras = this.intent.extras
        val viewTitle = extras?.getString(KEY_VIEW_TITLE)

        // A null or empty title leaves the title view as the layout defines it.
        if (viewTitle != null) {
            if (viewTitle.isNotEmpty()) {
                val viewTitleTextView = findViewById<TextView>(R.id.activityViewImage_titleTextView)
                viewTitleTextView.text = viewTitle
            }
        }

        // This string is parsed as a URI in loadImage.
        val imageUrl = this.intent.extras?.getString(KEY_IMAGE_URL)

        val progressBarLoading = findViewById<ProgressBar>(R.id.activityViewImage_progressBarLoading)
        progressBarLoading.visibility = View.VISIBLE

        if (imageUrl != null) {
            val imageView = findViewById<ImageView>(R.id.activityViewImage_imageView)
            loadImage(imageView, imageUrl)
        }

    }

    override fun onResume() {

        super.onResume()

        // Runs on every resume, so each return to the activity posts another focus event.
        if (BlMCommon.isAccessibilityEnabled(this)) {

            findViewById<Toolbar>(R.id.activityViewImage_toolBar).findViewById<LinearLayout>(R.id.activityViewImage_titleLinearLayout).isFocusable = true
            findViewById<Toolbar>(R.id.activityViewImage_toolBar).findViewById<LinearLayout>(R.id.activityViewImage_titleLinearLayout).isFocusableInTouchMode = true

            processFocusingForAccessibility()
        }
    }

    /**
     * Load the image from the media path to the imageView
     *
     * @param imageView imageView to put the image in
     * @param thumbnail path to the thumbnail/image
     */
    private fun loadImage(imageView: ImageView, thumbnail: String) {

        // Glide is bound to the application context rather than this activity, so the request does
        // not follow this activity's lifecycle.
        Glide.with(applicationContext).load(Uri.parse(thumbnail)).into(imageView)

        // The bar is hidden on a fixed 2000 ms timer, whether or not loading has finished.
        Handler().postDelayed({
            val progressBarLoading = findViewById<ProgressBar>(R.id.activityViewImage_progressBarLoading)
            progressBarLoading.visibility = View.GONE
        }, 2000)
    }

    private fun processFocusingForAccessibility() {

        // The focus event is sent 2000 ms after resume and moves accessibility focus to the title
        // layout.
        Handler().postDelayed({ findViewById<Toolbar>(R.id.activityViewImage_toolBar).findViewById<LinearLayout>(R.id.activityViewImage_titleLinearLayout).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED) }, 2000)

    }

}
