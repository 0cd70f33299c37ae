/*
 * Robolectric tests that drive the home screen's Notebook tab end to end. setUp launches home,
 * creates a project through the project service, makes it the default and grants storage reading;
 * the helpers seed notes, uploads and a citation through callback-based services run via
 * App.answer, whose results are cast to the expected models. Each test then opens a screen, waits
 * on the main thread with App.awaitMain until views or fragments exist, clicks through them and
 * checks both the shown text and the notes the service returns. The helpers read home and project,
 * so they work only after setUp.
 */
package com.melvivik.writer.base.note

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.webkit.MimeTypeMap
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvivik.libs.media.gallery.MediaStoreStandIn
import com.melvivik.libs.media.gallery.util.ui.UiMCommon
import com.melvivik.libs.media.gallery.view.activity.ActivityGalleryHome
import com.melvivik.libs.media.gallery.view.activity.ActivityViewImage
import com.melvivik.mii.mediaplayertest.mediaplayer.view.activity.ActivityAudioFullScreen
import com.melvivik.writer.base.App
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar
import com.melvivik.writer.base.view.activity.ActivityHome
import com.melvivik.writer.base.view.activity.note.ActivityNoteAdd
import com.melvivik.writer.base.view.activity.note.ActivityNoteUpdate
import com.melvivik.writer.base.view.dialog.note.DialogEditNoteDescription
import com.melvivik.writer.base.view.dialog.project.DialogSelectCitationStyle
import com.melvivik.writer.base.view.fragment.notes.FragmentNoteGroup
import com.melvivik.writer.base.view.fragment.notes.FragmentNotebook
import com.melvivik.writer.base.view.fragment.notes.FragmentViewNote
import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.projects.model.citation.PWAddCitationToProject
import com.melvivik.writer.lib.projects.model.citation.PWCitationBase
import com.melvivik.writer.lib.projects.model.citation.PWContributor
import com.melvivik.writer.lib.projects.model.citation.PWPubType
import com.melvivik.writer.lib.projects.model.citation.book.PWPubNonPeriodical
import com.melvivik.writer.lib.projects.model.notes.PWNote
import com.melvivik.writer.lib.projects.model.notes.PWNotebook
import com.melvivik.writer.lib.projects.model.notes.PWNotebookRequest
import com.melvivik.writer.lib.projects.model.notes.PWNotesResponse
import com.melvivik.writer.lib.projects.model.project.PWProject
import com.melvivik.writer.lib.projects.model.project.PWProjectStyle
import com.melvivik.writer.lib.projects.net.notes.PWNotebookService
import com.melvivik.writer.lib.projects.net.project.PWProjectService
import com.melvivik.writer.lib.projects.tool.callback.citation.PWAddCitationToProjectCallback
import com.melvivik.writer.lib.projects.tool.callback.citation.PWCitationListCallback
import com.melvivik.writer.lib.projects.tool.callback.notes.PWAddNoteCallback
import com.melvivik.writer.lib.projects.tool.callback.notes.PWRequestNotebookCallback
import com.melvivik.writer.lib.projects.tool.callback.notes.PWUploadNoteAssetCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWCreateProjectCallback
import com.dratetia.auth.AuthenticationHelper
import java.io.File
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The notebook from ActivityHome's Notebook tab, signed in, with a default project, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class NotebookTest {

    /**
     * Both fields are set in setUp and read by every helper and test.
     */
    private lateinit var home: ActivityHome
    private lateinit var project: PWProject

    @Before
    fun setUp() {
        home = App.launchHome() as ActivityHome
        project = App.answer<PWCreateProjectCallback> { PWProjectService.createProject(PWProject("Field notes", Calendar.getInstance()), it) } as PWProject
        // Stored as the application's default project, while the helpers address the same project
        // by its id.
        WriterApplication.getInstance().setDefaultProject(project)
        // Granted up front so the gallery and asset flows are not stopped by a permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE)
    }

    /** The project's notes as the stand-in holds them (the call opens the notebook's session). */
    private fun notes(): List<PWNote> {
        // The !! throws if no token is returned, failing the test before any notebook request.
        val token = AuthenticationHelper.blockingGetAuthToken(false, true, null)!!
        val request = PWNotebookRequest(token, project.getProjectId(), project.getProjectName(), "5001")
        // The !! throws if the returned notebook carries no note list.
        return (App.answer<PWRequestNotebookCallback> { PWNotebookService.requestNotebook(request, it) } as PWNotebook).notes!!
    }

    /** A note added to the notebook as the web notebook would, with [files] uploaded to it. */
    private fun seed(note: PWNote, vararg files: String) {
        // Called only for its side effect of opening the notebook session, as described above; the
        // list it returns is discarded.
        notes()
        // The note as the service returns it; its noteId (required by the !! below) is what each
        // upload attaches to.
        val added = App.answer<PWAddNoteCallback> { PWNotebookService.addNote(project.getProjectId(), note, it) } as PWNote
        // Each name becomes a fresh three-byte cache file, uploaded in the order given; the inner
        // lambda's parameter is named up so that it still means the file name.
        files.forEach { App.answer<PWUploadNoteAssetCallback> { up -> PWNotebookService.uploadNoteAsset(home, project.getProjectId(), added.noteId!!, file(it).path, up) } }
    }

    /**
     * Rewrites the file on every call and registers its extension's MIME type with the MIME map
     * shadow: "tide.wav" gives extension "wav" and "audio/x-wav", while any extension other than
     * png or wav is registered with null.
     */
    private fun file(name: String) = File(home.cacheDir, name).apply { writeBytes(byteArrayOf(1, 2, 3)) }.also {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(it.extension, mapOf("png" to "image/png", "wav" to "audio/x-wav")[it.extension])
    }

    /** A book in the project's sources. */
    private fun citation(): PWCitationBase {
        // One author and one book, built with their fields set directly.
        val author = PWContributor().apply { firstName = "Priya"; lastName = "Natarajan"; function = "author" }
        val book = PWPubNonPeriodical().apply { title = "Rivers of the Ancient World"; publisher = "Delta Press"; city = "Cairo"; year = "2019" }
        App.answer<PWAddCitationToProjectCallback> { PWProjectService.addCitationToProject(PWAddCitationToProject.Builder(
            PWPubType().apply { pubType = "book" }, "book", project.getProjectId()).setBookObject(listOf(author), book).build(), it) }
        // single() throws unless the project holds exactly one citation, so a test may call this
        // only once.
        @Suppress("UNCHECKED_CAST")
        return (App.answer<PWCitationListCallback> { PWProjectService.requestCitationList(project.getProjectId(), it) } as List<PWCitationBase>).single()
    }

    /**
     * Waits until a fragment with this tag exists and has created its view, then casts it to F;
     * pass the activity that hosts a dialog in from, since the default looks only in home.
     */
    private inline fun <reified F : Fragment> shown(tag: String, from: androidx.fragment.app.FragmentActivity = home): F {
        App.awaitMain { from.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return from.supportFragmentManager.findFragmentByTag(tag) as F
    }

    private fun openNotebook(): FragmentNotebook {
        // Setting the selected item runs the navigation listener as a tap would, which is what
        // shows the notebook fragment.
        home.findViewById<BottomNavigationView>(R.id.activityHome_bottomNavigationView).selectedItemId = R.id.bottomNavigation_action_notebook
        return shown(FragmentNotebook.TAG)
    }

    /** The rows of a list once it holds [count]; [at] scrolls to one row and gives only that. */
    private fun rows(list: RecyclerView, count: Int, at: Int? = null): List<View> {
        // Waits for exactly count items, so a list that settles at any other size never passes
        // this wait.
        App.awaitMain { list.adapter?.itemCount == count }
        // With at set only that position is read; for example count 3 and at 2 returns just the
        // row at position 2, otherwise rows 0 to count-1 are returned in order.
        return (at?.let { listOf(it) } ?: (0 until count)).map {
            // Scrolling first makes the row bound and laid out, since a position off screen has no
            // view holder.
            list.scrollToPosition(it)
            App.awaitMain { list.findViewHolderForAdapterPosition(it) != null }
            list.findViewHolderForAdapterPosition(it)!!.itemView
        }
    }

    /**
     * Finds the list by id in the fragment's view and delegates to rows above.
     */
    private fun Fragment.rows(id: Int, count: Int) = rows(requireView().findViewById(id), count)

    /**
     * Reads a TextView's text as a String; an id that is absent from this view makes the call
     * throw.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Clicks the right-hand menu of the note editor's action bar, which the tests use to end an
     * add or edit before passing its result back with App.result.
     */
    private fun Activity.actionBarRight() = findViewById<CustomActionBar>(R.id.activityNoteEditBase_customActionBar)
        .findViewById<View>(R.id.customActionBar_rightMenuLinearLayout).performClick()

    @Test
    fun notebookListsTheProjectsNotesAndOpensOne() {
        seed(PWNote("Delta", "Silt builds up"))
        // The single seeded note must give exactly one row.
        val row = openNotebook().rows(R.id.fragmentNotebook_recyclerView, 1).single()
        assertEquals("Delta", row.text(R.id.fragmentNotebookItem_title))
        // Opening a note swaps in FragmentViewNote, whose title must match the row's.
        row.performClick()
        assertEquals("Delta", shown<FragmentViewNote>(FragmentViewNote.TAG).requireView().text(R.id.fragmentNoteView_title))
    }

    @Test
    fun notebookIsBlockedForApaHarvardAndChicagoTurabian() {
        // The project already has an unsupported style when the tab first loads.
        project.setProjectStyle(PWProjectStyle.APA)
        val notebook = openNotebook()
        // For each style, a refresh must replace the list with the unsupported-style message
        // naming that style and show the button for changing style.
        listOf(PWProjectStyle.APA, PWProjectStyle.HARVARD, PWProjectStyle.CHICAGO_TURABIAN).forEach { style ->
            project.setProjectStyle(style)
            notebook.onRefresh()
            val message = home.getString(R.string.fragmentSource_unsupportedCitationStyle, DialogSelectCitationStyle.getCitationName(home, style))
            assertEquals(message, notebook.requireView().text(R.id.fragmentNotebook_emptyMessage))
            assertEquals(View.VISIBLE, notebook.requireView().findViewById<View>(R.id.fragmentNotebookChangeStyleButton).visibility)
        }
    }

    @Test
    fun groupMadeOnTheWebOpensWithItsNotes() {
        seed(PWNote("Delta"))
        val notebook = openNotebook()
        // Waits for the seeded note's row first, so the initial load has finished before the
        // posted response arrives.
        notebook.rows(R.id.fragmentNotebook_recyclerView, 1)
        // The stand-in makes no groups (the web notebook does): the notebook gets one as the SDK delivers it.
        val group = PWNote("Rivers").apply { setNoteType(PWNote.NoteType.NOTE_TYPE_GROUP); notes = arrayListOf(PWNote(""), PWNote("Estuary")) }
        // Delivered on the event bus as a notebook response, the same way the notebook receives
        // the service's answer.
        BusManager.post(PWNotesResponse.NotebookResponse(PWNotebook().apply { notes = arrayListOf(group) }))
        // The one row must change from the seeded note to the group, and the test waits until it
        // does.
        App.awaitMain { notebook.rows(R.id.fragmentNotebook_recyclerView, 1).single().text(R.id.fragmentNotebookItem_title) == "Rivers" }
        val row = notebook.rows(R.id.fragmentNotebook_recyclerView, 1).single()
        assertEquals(listOf("Rivers", "2"), listOf(row.text(R.id.fragmentNotebookItem_title), row.text(R.id.fragmentNotebookItem_count)))
        row.performClick()
        // Both children are listed in insertion order, which puts "Estuary" at index 1.
        val notes = shown<FragmentNoteGroup>(FragmentNoteGroup.TAG).rows(R.id.fragmentNoteGroup_recyclerView, 2)
        assertEquals("Estuary", notes[1].text(R.id.fragmentNotebookItem_title))
        notes[1].performClick()
        assertEquals("Estuary", shown<FragmentViewNote>(FragmentViewNote.TAG).requireView().text(R.id.fragmentNoteView_title))
    }

    @Test
    fun viewNoteShowsItsSourceClippedTextAndOpensItsMedia() {
        // The citation is created first so that its id can be set on the note.
        val source = citation()
        // Seeded with clipped text and one image and one audio upload, which the view shows as
        // three asset rows.
        seed(PWNote("Delta", null, PWNote.NoteColor.TEAL, source.id, "Deltas form where rivers slow.", true), "delta.png", "tide.wav")
        openNotebook().rows(R.id.fragmentNotebook_recyclerView, 1).single().performClick()
        val view = shown<FragmentViewNote>(FragmentViewNote.TAG)
        // The source text fills in after the view appears, so the test waits for it before
        // checking the book's title.
        App.awaitMain { view.requireView().text(R.id.fragmentNoteView_noteSourceText).isNotEmpty() }
        assertTrue(view.requireView().text(R.id.fragmentNoteView_noteSourceText).contains("Rivers of the Ancient World"))
        val assets = view.rows(R.id.fragmentNoteViewItem_assetsRecyclerView, 3)
        // The clipped text comes first, then the image, then the audio, in upload order.
        assertEquals("Deltas form where rivers slow.", assets[0].text(R.id.noteAssetItem_clippedTextView))
        assets[1].findViewById<View>(R.id.customNoteAssetLayout_assetImageRelativeLayout).performClick()
        // nextStartedActivity removes the intent it returns, so the following check sees only the
        // audio launch.
        assertEquals(ActivityViewImage::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assets[2].findViewById<View>(R.id.customNoteAssetLayout_assetAudioLinearLayout).performClick()
        assertEquals(ActivityAudioFullScreen::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assets[0].performClick()
        // The wait for a dialog with this tag is itself the check that clicking the clipped text
        // opens it.
        App.awaitMain { home.supportFragmentManager.findFragmentByTag("DialogViewClippedText") != null }
    }


    /**
     * Clicks the add button and returns the launch intent with the started editor; the intent is
     * kept so the editor's result can later be passed back to home.
     */
    private fun openNoteAdd(notebook: FragmentNotebook): Pair<Intent, ActivityNoteAdd> {
        notebook.requireView().findViewById<View>(R.id.fragmentNotebook_addProjectFAB).performClick()
        return App.started(home)
    }

    @Test
    fun noteIsAddedWithColourSourceAndThreeImagesFromTheGallery() {
        val source = citation()
        // Registers the MediaStoreStandIn provider under the media store authority, so the
        // gallery's queries read the rows put into it below.
        val store = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        // Three image rows with ids 1 to 3, real png files, DATE_TAKEN values that differ by one,
        // a size of 3 that matches the bytes written, and one shared bucket, so the gallery shows
        // a single album holding three images.
        store.rows[UiMCommon.MEDIA_STORE_IMAGE_URI] = (1..3).map { mapOf<String, Any>(MediaStore.MediaColumns._ID to it,
            MediaStore.MediaColumns.DISPLAY_NAME to "p$it.png", MediaStore.MediaColumns.DATA to file("p$it.png").path,
            MediaStore.Images.Media.DATE_TAKEN to 1_600_000_000_000L + it, MediaStore.MediaColumns.SIZE to 3,
            MediaStore.Images.Media.BUCKET_ID to 7, MediaStore.Images.Media.BUCKET_DISPLAY_NAME to "Camera") }
        val notebook = openNotebook()
        val (request, add) = openNoteAdd(notebook)
        add.findViewById<EditText>(R.id.activityNoteEditBase_noteTitleEditText).setText("Delta")
        add.findViewById<View>(R.id.activityNoteEditBase_noteColorTextView).performClick()
        add.findViewById<View>(R.id.activityNoteEditBase_noteColorPurpleTextView).performClick()
        // Picking purple must update the colour label to "PURPLE".
        assertEquals("PURPLE", add.findViewById<View>(R.id.activityNoteEditBase_noteColorTextView).let { (it as TextView).text })

        add.findViewById<View>(R.id.activityNoteEditBase_noteAddSourceImageButton).performClick()
        // The source dialog lists the single citation, and picking it fills the note's source
        // text.
        shown<Fragment>("DialogSelectSource", add).rows(R.id.dialogSelectSource_recyclerView, 1).single().performClick()
        assertTrue(add.findViewById<TextView>(R.id.activityNoteEditBase_noteSourceTextView).text.contains("Rivers of the Ancient World"))

        // picked runs 0, 1 and 2: each round opens the image picker, opens the single album, picks
        // the image at that position and passes the gallery's result back to the editor, so the
        // three attached images all differ.
        repeat(3) { picked ->
            add.findViewById<View>(R.id.activityNoteEditBase_noteAddAttachmentImageButton).performClick()
            shown<Fragment>("BottomSheetDialogSelectAssetType", add).requireView()
                .findViewById<View>(R.id.bottomSheetDialogSelectAssetType_imageTextView).performClick()
            val (pick, gallery) = App.started<ActivityGalleryHome>(add)
            rows(gallery.findViewById(R.id.fragmentGallery_recyclerView), 1).single().performClick()
            rows(gallery.findViewById(R.id.fragmentGallery_recyclerView), 3, picked).single().performClick()
            App.result(add, pick, gallery)
        }
        // A fourth attachment is refused with the maximum-assets alert, matching the three-asset
        // limit of AssetItems.
        add.findViewById<View>(R.id.activityNoteEditBase_noteAddAttachmentImageButton).performClick()
        App.awaitMain { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals(add.getString(R.string.dialogCustom_ErrorMessageMaxAssetsReached), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Dismissing the alert must leave exactly the three attached assets.
        assertEquals(3, add.findViewById<RecyclerView>(R.id.activityNoteEditBase_assetsRecyclerView).adapter!!.itemCount)

        add.actionBarRight()
        // Passes the editor's result to home, after which the new note's row must appear in the
        // notebook.
        App.result(home, request, add)
        assertEquals("Delta", notebook.rows(R.id.fragmentNotebook_recyclerView, 1).single().text(R.id.fragmentNotebookItem_title))
        val note = notes().single()
        // The stored note must keep the chosen colour, the citation's id and all three assets.
        assertEquals(listOf<Any?>(PWNote.NoteColor.PURPLE, source.id, 3), listOf(note.getNoteColor(), note.getCitationId(), note.assets!!.size))
    }

    @Test
    fun descriptionIsWrittenInTheRichTextEditor() {
        val add = openNoteAdd(openNotebook()).second
        add.findViewById<View>(R.id.activityNoteEditBase_noteAddDescriptionImageButton).performClick()
        val dialog = shown<DialogEditNoteDescription>("DialogEditNoteDescription", add)
        // The editor's WebView is expected as the first child of the dialog's container.
        val web = dialog.requireView().findViewById<LinearLayout>(R.id.dialogEditNoteDescription_containerLinearLayout).getChildAt(0) as WebView
        // The page the editor loads answers through the "android" bridge.
        assertTrue(add.assets.open("note_description/edit_note_description.html").reader().readText().contains("android.getDescription("))
        (shadowOf(web).getJavascriptInterface("android") as DialogEditNoteDescription.NoteDescriptionWebInterface).getDescription("<b>Silt</b> builds up")
        App.awaitMain { dialog.isRemoving || !dialog.isAdded }
        // The dialog closes and the editor shows the text with its markup removed: "<b>Silt</b>
        // builds up" gives "Silt builds up".
        assertEquals("Silt builds up", add.findViewById<TextView>(R.id.activityNoteEditBase_noteDescriptionTextView).text.toString())
    }

    @Test
    fun noteIsEditedWithItsImageRemovedThenDeleted() {
        seed(PWNote("Delta"), "delta.png")
        openNotebook().rows(R.id.fragmentNotebook_recyclerView, 1).single().performClick()
        // The right-hand menu of the viewed note's action bar opens ActivityNoteUpdate from home.
        shown<FragmentViewNote>(FragmentViewNote.TAG).requireView().findViewById<CustomActionBar>(R.id.fragmentNote_customActionBar)
            .findViewById<View>(R.id.customActionBar_rightMenuLinearLayout).performClick()
        val (request, edit) = App.started<ActivityNoteUpdate>(home)
        edit.findViewById<EditText>(R.id.activityNoteEditBase_noteTitleEditText).setText("River delta")
        val remove = rows(edit.findViewById(R.id.activityNoteEditBase_assetsRecyclerView), 1).single()
            .findViewById<View>(R.id.customNoteAssetLayout_assetDeleteLinearLayout)
        // Checks that the delete control is shown and has width, not merely present in the layout.
        assertTrue(remove.isShown && remove.width > 0)
        remove.performClick()
        edit.actionBarRight()
        App.result(home, request, edit)
        val note = notes().single()
        // The saved note must have the new title and no assets left.
        assertEquals(listOf<Any?>("River delta", 0), listOf(note.noteTitle, note.assets!!.size))

        // Copies the earlier launch intent and replaces its note extra with the updated note, then
        // builds a fresh update screen for the delete flow.
        val again = Robolectric.buildActivity(ActivityNoteUpdate::class.java, Intent(request).putExtra(ActivityNoteUpdate.KEY_NOTE_SELECTED_NOTE, note)).setup().get()
        again.findViewById<View>(R.id.activityNoteEditBase_noteDeleteNoteLinearLayout).performClick()
        // Deleting first asks for confirmation, and only the positive button goes on with the
        // delete.
        App.awaitMain { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        App.awaitMain { again.isFinishing }
        // Once the screen is finishing, the service must hold no notes.
        assertEquals(0, notes().size)
    }
}
