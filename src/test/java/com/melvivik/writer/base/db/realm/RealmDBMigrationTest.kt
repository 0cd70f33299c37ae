/*
 * Runs RealmDBMigration from schema version 1 to 3 on a DynamicRealm built over an empty schema,
 * then checks that the milestone and category-item classes were added to it.
 */
package com.melvivik.writer.base.db.realm

import com.melvivik.writer.base.model.realm.CalendarItemCategoryItem
import com.melvivik.writer.base.model.realm.CalendarItemMilestone
import io.realm.DynamicRealm
import io.realm.RealmSchema
import org.junit.Assert.assertThrows
import org.junit.Test

class RealmDBMigrationTest {

    @Test
    fun aVersion1FileGetsTheMilestoneAndTaskTablesOnItsWayTo3() {
        // Realm opens an older file as a DynamicRealm over its schema and hands it to the migration.
        val schema = RealmSchema()
        // The DynamicRealm constructor that takes a schema is not public, so reflection opens it.
        val realm = DynamicRealm::class.java.getDeclaredConstructor(RealmSchema::class.java).apply { isAccessible = true }.newInstance(schema)
        RealmDBMigration().migrate(realm, 1, 3)
        listOf(CalendarItemMilestone::class.java, CalendarItemCategoryItem::class.java).forEach {
            // create throws when the name is already in the schema, so the throw shows the
            // migration made that class.
            assertThrows("${it.simpleName} made", IllegalArgumentException::class.java) { schema.create(it.simpleName) }
        }
    }
}
