/*
 * Wraps one Realm database that stores a Calendar record and flags recording which projects,
 * milestones and category items have calendar events. A lazily created shared helper opens the
 * Realm once in its constructor, with Stetho inspection in debug builds. Every query and write
 * then goes through that single realmInstance, and clearInstance closes it and drops the helper so
 * the next getInstance reopens the file. Each push method runs in one transaction: it upserts the
 * record when addedToCalendar is true and otherwise deletes the stored rows with the same id.
 * Getters return null instead of an empty list when nothing matches.
 */
package com.melvivik.writer.base.db.realm

import com.facebook.stetho.InspectorModulesProvider
import com.facebook.stetho.Stetho
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.model.realm.Calendar
import com.melvivik.writer.base.model.realm.CalendarItemCategoryItem
import com.melvivik.writer.base.model.realm.CalendarItemMilestone
import com.melvivik.writer.base.model.realm.CalendarItemProject
import com.melvivik.writer.base.util.bl.BlCommon
import com.uphyca.stetho_realm.RealmInspectorModulesProvider
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmResults

class RealmDBHelper {

    /**
     * A Realm instance is confined to the thread that opened it, so every call on this helper must
     * come from the thread that first called getInstance.
     */
    private var realmInstance: Realm? = null

    constructor() {
        val context = WriterApplication.getInstance().applicationContext
        // Realm.init must run before RealmConfiguration.Builder is used, which is why it comes
        // first in the constructor.
        Realm.init(context)

        // Stetho is set up only in debug builds, where it exposes the database to the browser
        // inspector.
        if (BlCommon.isDebug) {
            //Stetho + realm code
            val realmProvider: InspectorModulesProvider
                    = RealmInspectorModulesProvider.builder(context).build()
            Stetho.initialize(
                    Stetho.newInitializerBuilder(context)
                            .enableDumpapp(
                                    Stetho.defaultDumperPluginsProvider(context))
                            .enableWebKitInspector(realmProvider)
                            .build())
        }

        // The schema version must equal the last version RealmDBMigration reaches. A file at
        // version 1 goes through both migration steps to reach 3; a file at version 2 needs only
        // the second step.
        val conf = RealmConfiguration.Builder()
                .name(REALM_NAME)
                .schemaVersion(REALM_VERSION)
                .migration(RealmDBMigration())
                .build()

        realmInstance = Realm.getInstance(conf)
    }

    /**
     * These strings must equal the property names of the Realm model classes. They are used both
     * in the queries below and in RealmDBMigration when it creates the tables.
     */
    object ProjectFields {
        const val PROJECT_ID = "projectId"
    }

    object CategoryItemFields {
        const val CATEGORY_ITEM_ID = "categoryItemId"
        const val CATEGORY_ITEM_UID = "categoryItemUid"
        const val CATEGORY_ID = "categoryId"
        const val PROJECT_ID = "projectId"

        const val CATEGORY_ITEM_EVENT_ID = "categoryItemEventId"
        const val ADDED_TO_CALENDAR = "addedToCalendar"
    }

    object MilestoneFields {
        const val MILESTONE_ID = "milestoneId"
        const val PROJECT_ID = "projectId"

        const val MILESTONE_EVENT_ID = "milestoneEventId"
        const val ADDED_TO_CALENDAR = "addedToCalendar"
    }

    companion object {
        private const val REALM_NAME = "writer_db.realm"
        private const val REALM_VERSION: Long = 3

        private val TAG = RealmDBHelper::class.java.simpleName

        /**
         * Holds the shared helper between a getInstance call and the next clearInstance call.
         */
        private var sInstance: RealmDBHelper? = null

        fun getInstance(): RealmDBHelper {
            if(sInstance == null) {
                sInstance = RealmDBHelper()
            }
            return sInstance ?: RealmDBHelper.getInstance()
        }

        /**
         * Closes the Realm before dropping the reference, so the next getInstance call builds a
         * new helper and opens the file again.
         */
        fun clearInstance() {
            if(sInstance != null) {
                sInstance?.closeDatabase()
                sInstance = null
            }
        }
    }

    /**
     * Returns true only when the first Calendar row exists and its isCalendarAvailable flag is
     * set; the private getCalendarItem returns null in every other case, which gives false here.
     */
    fun isCalendarAvailable(): Boolean {
        return getCalendarItem()?.isCalendarAvailable ?: false
    }

    fun pushCalendar(calendar: Calendar) {
        if(realmInstance == null) {
            return
        }

        // copyToRealmOrUpdate inserts the record, or replaces the stored row that has the same
        // primary key.
        realmInstance?.executeTransaction {
            var remoteCalendarItem = realmInstance?.copyToRealmOrUpdate(calendar)
        }
    }

    fun getCalendarId(): String? {
        return getCalendarItem()?.calendarId
    }

    /**
     * Returns false both when no row exists for the project and when the stored row has
     * addedToCalendar set to false.
     */
    fun isCalendarEventAvailable(projectId: String): Boolean {
        val projectItemCalendarItem = getCalendarItem(projectId)
        return projectItemCalendarItem?.addedToCalendar ?: false
    }

    fun pushCalendarItem(calendarItemProject: CalendarItemProject) {
        if(realmInstance == null) {
            return
        }

        realmInstance?.executeTransaction {
            // An item whose addedToCalendar is false is never stored. For example, pushing
            // projectId "p1" with the flag off deletes any stored "p1" rows. A null projectId
            // throws inside the transaction, and executeTransaction then cancels the transaction
            // and rethrows.
            if(calendarItemProject.addedToCalendar) {
                var remoteCalendarItemCalendarItem = realmInstance?.copyToRealmOrUpdate(calendarItemProject)
            }
            else {
                deleteCalendarItem(calendarItemProject.projectId!!)
            }
        }
    }

    /**
     * Returns the live RealmResults tied to realmInstance, or null when the table is empty.
     * Callers must check for null rather than for emptiness, and must not use the list after
     * closeDatabase.
     */
    fun getCalendarItems(): List<CalendarItemProject>? {
        if(realmInstance != null) {
            val calendarItems = realmInstance?.where(CalendarItemProject::class.java)?.findAll()

            if(calendarItems != null && !calendarItems.isEmpty() && calendarItems.size > 0) {
                return calendarItems
            }
        }
        return null
    }

    /**
     * Returns the first row stored for the project, whatever its addedToCalendar flag is.
     */
    fun getCalendarItem(projectId: String): CalendarItemProject? {
        if(realmInstance != null) {
            val calendarItemCalendarItem = realmInstance?.where(CalendarItemProject::class.java)
                    ?.equalTo(ProjectFields.PROJECT_ID, projectId)?.findAll()

            if(calendarItemCalendarItem != null && !calendarItemCalendarItem.isEmpty() && calendarItemCalendarItem.size > 0) {
                return calendarItemCalendarItem[0]
            }
        }
        return null
    }

    /**
     * Checks only the first Calendar row and returns it only when its isCalendarAvailable flag is
     * set, so any other rows are ignored.
     */
    private fun getCalendarItem(): Calendar? {
        if(realmInstance != null) {
            val calendarCalendarItem = realmInstance?.where(Calendar::class.java)?.findAll()

            if(calendarCalendarItem != null && !calendarCalendarItem.isEmpty() && calendarCalendarItem.size > 0) {
                if(calendarCalendarItem[0]!!.isCalendarAvailable) {
                    return calendarCalendarItem[0]
                }
            }
        }
        return null
    }

    /**
     * Called only from inside pushCalendarItem's transaction, because deleteAllFromRealm needs an
     * open write transaction. Returns false when no row matched.
     */
    private fun deleteCalendarItem(projectId: String) :Boolean {
        val calendarItemCalendarItem = realmInstance?.where(CalendarItemProject::class.java)
                ?.equalTo(ProjectFields.PROJECT_ID, projectId)?.findAll()

        if(calendarItemCalendarItem != null && !calendarItemCalendarItem.isEmpty() && calendarItemCalendarItem.size > 0) {
            return calendarItemCalendarItem.deleteAllFromRealm()
        }
        return false
    }

    fun pushMilestoneCalendarItem(calendarItemMilestone: CalendarItemMilestone) {
        if(realmInstance == null) {
            return
        }

        realmInstance?.executeTransaction {
            // Follows the same upsert-or-delete rule as pushCalendarItem, keyed by milestoneId.
            if(calendarItemMilestone.addedToCalendar) {
                val remoteMilestoneCalendarItem = realmInstance?.copyToRealmOrUpdate(calendarItemMilestone)
            }
            else {
                deleteMilestoneCalendarItem(calendarItemMilestone.milestoneId!!)
            }
        }
    }

    private fun deleteMilestoneCalendarItem(milestoneId: String) :Boolean {
        val milestoneCalendarItemCalendarItem = realmInstance?.where(CalendarItemMilestone::class.java)
                ?.equalTo(MilestoneFields.MILESTONE_ID, milestoneId)?.findAll()

        if(milestoneCalendarItemCalendarItem != null && !milestoneCalendarItemCalendarItem.isEmpty() && milestoneCalendarItemCalendarItem.size > 0) {
            return milestoneCalendarItemCalendarItem.deleteAllFromRealm()
        }
        return false
    }

    /**
     * Because getMilestoneCalendarItem already skips rows whose flag is off, this is true exactly
     * when a matching row exists with addedToCalendar set.
     */
    fun isMilestoneCalendarEventAvailable(milestoneId: String): Boolean {
        val projectItemCalendarItem = getMilestoneCalendarItem(milestoneId)
        return projectItemCalendarItem?.addedToCalendar ?: false
    }

    /**
     * Unlike getCalendarItem(projectId), this getter returns null when the first matching row has
     * addedToCalendar set to false.
     */
    fun getMilestoneCalendarItem(milestoneId: String): CalendarItemMilestone? {
        if(realmInstance != null) {
            val calendarCalendarItem = realmInstance?.where(CalendarItemMilestone::class.java)
                    ?.equalTo(MilestoneFields.MILESTONE_ID, milestoneId)?.findAll()

            if(calendarCalendarItem != null && !calendarCalendarItem.isEmpty() && calendarCalendarItem.size > 0) {
                if(calendarCalendarItem[0]!!.addedToCalendar) {
                    return calendarCalendarItem[0]
                }
            }
        }
        return null
    }

    /**
     * Matches on the project's id rather than the milestone's, and does not filter on
     * addedToCalendar. Returns the live results, or null when none match.
     */
    fun getMilestoneCalendarItems(projectId: String): List<CalendarItemMilestone>? {
        var milestones: RealmResults<CalendarItemMilestone>? = null
        if(realmInstance != null) {
            milestones = realmInstance?.where(CalendarItemMilestone::class.java)
                    ?.equalTo(MilestoneFields.PROJECT_ID, projectId)?.findAll()

            if(milestones != null && !milestones.isEmpty() && milestones.size > 0) {
                return milestones
            }
        }
        return null
    }

    /**
     * Same pattern for category items: rows are selected by projectId, and null is returned when
     * there are none.
     */
    fun getCategoryItemCalendarItems(projectId: String): List<CalendarItemCategoryItem>? {
        var categoryItems: RealmResults<CalendarItemCategoryItem>? = null
        if(realmInstance != null) {
            categoryItems = realmInstance?.where(CalendarItemCategoryItem::class.java)
                    ?.equalTo(CategoryItemFields.PROJECT_ID, projectId)?.findAll()

            if(categoryItems != null && !categoryItems.isEmpty() && categoryItems.size > 0) {
                return categoryItems
            }
        }
        return null
    }

    fun pushCategoryItemCalendarItem(calendarItemCategoryItem: CalendarItemCategoryItem) {
        if(realmInstance == null) {
            return
        }

        realmInstance?.executeTransaction {
            // Deletion is keyed by categoryItemId, the primary key that RealmDBMigration assigns
            // to this table.
            if(calendarItemCategoryItem.addedToCalendar) {
                val remoteCategoryItemCalendarItem = realmInstance?.copyToRealmOrUpdate(calendarItemCategoryItem)
            }
            else {
                deleteCategoryItemCalendarItem(calendarItemCategoryItem.categoryItemId!!)
            }
        }
    }

    private fun deleteCategoryItemCalendarItem(categoryItemId: String) :Boolean {
        val categoryItemCalendarItemCalendarItem = realmInstance?.where(CalendarItemCategoryItem::class.java)
                ?.equalTo(CategoryItemFields.CATEGORY_ITEM_ID, categoryItemId)?.findAll()

        if(categoryItemCalendarItemCalendarItem != null && !categoryItemCalendarItemCalendarItem.isEmpty() && categoryItemCalendarItemCalendarItem.size > 0) {
            return categoryItemCalendarItemCalendarItem.deleteAllFromRealm()
        }
        return false
    }

    /**
     * Closes the Realm but keeps both the field and the singleton. Use clearInstance instead when
     * the next getInstance call must reopen the database.
     */
    fun closeDatabase() {
        if(realmInstance != null) {
            realmInstance?.close()
        }
    }
}
