/*
 * Opens the guide activities with their data packed into intent extras.
 */
package com.melvivik.writer.base.util.ui

import android.content.Context
import android.content.Intent

import com.melvivik.writer.base.view.activity.guide.ActivityQuiz
import com.melvivik.writer.base.view.activity.guide.ActivityWebViewAsset
import com.melvivik.writer.lib.wg.model.PWAsset

class UiCommonGuide {

    companion object {

        fun openActivityWebView(context: Context, title: String?, url: String?, asset: PWAsset) {

            val intent = Intent(context, ActivityWebViewAsset::class.java)
            // These key strings are what the receiving activity reads, so renaming one here needs
            // the same change where it is read. Title and url may be null.
            intent.putExtra("extra_title", title)
            intent.putExtra("extra_url", url)
            // Passing the asset as an extra needs PWAsset to be serializable or parcelable.
            intent.putExtra("extra_selected_asset", asset)
            // The context has to be able to start an activity. A non-activity context may also
            // need a new-task flag.
            context.startActivity(intent)
        }

        fun openActivityQuiz(context: Context, title: String?, assetQuiz: PWAsset) {

            val intent = Intent(context, ActivityQuiz::class.java)
            intent.putExtra("extra_title", title)
            intent.putExtra("extra_asset_quiz", assetQuiz)
            context.startActivity(intent)
        }
    }
}
