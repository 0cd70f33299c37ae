// Stand-in for Realm's io.realm.RealmQuery: Realm's native library does not load on this JVM.
// Filters the stored objects of one model class by field values.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        fields.add(RealmObject.field(clazz, fieldName));
        values.add(value);
        return this;
    }

    /** The stored objects that match every condition, in the order they were first stored. */
    public RealmResults<E> findAll() {
        realm.checkOpen();
        List<E> matches = new ArrayList<>();
        for (RealmObject object : realm.table(clazz).values()) {
            if (matches(object)) {
                matches.add(clazz.cast(object));
            }
        }
        return new RealmResults<>(realm, clazz, matches);
    }

    private boolean matches(RealmObject object) {
        for (int i = 0; i < fields.size(); i++) {
            if (!Objects.equals(RealmObject.read(fields.get(i), object), values.get(i))) {
                return false;
            }
        }
        return true;
    }
}
