/*
 * Walks the writing guide on ActivityHome's Guide tab end to end: course and lesson lists, asset
 * filtering with the tag bar, opening text, video and audio assets, a quiz, bookmarks, core
 * concepts and search. Before each test, App.launchHome() signs in with an active subscription,
 * and the Guide tab is selected. The helpers find views by the text they show and climb to the
 * view that takes the click. They wait with App.awaitMain until lists, fragments or started
 * activities reach the expected state. Content events are read back from the stub server.
 */
package com.melvivik.writer.base.guide

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.melvivik.mii.mediaplayertest.mediaplayer.view.activity.ActivityAudioFullScreen
import com.melvivik.mii.mediaplayertest.mediaplayer.view.activity.ActivityVideoFullScreen
import com.melvivik.writer.base.view.activity.guide.ActivityQuiz
import com.melvivik.writer.base.view.activity.guide.ActivityWebViewAsset
import com.melvivik.writer.base.view.dialog.guide.BottomSheetDialogSortAssets
import com.melvivik.writer.base.view.dialog.guide.DialogCustomAlertQuiz
import com.melvivik.writer.base.view.fragment.guide.FragmentAssetBookmark
import com.melvivik.writer.base.view.fragment.guide.FragmentAssetCoreConcept
import com.melvivik.writer.base.view.fragment.guide.FragmentAssetSearch
import com.melvivik.writer.lib.wg.model.PWAsset
import com.melvivik.writer.stub.server.ContentEvents
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvivik.writer.base.App
import com.melvivik.writer.base.R
import com.melvivik.writer.base.view.activity.ActivityHome
import com.melvivik.writer.base.view.dialog.guide.DialogFilterWGAssets
import com.melvivik.writer.base.view.fragment.guide.FragmentAsset
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The writing guide (on a tall screen, so every row is laid out) from ActivityHome's Guide tab, signed in, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class GuideScreensTest {

    /**
     * Set anew before each test by openGuide.
     */
    private lateinit var home: ActivityHome

    @Before
    fun openGuide() {
        home = App.launchHome() as ActivityHome
        home.findViewById<BottomNavigationView>(R.id.activityHome_bottomNavigationView).selectedItemId = R.id.bottomNavigation_action_guide
    }

    /**
     * Yields this view and then every descendant, depth first, each parent before its children.
     */
    private fun View.views(): Sequence<View> = sequence {
        yield(this@views)
        if (this@views is ViewGroup) for (i in 0 until childCount) yieldAll(getChildAt(i).views())
    }

    /**
     * isShown is false when any ancestor is hidden, so text in a collapsed section or a closed
     * dialog does not count.
     */
    private fun View.shows(text: String) = views().any { it is TextView && it.text.toString() == text && it.isShown }

    /** Taps the row (or the clickable view) holding [text], once it shows. */
    private fun View.tap(text: String) {
        App.awaitMain { shows(text) }
        // Takes the first match in tree order, so when two views show the same text, the earlier
        // one in the tree is tapped.
        var view = views().first { it is TextView && it.text.toString() == text && it.isShown }
        // Climbs from the text to the first ancestor with a click listener, or stops at the list
        // row itself once its parent is the RecyclerView.
        while (!view.hasOnClickListeners() && view.parent !is RecyclerView) view = view.parent as View
        view.performClick()
    }

    private inline fun <reified F : Fragment> fragment(): F {
        // Waits until a fragment of that type is resumed, then takes the last one added, the
        // newest when several exist.
        App.awaitMain { home.supportFragmentManager.fragments.any { it is F && it.isResumed } }
        return home.supportFragmentManager.fragments.last { it is F } as F
    }

    /**
     * Reads only the rows the RecyclerView has laid out as children, so the list must fit on
     * screen for every row to appear.
     */
    private fun rows(root: View) = root.findViewById<RecyclerView>(R.id.fragmentAssetBase_recyclerView).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.fragmentAssetBaseItem_assetNameTextView).text.toString() }
    }

    /** Ticks [items] in the filter dialog (opening [sections] first) and taps Done. */
    private fun filter(assets: View, sections: List<String>, items: List<String>) {
        // The toolbar's right-hand action, found by its string resource, opens the filter dialog.
        assets.tap(home.getString(R.string.base_action_bar_textView_toolBarWGRight_text))
        val dialog = fragment<DialogFilterWGAssets>().requireView()
        // Sections are tapped open before their items, so the items are shown and can be tapped.
        sections.forEach { dialog.tap(it) }
        items.forEach { dialog.tap(it) }
        dialog.findViewById<View>(R.id.dialogFilterWGAssets_doneButtonLinearLayout).performClick()
    }

    @Test
    fun coursesLeadToALessonsAssetsThatFilterWithATagBar() {
        val root = home.window.decorView
        root.tap("Writing Process")
        assertTrue(root.shows("Bookmarks"))
        root.tap("Planning")
        val assets = fragment<FragmentAsset>().requireView()
        // The Planning lesson starts with seven assets.
        App.awaitMain { rows(assets).size == 7 }

        filter(assets, listOf("Topic", "Type"), listOf("Outlining"))
        // Ticking only the Outlining topic leaves three assets.
        App.awaitMain { rows(assets) == listOf("Building an Outline", "Outlines Read Aloud", "Outlining Quiz") }
        // With a type ticked the type decides; three tags show and the fourth is "+1 more".
        filter(assets, listOf("Type"), listOf("Audio", "Text", "Quiz"))
        val tags = assets.findViewById<View>(R.id.fragmentAssetBase_customFilterOptionsView)
        App.awaitMain { rows(assets) == listOf("Narrowing a Broad Topic", "Building an Outline", "Outlines Read Aloud", "Outlining Quiz") }
        // Four filters are selected, so three tags show and the fourth is folded into +1 more;
        // Quiz is the hidden one.
        assertTrue(listOf("Outlining", "Audio", "Text", "+1 more").all { tags.shows(it) } && !tags.shows("Quiz"))

        // The tag view showing Text is found among the bar's descendants, and its own close button
        // removes that one filter.
        val textTag = tags.views().first { it is com.melvivik.mobile.customtagbar.view.CustomTagView<*> && it.shows("Text") }
        textTag.findViewById<View>(com.melvivik.mobile.customtagbar.R.id.customTagLayout_closeButtonImageView).performClick()
        // Dropping Text leaves two rows.
        App.awaitMain { rows(assets) == listOf("Outlines Read Aloud", "Outlining Quiz") }
        tags.tap("Clear all")
        // Clear all restores all seven rows and hides the tag bar with GONE.
        App.awaitMain { rows(assets).size == 7 && tags.visibility == View.GONE }
    }

    private fun lesson(course: String, lesson: String): View {
        home.window.decorView.tap(course)
        home.window.decorView.tap(lesson)
        // Waits for at least one row, so callers can read and tap rows straight away.
        return fragment<FragmentAsset>().requireView().also { App.awaitMain { rows(it).isNotEmpty() } }
    }

    private fun opened(): Intent {
        // Waits for home to start an activity and consumes its intent, so each call returns the
        // next start in order.
        App.awaitMain { shadowOf(home).peekNextStartedActivity() != null }
        return shadowOf(home).nextStartedActivity
    }

    private fun row(list: View, title: String) = list.findViewById<RecyclerView>(R.id.fragmentAssetBase_recyclerView).let { recycler ->
        (0 until recycler.childCount).map { recycler.getChildAt(it) }.first { it.shows(title) }
    }

    @Test
    fun textVideoAndAudioOpenTheirScreensAndEachSendsItsContentEvent() {
        val assets = lesson("Writing Process", "Planning")
        assets.tap("Building an Outline")
        // The text asset's intent is run in ActivityWebViewAsset, which must load a URL ending in
        // /guide/content/105.
        val page = Robolectric.buildActivity(ActivityWebViewAsset::class.java, opened()).setup().get()
        val web = page.findViewById<WebView>(R.id.activityWebViewCommon_webView)
        App.awaitMain { shadowOf(web).lastLoadedUrl?.endsWith("/guide/content/105") == true }
        assets.tap("Brainstorming in Five Minutes")
        assertEquals(ActivityVideoFullScreen::class.java.name, opened().component!!.className)
        assets.tap("Outlines Read Aloud")
        assertEquals(ActivityAudioFullScreen::class.java.name, opened().component!!.className)

        // A function, so each call reads the server's current event list for student.
        val sent = { ContentEvents.of(App.server).events().filter { it["username"].asString == "student" } }
        // Each of the three opens must send an event with its content id; they arrive
        // asynchronously, so this waits.
        App.awaitMain { sent().map { it["contentId"].asInt }.containsAll(listOf(105, 103, 106)) }
        val event = sent().last { it["contentId"].asInt == 105 }
        // The text asset's latest event carries the course as area code, the type Text and the
        // asset title.
        assertEquals(listOf("Writing Process", "Text", "Building an Outline"), listOf("appActivityAreaCode", "contentType", "pageTitle").map { event[it].asString })
    }

    @Test
    fun aQuizAsksBeforeLeavingExplainsEachAnswerAndReviewsFromTheQuestionItWasOn() {
        lesson("Writing Process", "Planning").tap("Outlining Quiz")
        var controller = Robolectric.buildActivity(ActivityQuiz::class.java, opened()).setup()
        var root = controller.get().window.decorView
        // Back during a quiz shows DialogCustomAlertQuiz instead of finishing.
        controller.get().onBackPressed()
        App.awaitMain { controller.get().supportFragmentManager.fragments.any { it is DialogCustomAlertQuiz } }
        assertFalse(controller.get().isFinishing)
        (controller.get().supportFragmentManager.fragments.first { it is DialogCustomAlertQuiz } as DialogFragment).dismiss()

        for ((answer, explanation) in listOf("The thesis" to "Every claim in the outline supports the thesis.", "Another thesis" to "An essay has one thesis.")) {
            root.tap(answer)
            // Each page of the ViewPager has its own submit button; only the shown and enabled one
            // belongs to the current question.
            root.views().first { it.id == R.id.fragmentQuiz_buttonSubmit && it.isShown && it.isEnabled }.performClick()
            // Each answer shows its explanation before Next moves on; the results page then counts
            // one of the two as correct.
            App.awaitMain { root.shows(explanation) }
            root.findViewById<View>(R.id.activityQuiz_buttonNext).performClick()
        }
        App.awaitMain { root.shows("1 of 2 answers correct") }

        // Review answers, then Next moves the pager to page 1 before the activity is recreated.
        root.findViewById<View>(R.id.customQuizResultsLayout_buttonReviewAnswers).performClick()
        root.findViewById<View>(R.id.activityQuiz_buttonNext).performClick()
        // recreate() destroys and rebuilds the activity, so the view tree is fetched again; the
        // pager must come back on page 1.
        controller = controller.recreate()
        root = controller.get().window.decorView
        App.awaitMain { root.findViewById<ViewPager>(R.id.activityQuiz_viewPager).currentItem == 1 }
        // In review, back finishes the activity without the leave dialog.
        controller.get().onBackPressed()
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun bookmarksAreAddedListedNewestFirstSortedByDateAndRemoved() {
        val assets = lesson("Research and Citation", "Using Sources")
        for (title in listOf("Why We Cite", "Judging a Source")) {
            // Each bookmark tap is waited on until the row's icon is the selected yellow drawable.
            row(assets, title).findViewById<View>(R.id.fragmentAssetBaseItem_bookmarkLinearLayout).performClick()
            App.awaitMain { row(assets, title).findViewById<ImageView>(R.id.fragmentAssetBaseItem_bookmarkIconImageView).let {
                it.isShown && shadowOf(it.drawable).createdFromResId == R.drawable.ic_wg_bookmark_selected_yellow } }
        }
        // Back leaves the lesson's asset list for the course list, where Bookmarks is.
        home.onBackPressed()
        home.window.decorView.tap("Bookmarks")
        val marked = fragment<FragmentAssetBookmark>().requireView()
        // Newest first: Judging a Source was bookmarked last.
        App.awaitMain { rows(marked) == listOf("Judging a Source", "Why We Cite") }

        marked.findViewById<View>(R.id.fragmentAssetBase_assetFilterLinearLayout).performClick()
        // Sorting by date created reverses that order.
        fragment<BottomSheetDialogSortAssets>().requireView().findViewById<View>(R.id.bottomSheetDialogSortAssets_sortByDateCreatedLinearLayout).performClick()
        App.awaitMain { rows(marked) == listOf("Why We Cite", "Judging a Source") }

        for (title in listOf("Why We Cite", "Judging a Source")) {
            // Tapping the bookmark again in the bookmark list turns each icon back to unselected.
            row(marked, title).findViewById<View>(R.id.fragmentAssetBaseItem_bookmarkLinearLayout).performClick()
            App.awaitMain { row(marked, title).findViewById<ImageView>(R.id.fragmentAssetBaseItem_bookmarkIconImageView).let {
                it.isShown && shadowOf(it.drawable).createdFromResId == R.drawable.ic_wg_bookmark_unselected } }
        }
    }

    @Test
    fun aCoreConceptListsItsAssetsAndAMissingOneShowsTheError() {
        lesson("Writing Process", "Planning").tap("What Makes a Good Topic")
        val concept = fragment<FragmentAssetCoreConcept>().requireView()
        // The core concept's fragment lists its three related assets.
        App.awaitMain { rows(concept) == listOf("Narrowing a Broad Topic", "Brainstorming in Five Minutes", "A Topic Narrowed Step by Step") }

        home.onBackPressed()
        // Waits for the asset list to be resumed again after back.
        fragment<FragmentAsset>()
        // Selecting an asset with id 999 opens a new core-concept fragment, which must show the
        // error layout and no progress bar.
        home.onAssetSelected(Gson().fromJson("""{"id":999,"title":"Gone","contentType":"Core Concept"}""", PWAsset::class.java))
        val missing = fragment<FragmentAssetCoreConcept>().requireView()
        // missing != concept makes sure the check runs on the new fragment's view, not the earlier
        // one.
        App.awaitMain { missing != concept && missing.findViewById<View>(R.id.fragmentAssetBase_customExceptionHandlerLayout).isShown }
        assertFalse(missing.findViewById<View>(R.id.fragmentAssetBase_progressBar).isShown)
    }

    @Test
    fun searchShowsResultsThenSuggestionsWithTheSearchHistory() {
        // Waits until the course list has loaded before opening search.
        App.awaitMain { home.window.decorView.shows("Bookmarks") }
        home.onFragmentGuideSearchButtonSelected()
        val search = fragment<FragmentAssetSearch>().requireView()
        val box = search.findViewById<EditText>(R.id.customWGSearchLayout_editText_search)
        box.setText("outline")
        // Submitting through the IME search action lists the two matching assets.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        App.awaitMain { rows(search) == listOf("Building an Outline", "Outlines Read Aloud") }

        box.setText("out")
        // A shorter query shows suggestions: the earlier search outline and an asset title in
        // lower case.
        App.awaitMain { search.shows("outline") && search.shows("outlining quiz") }
    }
}
