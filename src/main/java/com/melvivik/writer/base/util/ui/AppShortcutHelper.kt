/*
 * Publishes and withdraws the app's four launcher shortcuts through the platform ShortcutManager,
 * which is only available from API 25. Four parallel arrays hold each shortcut's ID, icon, long
 * label and short label. getShortcutIntents returns intents in the same order, so index n of every
 * array describes one shortcut. addDynamicShortcuts clears and replaces the dynamic set in one
 * step, while removeDynamicShortcuts disables pinned shortcuts with a message and then clears the
 * dynamic set. Both public methods return without doing anything on older devices, because
 * getShortcutManager yields null there.
 */
package com.melvivik.writer.base.util.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import android.util.Log

import com.melvivik.writer.base.R
import com.melvivik.writer.base.view.activity.ActivitySplash

import java.util.ArrayList

/*
 * Helper class which is used to manage launcher shortcut.
 */
object AppShortcutHelper {

    private val TAG = AppShortcutHelper::class.java.simpleName

    // ID of shortcut to be added dynamically
    private val shortcutIdArray = arrayOf(
            "openScanBarcode",
            "openProjects",
            "openNotebook",
            "openSources")

    // Reference of icon resource ID
    private val shortcutIconArray = arrayOf(
            R.drawable.icon_shortcut_barcode,
            R.drawable.icon_shortcut_projects,
            R.drawable.icon_shortcut_notebook,
            R.drawable.icon_shortcut_sources)

    // Long label of shortcut
    private val shortcutLongLabelArray = arrayOf(
            R.string.shortcutOpenScanBarLongLabel,
            R.string.shortcutOpenProjectLongLabel,
            R.string.shortcutOpenNotebookLongLabel,
            R.string.shortcutOpenSourcesLongLabel)

    // Short label of shortcut
    private val shortcutShortLabelArray = arrayOf(
            R.string.shortcutOpenScanBarShortLabel,
            R.string.shortcutOpenProjectShortLabel,
            R.string.shortcutOpenNotebookShortLabel,
            R.string.shortcutOpenSourcesShortLabel)

    /*
     * Gets instance of ShortcutManager if we are on API level 25 (Nougat MR1) or above.
     */
    private fun getShortcutManager(context: Context): ShortcutManager? {
        // Below API 25 ShortcutManager is not available, so null is returned and both public
        // methods stop at their elvis return.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            context.getSystemService(ShortcutManager::class.java)
        } else null
    }

    /*
    * Adds shortcuts for developer's app dynamically.
    */
    fun addDynamicShortcuts(context: Context) {
        // Any exception from the shortcut calls or resource lookups is logged and swallowed, so
        // the manager is left in whatever state it had reached, possibly with no dynamic shortcuts
        // if the removal above had already run.
        try {
            val shortcutManager = getShortcutManager(context) ?: return

            // Remove all existing dynamic shortcuts
            if (shortcutManager.dynamicShortcuts.size > 0) shortcutManager.removeAllDynamicShortcuts()

            // The intents come back in the same order as the ID, icon and label arrays, and
            // pairing them by index below depends on that order.
            val shortcutIntents = getShortcutIntents(context)
            val shortcutList = ArrayList<ShortcutInfo>()

            // The range 0..3 assumes exactly four entries in every array and in the intent array.
            // Adding a shortcut means extending all five and this bound; a shorter array throws
            // ArrayIndexOutOfBoundsException, which the catch below swallows.
            for (index in 0..3) {

                val shortcutInfoBuilder = ShortcutInfo.Builder(context, shortcutIdArray[index])
                shortcutInfoBuilder.setIcon(Icon.createWithResource(context, shortcutIconArray[index]))
                shortcutInfoBuilder.setLongLabel(context.getString(shortcutLongLabelArray[index]))
                shortcutInfoBuilder.setShortLabel(context.getString(shortcutShortLabelArray[index]))
                shortcutInfoBuilder.setIntent(shortcutIntents[index])
                // The launcher shows this message if the shortcut is later disabled, for example
                // after a user has pinned it.
                shortcutInfoBuilder.setDisabledMessage(context.getString(R.string.shortcutDisabledLabel))

                shortcutList += shortcutInfoBuilder.build()
            }

            // Assigning the property calls setDynamicShortcuts, which replaces the whole dynamic
            // set with this list of four.
            shortcutManager.dynamicShortcuts = shortcutList

        } catch (e: Exception) {
            Log.d(TAG, "[AppShortcutHelper:addDynamicShortcuts]Exception Occurred:" + e.message)
            e.printStackTrace()
        }

    }

    /*
     * Removes all dynamics shortcut we previously added to the launcher.
     */
    fun removeDynamicShortcuts(context: Context) {
        val shortcutManager = getShortcutManager(context) ?: return

        // Pinned shortcuts are disabled only when at least one dynamic shortcut exists. With zero
        // dynamic shortcuts the method does nothing, even if pinned ones remain.
        if (shortcutManager.dynamicShortcuts.size > 0) {
            val pinnedShortcutList = shortcutManager.pinnedShortcuts

            // Presized to the pinned count, because exactly one ID is collected per pinned
            // shortcut.
            val shortcutIdList = ArrayList<String>(pinnedShortcutList.size)

            for (shortcutInfo in pinnedShortcutList) {
                shortcutIdList += shortcutInfo.id
            }

            // Disable all pinned shortcuts
            shortcutManager.disableShortcuts(shortcutIdList, context.getString(R.string.shortcutDisabledWhenLogoutLabel))

            // Removes all dynamic shortcuts from this app.
            shortcutManager.removeAllDynamicShortcuts()
        }
    }

    /*
     * Helper method which prepare all required intent used for shortcut.
     */
    private fun getShortcutIntents(context: Context): Array<Intent> {
        // Front page: Scan Barcode action
        val shortcutScanBarIntent = Intent(context, ActivitySplash::class.java)
        // All four intents target ActivitySplash and differ only by their action string, so the
        // action is the only thing that tells the four shortcuts apart once launched.
        shortcutScanBarIntent.action = "com.melvivik.writer.action.OPEN_SCAN_BARCODE"
        // NEW_TASK combined with CLEAR_TASK clears any existing task of the app and starts
        // ActivitySplash as the root of a fresh task. CLEAR_TASK has no effect without NEW_TASK.
        shortcutScanBarIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)

        // Open Projects action
        val shortcutOpenProjectIntent = Intent(context, ActivitySplash::class.java)
        shortcutOpenProjectIntent.action = "com.melvivik.writer.action.OPEN_PROJECTS"
        shortcutOpenProjectIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)

        // Open Notebook action
        val shortcutOpenNotebookIntent = Intent(context, ActivitySplash::class.java)
        shortcutOpenNotebookIntent.action = "com.melvivik.writer.action.OPEN_NOTEBOOK"
        shortcutOpenNotebookIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)

        // Open Source action
        val shortcutOpenSourcesIntent = Intent(context, ActivitySplash::class.java)
        shortcutOpenSourcesIntent.action = "com.melvivik.writer.action.OPEN_SOURCES"
        shortcutOpenSourcesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)

        // This order must match shortcutIdArray: scan barcode, projects, notebook, sources.
        return arrayOf(shortcutScanBarIntent, shortcutOpenProjectIntent, shortcutOpenNotebookIntent, shortcutOpenSourcesIntent)
    }

}
