/*
 * Upgrades an existing Realm file step by step to the schema version that RealmDBHelper opens,
 * creating one table per step through the dynamic schema API. A step runs only when the running
 * version equals its source version, and the step then advances that version. A version 1 file
 * therefore passes through both steps in one call, while a version 2 file runs only the second.
 */
package com.melvivik.writer.base.db.realm

import com.melvivik.writer.base.model.realm.CalendarItemCategoryItem
import com.melvivik.writer.base.model.realm.CalendarItemMilestone
import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration

class RealmDBMigration: RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {

        // DynamicRealm exposes an editable schema
        val schema = realm.schema
        // A mutable copy is needed because the parameter cannot be reassigned, and each step has
        // to hand the advanced version to the next one.
        var currentOldVersion = oldVersion

        // Version 1 -> 2: milestone calendar items
        if (currentOldVersion == 1L) {
            // The table name must equal the model class's simple name, and the field names come
            // from RealmDBHelper so that its queries match. The primary key on milestoneId lets
            // copyToRealmOrUpdate replace rows with the same id.
            schema.create(CalendarItemMilestone::class.java.simpleName)
                    .addField(RealmDBHelper.MilestoneFields.MILESTONE_ID, String::class.java, FieldAttribute.PRIMARY_KEY)
                    .addField(RealmDBHelper.MilestoneFields.PROJECT_ID, String::class.java, FieldAttribute.INDEXED)
                    .addField(RealmDBHelper.MilestoneFields.MILESTONE_EVENT_ID, Int::class.javaPrimitiveType!!, FieldAttribute.REQUIRED)
                    .addField(RealmDBHelper.MilestoneFields.ADDED_TO_CALENDAR, Boolean::class.javaPrimitiveType!!, FieldAttribute.REQUIRED)
            currentOldVersion++
        }

        // Version 2 -> 3: category item calendar items
        if (currentOldVersion == 2L) {
            schema.create(CalendarItemCategoryItem::class.java.simpleName)
                    .addField(RealmDBHelper.CategoryItemFields.CATEGORY_ITEM_ID, String::class.java, FieldAttribute.PRIMARY_KEY)
                    .addField(RealmDBHelper.CategoryItemFields.CATEGORY_ITEM_UID, String::class.java, FieldAttribute.INDEXED)
                    .addField(RealmDBHelper.CategoryItemFields.CATEGORY_ID, String::class.java, FieldAttribute.INDEXED)
                    .addField(RealmDBHelper.CategoryItemFields.PROJECT_ID, String::class.java, FieldAttribute.INDEXED)
                    .addField(RealmDBHelper.CategoryItemFields.CATEGORY_ITEM_EVENT_ID, Int::class.javaPrimitiveType!!, FieldAttribute.REQUIRED)
                    .addField(RealmDBHelper.CategoryItemFields.ADDED_TO_CALENDAR, Boolean::class.javaPrimitiveType!!, FieldAttribute.REQUIRED)
        }
    }
}
