/*
 * Gathers UI helpers shared across the app's screens: building intents that open screens, showing
 * dialogs and snackbars, controlling the soft keyboard, caching typefaces and checking permission,
 * network and power state. Screens started with startActivityForResult send their result back to
 * the calling Activity's onActivityResult under the caller's request code, while the pre-login,
 * welcome and home launchers clear the whole task so Back cannot return to earlier screens. Most
 * dialog and snackbar helpers catch every exception, log it at debug level and return normally, so
 * a failed display is silent to the caller. The only mutable state is the three cached typefaces,
 * created on first use and kept for the life of the process.
 */
package com.melvivik.writer.base.util.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.PowerManager
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.google.android.material.snackbar.Snackbar
import com.melvivik.libs.media.gallery.model.MediaGallery
import com.melvivik.libs.media.gallery.view.activity.ActivityGalleryHome
import com.melvivik.mii.mediaplayertest.con.ConPlayer
import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.ui.snackbar.CustomSnackBar
import com.melvivik.writer.base.view.activity.ActivityFeedback
import com.melvivik.writer.base.view.activity.ActivityHTMLContentViewer
import com.melvivik.writer.base.view.activity.ActivityHome
import com.melvivik.writer.base.view.activity.ActivityPreLogin
import com.melvivik.writer.base.view.activity.ActivitySplash
import com.melvivik.writer.base.view.activity.ActivityWebViewCommon
import com.melvivik.writer.base.view.activity.note.ActivityNoteAdd
import com.melvivik.writer.base.view.activity.note.ActivityNoteUpdate
import com.melvivik.writer.base.view.activity.project.ActivityProjectCreate
import com.melvivik.writer.base.view.activity.project.ActivityProjectUpdate
import com.melvivik.writer.base.view.activity.project.ActivityTaskCreate
import com.melvivik.writer.base.view.activity.project.ActivityTaskEdit
import com.melvivik.writer.base.view.activity.source.ActivitySelectProject
import com.melvivik.writer.base.view.activity.welcome.ActivityWelcome
import com.melvivik.writer.base.view.dialog.DialogCustomAlert
import com.melvivik.writer.base.view.dialog.DialogCustomAlertBase
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategoryItem
import com.melvivik.writer.lib.projects.model.notes.PWNote
import com.dratetia.auth.AuthenticationHelper
import java.util.Date

object UiCommon {

    private val TAG = UiCommon::class.java.simpleName
    /**
     * Pairs with checkRuntimePermissions, which returns true only when both the read and the write
     * calendar permission are granted.
     */
    val CALENDAR_PERMISSIONS = arrayOf(
            android.Manifest.permission.READ_CALENDAR,
            android.Manifest.permission.WRITE_CALENDAR
    )

    /**
     * Each cache stays null until its getter first runs and is then reused on every later call,
     * whatever context is passed.
     */
    private var sTypeface: Typeface? = null
    private var sTypefaceMedium: Typeface? = null
    private var sTypefaceBold: Typeface? = null
    const val URL_GET_NEW_ACCOUNT = "https://www.products.example/app.html"
    const val URL_EXTEND_SUBSCRIPTION = "https://www.products.example/app.html"

    fun isTablet(context: Context): Boolean {
        // The value comes from the resources of the given context, so it follows that context's
        // current configuration.
        return context.resources.getBoolean(R.bool.isTablet)
    }

    fun openUrl(context: Context, url: String) {
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
        // application context; nothing is caught, so a URL that no installed app can handle throws
        // ActivityNotFoundException to the caller.
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        ContextCompat.startActivity(context, i, null)
    }

    fun openGooglePlayStore(context: Context) {

        val appPackageName = context.packageName
        try {
            // Tries the store app's market scheme first; if no app handles it, the catch retries
            // with the equivalent https page, and a failure there is not caught.
            ContextCompat.startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")), null)
        } catch (anfe: android.content.ActivityNotFoundException) {
            ContextCompat.startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")), null)
        }

    }

    fun openActivityWebView(context: Context, title: String?, url: String) {
        // Any failure while starting the screen is logged and swallowed, so the caller gets no
        // sign that nothing opened; a null title is still stored under the extra key.
        try {
            val intent = Intent(context, ActivityWebViewCommon::class.java)
            intent.putExtra("extra_title", title)
            intent.putExtra("extra_url", url)
            ContextCompat.startActivity(context, intent, null)
        } catch (e: IllegalStateException) {
            Log.d(TAG, "[openActivityWebView:IllegalStateException]Exception Occurred:" + e.message)
        } catch (ex: Exception) {
            Log.d(TAG, "[openActivityWebView:Exception]Exception Occurred:" + ex.message)
        }

    }

    fun openActivityPreLogin(context: Context) {
        val intent = Intent(context, ActivityPreLogin::class.java)
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so the pre-login
        // screen becomes its root and Back leaves the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        ContextCompat.startActivity(context, intent, null)
    }

    fun openActivitySplash(context: Context) {
        ContextCompat.startActivity(context, Intent(context, ActivitySplash::class.java), null)
    }

    private fun getLauncherIntent(context: Context): Intent {
        val packageManager = context.packageManager
        val intent = packageManager.getLaunchIntentForPackage(context.packageName)
        return intent ?: Intent(context, ActivitySplash::class.java)
    }

    fun openActivityWelcome(context: Context) {
        val intent = Intent(context, ActivityWelcome::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        ContextCompat.startActivity(context, intent, null)
    }

    fun openActivityHome(context: Context, action: String?, data: Bundle? = null) {
        val intent = Intent(context, ActivityHome::class.java)
        if (action != null) {
            // With a null action the intent keeps no action and relies only on the explicit class.
            intent.setAction(action)
        }

        // Only parcelable extras are forwarded
        if (data != null) {
            // Values that are not Parcelable, such as plain strings or ints, are dropped; for
            // example a bundle holding a String under "a" and a Uri under "b" forwards only "b".
            for (key in data.keySet()) {
                if (data.get(key) is Parcelable) {
                    intent.putExtra(key, data.get(key) as Parcelable)
                }
            }
        }

        // CLEAR_TASK with NEW_TASK empties the task before home starts, so home ends up as the
        // only screen on the back stack.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED

        ContextCompat.startActivity(context, intent, null)
    }

    fun openActivityProjectCreate(activity: Activity, requestCode: Int) {
        val intent = Intent(activity, ActivityProjectCreate::class.java)
        // The result arrives in this activity's onActivityResult tagged with requestCode; the
        // other ForResult launchers below work the same way.
        activity.startActivityForResult(intent, requestCode)
    }

    fun openActivityProjectUpdate(activity: Activity, requestCode: Int) {
        val intent = Intent(activity, ActivityProjectUpdate::class.java)
        activity.startActivityForResult(intent, requestCode)
    }

    fun openActivitySelectProject(activity: Activity, requestCode: Int, byMustSelectAProject: Boolean, byScreenName: String? = null, byShowPastProjects: Boolean = false) {
        val intent = Intent(activity, ActivitySelectProject::class.java)
        intent.putExtra("key_must_select_a_project", byMustSelectAProject)
        // The screen name is written only when non-null, so the receiver sees no extra at all
        // instead of a null one; the two booleans are always written.
        byScreenName?.let { intent.putExtra("key_screen_name", byScreenName) }
        intent.putExtra("key_show_past_projects", byShowPastProjects)
        activity.startActivityForResult(intent, requestCode)
    }

    fun openActivityNoteCreate(activity: Activity, requestCode: Int) {
        val intent = Intent(activity, ActivityNoteAdd::class.java)
        activity.startActivityForResult(intent, requestCode)
    }

    fun openActivityNoteUpdate(activity: Activity, requestCode: Int, selectedNote: PWNote) {
        val intent = Intent(activity, ActivityNoteUpdate::class.java)
        // putExtra's overload is picked at compile time, so PWNote must be Parcelable or
        // Serializable for this call to compile.
        intent.putExtra("parcelable_key_note_selected_note", selectedNote)
        activity.startActivityForResult(intent, requestCode)
    }

    fun isNetworkConnected(context: Context): Boolean {
        try {
            // A null manager makes the !! below throw, which the generic catch turns into a false
            // result.
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val activeNetwork = cm!!.activeNetworkInfo
            // Connected means an active network exists and reports isConnected; no active network
            // gives false.
            return activeNetwork != null && activeNetwork.isConnected
        } catch (e: IllegalStateException) {
            Log.d(TAG, "[isNetworkConnected:IllegalStateException]Exception Occurred:" + e.message)
        } catch (ex: Exception) {
            Log.d(TAG, "[isNetworkConnected:Exception]Exception Occurred:" + ex.message)
        }

        return false
    }

    fun showAlertDialog(fragmentManager: FragmentManager, title: String, message: String) {
        try {
            DialogCustomAlert.show(fragmentManager, title, message)
        } catch (e: IllegalStateException) {
            Log.d(TAG, "[showAlertDialog:IllegalStateException]Exception Occurred:" + e.message)
        } catch (ex: Exception) {
            Log.d(TAG, "[showAlertDialog:Exception]Exception Occurred:" + ex.message)
        }

    }

    /**
     * Shows the listener dialog through DialogCustomAlert.show, not the yes/no variant used by the
     * five-argument showAlertDialog overload.
     */
    fun showAlertDialogWithListener(fragmentManager: FragmentManager, title: String, message: String, requestCode: Int, listener: DialogCustomAlertBase.FragmentDialogCustomListener) {
        try {
            DialogCustomAlert.show(fragmentManager, title, message, requestCode, listener)
        } catch (e: IllegalStateException) {
            Log.d(TAG, "[showAlertDialogWithListener:IllegalStateException]Exception Occurred:" + e.message)
        } catch (ex: Exception) {
            Log.d(TAG, "[showAlertDialogWithListener:Exception]Exception Occurred:" + ex.message)
        }

    }

    /**
     * Shares its name with the three-argument overload but shows a yes/no dialog, so which dialog
     * appears depends on the arguments passed.
     */
    fun showAlertDialog(fragmentManager: FragmentManager, title: String, message: String, requestCode: Int, listener: DialogCustomAlertBase.FragmentDialogCustomListener) {
        try {
            DialogCustomAlert.showWithYesNo(fragmentManager, title, message, requestCode, listener)
        } catch (e: IllegalStateException) {
            Log.d(TAG, "[showAlertDialog:IllegalStateException]Exception Occurred:" + e.message)
        } catch (ex: Exception) {
            Log.d(TAG, "[showAlertDialog:Exception]Exception Occurred:" + ex.message)
        }

    }

    fun showSignOutAlertDialog(fragmentManager: FragmentManager, title: String, message: String, requestCode: Int, listener: DialogCustomAlertBase.FragmentDialogCustomListener) {
        try {
            DialogCustomAlert.showWithCancelSignOut(fragmentManager, title, message, requestCode, listener)
        } catch (e: IllegalStateException) {
            Log.d(TAG, "[showAlertDialog:IllegalStateException]Exception Occurred:" + e.message)
        } catch (ex: Exception) {
            Log.d(TAG, "[showAlertDialog:Exception]Exception Occurred:" + ex.message)
        }

    }

    fun showAlertDialogWithLocalListener(fragmentManager: FragmentManager, title: String, message: String, listener: DialogCustomAlertBase.FragmentDialogCustomListener) {
        try {
            // Passes a fixed -1 where the other listener helpers pass the caller's request code.
            DialogCustomAlert.showYesNoWithLocalListenerImplementation(fragmentManager, title, message, -1, listener)
        } catch (e: IllegalStateException) {
            Log.d(TAG, "[showAlertDialogWithLocalListener:IllegalStateException]Exception Occurred:" + e.message)
        } catch (ex: Exception) {
            Log.d(TAG, "[showAlertDialogWithLocalListener:Exception]Exception Occurred:" + ex.message)
        }

    }

    fun showDeleteProjectConfirmDialog(fragmentManager: FragmentManager, context: Context, requestCode: Int, listener: DialogCustomAlertBase.FragmentDialogCustomListener) {
        try {
            // The inner showAlertDialog already catches its own failures, so this outer catch
            // mainly covers string lookup failing.
            val title = context.getString(R.string.dialogCustom_deleteProjectConfirmationTitle)
            val message = context.getString(R.string.dialogCustom_deleteProjectConfirmationMessage)
            showAlertDialog(fragmentManager, title, message, requestCode, listener)
        } catch (e: IllegalStateException) {
            Log.d(TAG, "[showAlertDialog:IllegalStateException]Exception Occurred:" + e.message)
        } catch (ex: Exception) {
            Log.d(TAG, "[showAlertDialog:Exception]Exception Occurred:" + ex.message)
        }

    }

    fun showAssetNotCompatibleDialog(fragmentManager: FragmentManager, context: Context) {
        try {
            val title = context.getString(R.string.dialogCustom_ErrorAssetNotCompatibleTitleText)
            val message = context.getString(R.string.dialogCustom_ErrorAssetNotCompatibleMessageText)
            // Uses the three-argument overload, so this is a plain alert with no listener.
            showAlertDialog(fragmentManager, title, message)

        } catch (e: IllegalStateException) {
            Log.d(TAG, "[showAssetNotCompatibleDialog:IllegalStateException]Exception Occurred:" + e.message)
        } catch (ex: Exception) {
            Log.d(TAG, "[showAssetNotCompatibleDialog:Exception]Exception Occurred:" + ex.message)
        }

    }

    fun showNetworkNotAvailableDialog(fragmentManager: FragmentManager, context: Context) {
        try {
            val title = context.getString(R.string.dialogCustom_ErrorNetworkNotAvailableTitleText)
            val message = context.getString(R.string.dialogCustom_ErrorNetworkNotAvailableMessageText)
            showAlertDialog(fragmentManager, title, message)

        } catch (e: IllegalStateException) {
            Log.d(TAG, "[showNetworkNotAvailableDialog:IllegalStateException]Exception Occurred:" + e.message)
        } catch (ex: Exception) {
            Log.d(TAG, "[showNetworkNotAvailableDialog:Exception]Exception Occurred:" + ex.message)
        }

    }

    fun showSnackBarWithGenericError(activity: Activity, baseView: ViewGroup) {
        try {
            val message = activity.getString(R.string.dialogCustom_ErrorMessageGenericText)
            // The generic error text goes through CustomSnackBar, not the coloured Snackbar
            // overload further down.
            showSnackBar(baseView, message)
        } catch (e: IllegalStateException) {
            Log.d(TAG, "[showSnackBarWithGenericError:IllegalStateException]Exception Occurred:" + e.message)
        } catch (ex: Exception) {
            Log.d(TAG, "[showSnackBarWithGenericError:Exception]Exception Occurred:" + ex.message)
        }

    }

    fun showSnackBar(baseView: ViewGroup, message: String) {
        // Passes 0 as CustomSnackBar's third argument for every message.
        CustomSnackBar.show(baseView, message, 0)
    }

    fun playVideo(activity: Activity, videoUrl: String?, thumbnailUrl: String?, isNeedToAutoPlay: Boolean) {
        // URLs may be null and are handed on unchanged; ConPlayer decides what happens then.
        ConPlayer.StartFullScreenVideoPlayer(activity, videoUrl, thumbnailUrl, isNeedToAutoPlay)
    }

    fun playAudio(activity: Activity, audioUrl: String?, isNeedToAutoPlay: Boolean) {
        ConPlayer.StartFullScreenAudioPlayer(activity, audioUrl, isNeedToAutoPlay)
    }

    fun openMediaGallery(activity: Activity, mediaGalleryType: MediaGallery.Type, requestCode: Int) {
        val intent = Intent(activity, ActivityGalleryHome::class.java)
        intent.putExtra("param_key_gallery_type", mediaGalleryType)
        // Unlike the activity.startActivityForResult calls elsewhere, this goes through
        // ActivityCompat with null options; the gallery type must be Parcelable or Serializable
        // for putExtra to accept it.
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null)
    }

    fun isAuthenticated(): Boolean {
        return AuthenticationHelper.isLoggedIn()
    }

    fun showSnackBar(baseView: View, message: String, backgroundColor: Int, textColor: Int) {
        // Shown for Snackbar.LENGTH_LONG; textColor is applied to both the action text and the
        // message text.
        val snackbar = Snackbar.make(baseView, message, Snackbar.LENGTH_LONG)
        snackbar.setActionTextColor(textColor)
        val sbView = snackbar.view
        sbView.setBackgroundColor(backgroundColor)
        // The cast to TextView needs the Material snackbar_text view to be inside the snackbar
        // layout.
        val textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
        textView.setTextColor(textColor)

        snackbar.show()
    }

    fun hideSoftKeyboard(activity: Activity) {
        try {
            // When nothing has focus, a fresh View stands in so the overload below still gets a
            // non-null view; that View is never attached, so its window token is null.
            var view = activity.currentFocus
            if(view == null) {
                view = View(activity)
            }
            hideSoftKeyboard(activity, view)
        } catch (ex: Exception) {
            Log.d(TAG, "[hideSoftKeyboard(Activity):Exception]Exception Occurred: " + ex.message)
        }

    }

    fun hideSoftKeyboard(context: Context, view: View) {
        try {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Flags 0 hides the keyboard whether it was opened implicitly or explicitly.
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (ex: Exception) {
            Log.d(TAG, "[hideSoftKeyboard(Context, View):Exception]Exception Occurred: " + ex.message)
        }

    }

    fun showSoftKeyboard(context: Context, view: View) {
        // The keyboard is only requested when the view actually takes focus; an unfocusable view
        // makes this a no-op.
        if (view.requestFocus()) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    // Hides the keyboard when any non-EditText view in the tree is touched
    @SuppressLint("ClickableViewAccessibility")
    fun setupSurface(view: View, activity: Activity) {
        if (view !is EditText) {
            // This replaces any touch listener already set on the view, and returning false leaves
            // the touch unconsumed so clicks and scrolls still reach the view; ViewGroups get the
            // listener too because they are not EditTexts.
            view.setOnTouchListener { v, event ->
                hideSoftKeyboard(activity)
                false
            }
        }
        if (view is ViewGroup) {
            // Walks the whole tree depth-first, so it covers only children present now; views
            // added later need another call.
            for (i in 0 until view.childCount) {
                val innerView = view.getChildAt(i)
                setupSurface(innerView, activity)
            }
        }
    }

    fun getTypefaceNormal(context: Context): Typeface {
        if (sTypeface == null) {
            // The family name comes from a string resource, so the first caller's context fixes
            // the typeface for the rest of the process.
            sTypeface = Typeface.create(context.getString(R.string.fontFamilyRegular), Typeface.NORMAL)
        }
        return sTypeface!!
    }

    fun getTypefaceMedium(context: Context): Typeface {
        if (sTypefaceMedium == null) {
            sTypefaceMedium = Typeface.create(context.getString(R.string.fontFamilyMedium), Typeface.NORMAL)
        }
        return sTypefaceMedium!!
    }

    fun getTypefaceBold(context: Context): Typeface {
        if (sTypefaceBold == null) {
            sTypefaceBold = Typeface.create(context.getString(R.string.fontFamilyMedium), Typeface.BOLD)
        }
        return sTypefaceBold!!
    }

    fun checkRuntimePermissions(context: Context, permissions: Array<String>): Boolean {
        // none() is true only when no permission is missing, so an empty array gives true; with
        // CALENDAR_PERMISSIONS, read granted and write denied gives false.
        return permissions.none {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
    }

    fun dpToPx(dp: Int, resources: Resources): Int {
        // Scales dp by the display density: 16 dp at density 2.75 gives 44.0 px.
        val px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(),
                resources.displayMetrics
        )
        // Rounds half up, so 3 dp at density 1.5 (4.5 px) becomes 5, not 4.
        return Math.round(px)
    }
    //-----------------------------------Styled HTML Activity-----------------------------------------

    fun openActivityWebViewCommon(context: Context, title: String?, htmlContent: String, journalTitle: String?) {
        val intent = Intent(context, ActivityHTMLContentViewer::class.java)
        intent.putExtra("extra_title", title)
        intent.putExtra("extra_html", htmlContent)
        intent.putExtra("extra_journal_title", journalTitle)
        // Unlike openUrl, no FLAG_ACTIVITY_NEW_TASK is set here, so callers pass an Activity
        // context; title and journal title may be null and are still stored.
        context.startActivity(intent)
    }

    fun openActivityTaskAdd(activity: Activity, requestCode: Int,
                            byProjectId: String,
                            byChecklistCategoryToAdd: PWChecklistCategory,
                            byChecklistItemOrder: Int,
                            byStartDate: Date?, byEndDate: Date?) {
        val intent = Intent(activity, ActivityTaskCreate::class.java)
        intent.putExtra("intent_extras_project_id", byProjectId)
        // The category is sent under its own key next to the project id and order, so the create
        // screen receives all three together.
        intent.putExtra("intent_extras_checklist_category_to_add", byChecklistCategoryToAdd)
        intent.putExtra("intent_extras_checklist_item_order", byChecklistItemOrder)
        // Date is Serializable, so these use the Serializable putExtra; a null date is stored as a
        // null extra under the same key, and both keys match those used by openActivityTaskEdit.
        intent.putExtra("intent_extras_task_start_date", byStartDate)
        intent.putExtra("intent_extras_task_end_date", byEndDate)

        activity.startActivityForResult(intent, requestCode)
    }

    fun openActivityTaskEdit(activity: Activity, requestCode: Int,
                             byChecklistCategoryItem: PWChecklistCategoryItem,
                             byStartDate: Date?, byEndDate: Date?) {
        val intent = Intent(activity, ActivityTaskEdit::class.java)
        // The edit screen gets the item itself plus the same start and end date keys as the create
        // screen.
        intent.putExtra("intent_extras_task_to_edit", byChecklistCategoryItem)
        intent.putExtra("intent_extras_task_start_date", byStartDate)
        intent.putExtra("intent_extras_task_end_date", byEndDate)

        activity.startActivityForResult(intent, requestCode)
    }

    fun openFeedbackActivity(activity: Activity, requestCode: Int) {
        val intent = Intent(activity, ActivityFeedback::class.java)
        activity.startActivityForResult(intent, requestCode)
    }



    fun isOnPowerSaveMode(context: Context?): Boolean {
        // A null context or a missing power service returns false.
        val pm = context?.getSystemService(Context.POWER_SERVICE) as PowerManager? ?: return false
        // PowerManager.isPowerSaveMode exists only from API 21, so older devices report false.
        return Build.VERSION.SDK_INT>=21 && pm.isPowerSaveMode
    }

    fun sendAnEmail(context: Context, to: String = "", cc: String = "", subject: String = "", body: String = "") {

        val intent = Intent(Intent.ACTION_SENDTO)
        // The format string from resources is filled in order with to, cc, subject and body; only
        // subject and body are percent-encoded, so "Hi there" becomes "Hi%20there", while to and
        // cc go in as given.
        val intentEmailWithToCcSubjectBody = context.getString(R.string.intentEmail_withToCcSubjectBody)
        val finalIntentEmailWithToCcSubjectBody = String.format(intentEmailWithToCcSubjectBody, to, cc, Uri.encode(subject), Uri.encode(body))
        // ACTION_SENDTO sends the intent only to apps that handle the URI built above; all four
        // parts default to empty strings.
        intent.data = Uri.parse(finalIntentEmailWithToCcSubjectBody)

        try {
            ContextCompat.startActivity(context, intent, null)
        } catch (ex: ActivityNotFoundException) {
            Log.d(TAG, "[sendAnEmail(Context, String...):ActivityNotFoundException]Exception Occurred: " + ex.message)
        }
    }
}
