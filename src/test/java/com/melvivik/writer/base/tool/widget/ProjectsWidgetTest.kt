/*
 * Drives the projects home-screen widget through Robolectric's widget shadow. When signed out, the
 * widget shows a sign-in prompt. After home opens and a project is seeded, the refresh button
 * fills in that project's name and due status. Tapping the due row then starts ActivitySplash with
 * a widget action.
 */
package com.melvivik.writer.base.tool.widget

import android.appwidget.AppWidgetManager
import android.view.View
import android.widget.TextView
import com.melvivik.writer.base.App
import com.melvivik.writer.base.R
import com.melvivik.writer.base.view.activity.ActivitySplash
import com.melvivik.writer.base.view.fragment.project.Projects
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProjectsWidgetTest {

    @Before
    fun setUp() = App.online()

    @Test
    fun signedOutAsksToSignInThenRefreshShowsTheEarliestDueProjectWhichOpensThroughSplash() {
        val app = RuntimeEnvironment.getApplication()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(AppWidgetProjects::class.java, R.layout.projects_app_widget)
        // A lambda, so each call reads the widget's views as they stand after the latest update.
        val view = { widgets.getViewFor(id) }
        assertEquals(View.VISIBLE, view().findViewById<View>(R.id.widgetProject_signInTextView).visibility)

        Projects.home()
        Projects.seed("Wid Soon", 1)
        view().findViewById<View>(R.id.widgetProject_refreshImageButton).performClick()
        // Refresh finishes asynchronously, so the test waits on the main looper until the name
        // appears.
        App.awaitMain { view().findViewById<TextView>(R.id.widgetProject_projectNameTextView).text == "Wid Soon" }
        // The seeded project is due one day ahead, so the widget shows the one-day due string.
        assertEquals(app.getString(R.string.fragmentProjectListItem_dueStatusOneDay_text), view().findViewById<TextView>(R.id.widgetProject_projectDueOnTextView).text)

        // Drains every activity started so far, so the next one read is the one this tap starts.
        while (shadowOf(app).nextStartedActivity != null) Unit
        view().findViewById<View>(R.id.widgetProject_projectDueLinearLayout).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(ActivitySplash::class.java.name, opened.component?.className)
        // The widget opens the splash with an action naming the due project, not the details
        // screen directly.
        assertEquals("com.melvivik.writer.action.widget.OPEN_PROJECT_DETAILS_DUE_PROJECT", opened.action)
    }
}
