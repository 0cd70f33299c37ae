/*
 * Exercises the Sources tab on Robolectric for a student whose default project has a given
 * citation style. openSources launches home, creates that project through the SDK, makes it the
 * default, adds any requested books one after another, then switches to Sources. After that, every
 * step waits through App.awaitMain until a resumed fragment, a dialog or a list row appears. The
 * tests cover searching by type, sorting, formatting and adding a pick, deleting and emailing
 * selected sources, the APA block on search and barcode, and a simulated barcode scan. The
 * lateinit home set by openSources is shared state, so openSources has to run first in each test.
 */
package com.melvivik.writer.base.view.fragment.source

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.graphics.ImageFormat
import android.hardware.Camera
import android.net.Uri
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.EAN13Writer
import com.melvivik.writer.base.App
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.tool.barcodescanner.view.activity.ActivityBarcodeCapture
import com.melvivik.writer.base.util.bl.AddCitationToProjectAssembler
import com.melvivik.writer.base.util.ui.input.CustomInputTextLayout
import com.melvivik.writer.base.view.activity.ActivityHome
import com.melvivik.writer.base.view.activity.source.ActivityGenerateEmail
import com.melvivik.writer.lib.citation.model.PWCitationBook
import com.melvivik.writer.lib.citation.model.PWContributor
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.citation.response.PWCitationResponse
import com.melvivik.writer.lib.projects.model.project.PWProject
import com.melvivik.writer.lib.projects.model.project.PWProjectStyle
import com.melvivik.writer.lib.projects.net.project.PWProjectService
import com.melvivik.writer.lib.projects.tool.callback.citation.PWAddCitationToProjectCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWCreateProjectCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Calendar

/** The Sources tab of a signed-in student whose default project has a citation style. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox of its own, where Retrofit is told it runs on Android
class SourcesTest {

    companion object {
        @BeforeClass @JvmStatic
        fun retrofitOnAndroid() = App.retrofitOnAndroid()
    }

    /**
     * Assigned only in openSources; sourcesTab, shown and the tests read it, and reading it first
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var home: ActivityHome

    /** Home with a new default project in [style] holding books of [titles], on the Sources tab. */
    private fun openSources(style: PWProjectStyle = PWProjectStyle.MLA_8, vararg titles: String): FragmentSources {
        home = App.launchHome() as ActivityHome
        // The creation callback writes project on success, and the wait below polls until it is
        // set. An error throws an AssertionError inside the callback instead.
        var project: PWProject? = null
        WriterApplication.instance.initializeProjectService()
        PWProjectService.createProject(PWProject("Rivers essay", Calendar.getInstance()).apply { setProjectStyle(style) },
                object : PWCreateProjectCallback {
                    override fun onCreateProjectSuccess(created: PWProject) { project = created }
                    override fun onCreateProjectError(errorEvent: PWErrorEvent) = throw AssertionError(errorEvent.toString())
                })
        App.awaitMain { project != null }
        // The new project becomes the default before any citation is added and before the tab
        // opens.
        WriterApplication.instance.setDefaultProject(project!!)
        // Books are added one at a time, each awaited before the next starts, so they are created
        // in the order of titles.
        titles.forEach { title ->
            var added = false
            val book = PWCitationBook().apply { this.title = title; year = "2001"; source = "book"; type = "pubnonperiodical"
                contributors = listOf(PWContributor().apply { firstName = "Ada"; lastName = "Marsh"; function = "author" }) }
            PWProjectService.addCitationToProject(AddCitationToProjectAssembler.generateAddCitationToProjectRequest(book),
                    object : PWAddCitationToProjectCallback {
                        override fun onAddCitationToProjectSuccess(response: PWCitationResponse.AddToProjectResponse) { added = true }
                        override fun onAddCitationToProjectError(errorEvent: PWErrorEvent) = throw AssertionError(errorEvent.toString())
                    })
            App.awaitMain { added }
        }
        // The tab is selected only after the data exists, and the resumed FragmentSources is
        // returned through shown's inferred type.
        sourcesTab()
        return shown()
    }

    private fun sourcesTab() {
        // Setting selectedItemId runs the same selection as a tap. It is called again later to
        // come back from the add screen.
        home.findViewById<BottomNavigationView>(R.id.activityHome_bottomNavigationView).selectedItemId = R.id.bottomNavigation_action_sources
    }

    /**
     * Returns the first fragment of type F that is resumed, skipping instances of F that are on
     * the back stack or being torn down. The var is assigned inside the wait lambda, and the wait
     * stops once it is non-null.
     */
    private inline fun <reified F : Fragment> shown(): F {
        var found: F? = null
        App.awaitMain { found = home.supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull { it.isResumed }; found != null }
        return found!!
    }

    /**
     * requireView throws if the fragment has no view yet, so it is called only on fragments that
     * shown found resumed.
     */
    private fun <V : View> Fragment.view(id: Int): V = requireView().findViewById(id)

    /** The list's rows on screen once it holds [count]. */
    private fun RecyclerView.rows(count: Int): List<View> {
        // Requires both the adapter count and at least one laid-out child. The returned views are
        // only the attached children, so callers index from the top.
        App.awaitMain { adapter?.itemCount == count && childCount > 0 }
        return (0 until childCount).map { getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun search(type: Int?, term: String) {
        val search = shown<FragmentSourcesSearch>()
        // With a null type, the search keeps the screen's current source type. Otherwise the type
        // picker dialog is opened and the option with that view id is clicked.
        if (type != null) {
            search.view<View>(R.id.fragmentSourcesSearch_sourceTypeCustomInputLayout).findViewById<View>(R.id.customInputLayout_mainConstraintLayout).performClick()
            App.awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
            ShadowDialog.getLatestDialog().findViewById<View>(type).performClick()
        }
        search.view<CustomInputTextLayout>(R.id.fragmentSourcesSearch_searchTermCustomInputTextLayout).setText(term)
        search.view<View>(R.id.fragmentSourcesSearch_buttonSearch).performClick()
    }

    /** The formatted citation on the add screen, once it has come. */
    private fun formatted(): String {
        val citation = shown<FragmentCitationAddToProject>().view<TextView>(R.id.fragmentSaveCitation_selectedCitationItemTextView)
        // The formatted text arrives asynchronously, so this waits until it is non-empty. Each
        // call waits again.
        App.awaitMain { citation.text.isNotEmpty() }
        return citation.text.toString()
    }

    @Test
    fun searchResultsSortByDateAndThePickIsFormattedInTheProjectStyleAndAddedToTheList() {
        openSources().view<View>(R.id.fragmentSources_searchLinearLayout).performClick()
        // The term "the" is expected to match exactly two books.
        search(null, "the")

        val results = shown<FragmentSearchCitationResults>()
        val list = results.view<RecyclerView>(R.id.fragmentCitationResults_recyclerView)
        assertEquals("The Art of the Essay", list.rows(2)[0].text(R.id.bookTitle))
        results.view<View>(R.id.fragmentCitationResults_sortLinearLayout).performClick()
        App.awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.fragmentSourcesSortTypeDateLayer).performClick()
        // After choosing the date sort, the wait checks that "Rivers of the Ancient World" moves
        // to the top in place of "The Art of the Essay".
        App.awaitMain { list.rows(2)[0].text(R.id.bookTitle) == "Rivers of the Ancient World" }
        // The sort control's content description has to switch to the sorted-by-date text.
        assertEquals(results.getString(R.string.contentDescription_sourcesListSortByDueDateAscending_sorted),
                results.view<View>(R.id.fragmentCitationResults_sortLinearLayout).contentDescription)

        list.rows(2)[0].performClick()
        // The default style is MLA_8, so the formatted citation is checked against MLA's author,
        // title, publisher and year order.
        assertTrue(formatted().startsWith("Natarajan, Priya. Rivers of the Ancient World. Meridian University Press, 2008."))
        shown<FragmentCitationAddToProject>().view<View>(R.id.fragmentSaveCitation_saveButton).performClick()
        // Saving returns to the results screen, and the wait checks that the results fragment is
        // resumed again.
        App.awaitMain { results.isResumed }
        sourcesTab()
        val sources = shown<FragmentSources>()
        assertTrue(sources.view<RecyclerView>(R.id.fragmentSources_sourcesListRecyclerView).rows(1)[0]
                .text(R.id.fragmentSourceDetailsTextView).contains("Rivers of the Ancient World"))
        // The count label is compared exactly, including its double space.
        assertEquals("1  source", sources.view<TextView>(R.id.fragmentSources_sourceCountTextView).text.toString())
    }

    @Test
    fun journalMusicAndWebsiteSearchesFindTheirSources() {
        openSources().view<View>(R.id.fragmentSources_searchLinearLayout).performClick()
        // Option three of the type picker is used for the journal search, as the journal subtitle
        // field checked below shows.
        search(R.id.bottomSheetDialogBase_optionThreeLinearLayout, "ancient river")
        val journals = shown<FragmentSearchCitationResults>().view<RecyclerView>(R.id.fragmentCitationResults_recyclerView)
        assertEquals("Sediment Transport in Ancient River Deltas", journals.rows(1)[0].text(R.id.journalSubTitle))
        // Back returns to the search screen, so the next search finds FragmentSourcesSearch
        // resumed.
        home.onBackPressed()
        search(R.id.bottomSheetDialogBase_optionFourLinearLayout, "river songs")
        val music = shown<FragmentSearchCitationResults>().view<RecyclerView>(R.id.fragmentCitationResults_recyclerView)
        assertEquals("River Songs", music.rows(1)[0].text(R.id.musicTitle))
        home.onBackPressed()
        // a website is looked up by its address and goes straight to the add screen
        search(R.id.bottomSheetDialogBase_optionFiveLinearLayout, "https://example.org/how-to_cite.html")
        // formatted() is called twice so that the text also serves as the failure message.
        assertTrue(formatted(), formatted().contains("How To Cite"))
    }

    @Test
    fun selectedSourcesAreDeletedAfterConfirmation() {
        // The two books are added in order, so row 0 is Hives.
        val sources = openSources(PWProjectStyle.MLA_8, "Hives", "Honey")
        val list = sources.view<RecyclerView>(R.id.fragmentSources_sourcesListRecyclerView)
        // Clicking a row selects it for the delete action.
        list.rows(2)[0].performClick()
        sources.view<View>(R.id.fragmentSources_deleteSourcesLinearLayout).performClick()
        App.awaitMain { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Only Honey remains, and the count label drops to one.
        assertTrue(list.rows(1)[0].text(R.id.fragmentSourceDetailsTextView).contains("Honey"))
        assertEquals("1  source", sources.view<TextView>(R.id.fragmentSources_sourceCountTextView).text.toString())
    }

    @Test
    fun selectedSourcesAreEmailedAsAnHtmlFile() {
        val sources = openSources(PWProjectStyle.MLA_8, "Hives", "Honey")
        // Only Hives, in row 0, is selected before emailing.
        sources.view<RecyclerView>(R.id.fragmentSources_sourcesListRecyclerView).rows(2)[0].performClick()
        sources.view<View>(R.id.fragmentSources_emailSourcesLinearLayout).performClick()
        // The email intent is taken from the activities home started for a result, then used to
        // build ActivityGenerateEmail by hand.
        val mail = shadowOf(home).nextStartedActivityForResult.intent
        // Storage permissions are granted before the email activity is built, so it runs with them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val email = Robolectric.buildActivity(ActivityGenerateEmail::class.java, mail).setup().get()
        // The activity is expected to start a chooser wrapping the send intent.
        val chooser = shadowOf(email).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The attached stream's Uri path is read as a local file.
        val file = File(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!)
        // The file name carries the project name "Rivers essay" given in openSources.
        assertEquals("sources_selected_Rivers essay.html", file.name)
        // The file has to hold the selected Hives and not the unselected Honey; the file text is
        // the failure message.
        assertTrue(file.readText(), file.readText().contains("Hives") && !file.readText().contains("Honey"))
    }

    @Test
    fun searchAndBarcodeLookupAreBlockedForApaWithItsMessage() {
        // With an APA project, both search and barcode must stop at the same alert.
        val sources = openSources(PWProjectStyle.APA)
        // Clears anything home has started so far, so the check at the end sees only activities
        // started by these clicks.
        shadowOf(home).clearNextStartedActivities()
        val message = "Sources cannot be added to projects that use APA 6th edition. Change the project's citation style to add sources."
        for (blocked in listOf(R.id.fragmentSources_searchLinearLayout, R.id.fragmentSources_barcodeReaderLinearLayout)) {
            sources.view<View>(blocked).performClick()
            App.awaitMain { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
            // Each alert is dismissed so the next click's alert becomes the latest one.
            ShadowAlertDialog.getLatestAlertDialog().dismiss()
        }
        // Neither click may start an activity, and the Sources fragment stays resumed.
        assertNull(shadowOf(home).nextStartedActivity)
        assertTrue(sources.isResumed)
    }

    @Test
    fun aScannedIsbnFindsItsBookWhichIsAddedToTheProject() {
        openSources().view<View>(R.id.fragmentSources_barcodeReaderLinearLayout).performClick()
        // The scanner request is taken from home and replayed in ActivityBarcodeCapture built by
        // hand. Its intent is needed again to deliver the result.
        val request = shadowOf(home).nextStartedActivityForResult
        val scanning = Robolectric.buildActivity(ActivityBarcodeCapture::class.java, request.intent).setup()
        val scanner = scanning.get()
        // the camera permission is asked for first
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(scanner).lastRequestedPermission.requestedPermissions.toList())
        // The permission is granted and a back camera is registered before the permission result
        // is sent; a grant result of 0 is PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        scanner.onRequestPermissionsResult(2, arrayOf(Manifest.permission.CAMERA), intArrayOf(0))
        // Pausing and resuming re-runs the activity's resume path now that the permission is held.
        scanning.pause().resume()
        val surface = scanner.findViewById<ViewGroup>(R.id.preview).getChildAt(0) as SurfaceView
        // Robolectric creates no real surface, so surfaceCreated is called on each registered
        // holder callback by hand.
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }

        // the camera shows the book's barcode on its side, as a portrait preview frame holds it
        fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)!!
        // Reaches the Camera object through private fields by reflection, so that a preview frame
        // can be pushed into it.
        val camera = scanner.field("mCameraSource").field("camera") as Camera
        val size = camera.parameters.previewSize
        // The barcode matrix is size.height wide and a third of size.width tall, so it can be laid
        // on its side across the frame.
        val bars = EAN13Writer().encode("9780000000033", BarcodeFormat.EAN_13, size.height, size.width / 3)
        // An NV21 frame holds 12 bits per pixel, so a 640x480 preview needs 640*480*12/8 = 460800
        // bytes. The first width*height bytes are the luma plane, filled with −1 (0xFF); the rest
        // are set to −128.
        val frame = ByteArray(size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8) { if (it < size.width * size.height) -1 else -128 }
        // Frame pixel (x, y) takes matrix column size.height−1−y and row x. Each bar therefore
        // runs along a frame row, and the code sits in the left third of the frame.
        for (y in 0 until size.height) for (x in 0 until bars.height) {
            // A set matrix bit darkens that luma byte to 0.
            if (bars[size.height - 1 - y, x]) frame[y * size.width + x] = 0
        }
        shadowOf(camera).invokePreviewCallback(frame)
        App.awaitMain { scanner.isFinishing }
        // Robolectric does not route results between activities built separately, so the scanner's
        // result code and intent are handed to home by hand.
        shadowOf(home).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)

        // The barcode lookup is expected to find exactly one book.
        val found = shown<FragmentSearchBarcodeBookResults>().view<RecyclerView>(R.id.fragmentCitationResults_recyclerView)
        found.rows(1)[0].performClick()
        assertTrue(formatted().startsWith("Natarajan, Priya. Rivers of the Ancient World."))
        val add = shown<FragmentCitationAddToProject>()
        add.view<View>(R.id.fragmentSaveCitation_saveButton).performClick()
        // This waits for the add screen to leave, instead of waiting on a results fragment as the
        // search test does.
        App.awaitMain { !add.isResumed }
        sourcesTab()
        // The added book must appear as the only row on the Sources list.
        assertTrue(shown<FragmentSources>().view<RecyclerView>(R.id.fragmentSources_sourcesListRecyclerView).rows(1)[0]
                .text(R.id.fragmentSourceDetailsTextView).contains("Rivers of the Ancient World"))
    }
}
