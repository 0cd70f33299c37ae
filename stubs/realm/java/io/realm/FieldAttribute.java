// Stand-in for Realm's io.realm.FieldAttribute: Realm's native library does not load on this JVM.
// The attributes a migration gives a field it adds.
package io.realm;

public enum FieldAttribute {
    INDEXED,
    PRIMARY_KEY,
    REQUIRED
}
