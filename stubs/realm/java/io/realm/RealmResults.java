// Stand-in for Realm's io.realm.RealmResults: Realm's native library does not load on this JVM.
// The objects a query found, which can be deleted from the Realm together.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> objects;

    RealmResults(Realm realm, Class<E> clazz, List<E> objects) {
        this.realm = realm;
        this.clazz = clazz;
        this.objects = objects;
    }

    @Override
    public E get(int index) {
        realm.checkOpen();
        return objects.get(index);
    }

    @Override
    public int size() {
        return objects.size();
    }

    /** Deletes these objects from the Realm; false when there were none. Needs a write transaction. */
    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        if (objects.isEmpty()) {
            return false;
        }
        for (E object : objects) {
            realm.table(clazz).remove(RealmObject.primaryKey(object));
        }
        objects.clear();
        return true;
    }
}
