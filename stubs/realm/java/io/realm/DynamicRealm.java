// Stand-in for Realm's io.realm.DynamicRealm: Realm's native library does not load on this JVM.
// The view of a stored database that a migration gets, with its editable schema.
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
