package com.melvivik.writer.base.guide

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

    private lateinit var home: ActivityHome

    @Before
    fun openGuide() {
        home = App.launchHome() as ActivityHome
        home.findViewById<BottomNavigationView>(R.id.activityHome_bottomNavigationView).selectedItemId = R.id.bottomNavigation_action_guide
    }

    private fun View.views(): Sequence<View> = sequence {
        yield(this@views)
        if (this@views is ViewGroup) for (i in 0 until childCount) yieldAll(getChildAt(i).views())
    }

    private fun View.shows(text: String) = views().any { it is TextView && it.text.toString() == text && it.isShown }

    /** Taps the row (or the clickable view) holding [text], once it shows. */
    private fun View.tap(text: String) {
        App.awaitMain { shows(text) }
        var view = views().first { it is TextView && it.text.toString() == text && it.isShown }
        while (!view.hasOnClickListeners() && view.parent !is RecyclerView) view = view.parent as View
        view.performClick()
    }

    private inline fun <reified F : Fragment> fragment(): F {
        App.awaitMain { home.supportFragmentManager.fragments.any { it is F && it.isResumed } }
        return home.supportFragmentManager.fragments.first { it is F } as F
    }

    private fun rows(root: View) = root.findViewById<RecyclerView>(R.id.fragmentAssetBase_recyclerView).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.fragmentAssetBaseItem_assetNameTextView).text.toString() }
    }

    /** Ticks [items] in the filter dialog (opening [sections] first) and taps Done. */
    private fun filter(assets: View, sections: List<String>, items: List<String>) {
        assets.tap(home.getString(R.string.base_action_bar_textView_toolBarWGRight_text))
        val dialog = fragment<DialogFilterWGAssets>().requireView()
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
        App.awaitMain { rows(assets).size == 7 }

        filter(assets, listOf("Topic", "Type"), listOf("Outlining"))
        App.awaitMain { rows(assets) == listOf("Building an Outline", "Outlines Read Aloud", "Outlining Quiz") }
        // With a type ticked the type decides; three tags show and the fourth is "+1 more".
        filter(assets, listOf("Type"), listOf("Audio", "Text", "Quiz"))
        val tags = assets.findViewById<View>(R.id.fragmentAssetBase_customFilterOptionsView)
        App.awaitMain { rows(assets) == listOf("Narrowing a Broad Topic", "Building an Outline", "Outlines Read Aloud", "Outlining Quiz") }
        assertTrue(listOf("Outlining", "Audio", "Text", "+1 more").all { tags.shows(it) } && !tags.shows("Quiz"))

        val textTag = tags.views().first { it is com.melvivik.mobile.customtagbar.view.CustomTagView<*> && it.shows("Text") }
        textTag.findViewById<View>(com.melvivik.mobile.customtagbar.R.id.customTagLayout_closeButtonImageView).performClick()
        App.awaitMain { rows(assets) == listOf("Outlines Read Aloud", "Outlining Quiz") }
        tags.tap("Clear all")
        App.awaitMain { rows(assets).size == 7 && tags.visibility == View.GONE }
    }
}
