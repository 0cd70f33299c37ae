// Stand-in for Realm's io.realm.RealmSchema: Realm's native library does not load on this JVM.
// The classes of one stored database: those a migration creates and the models stored in it.
package io.realm;

import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema objectSchema = new RealmObjectSchema(className);
        classes.put(className, objectSchema);
        return objectSchema;
    }

    /** Adds a model class, with its fields, the first time objects of it are stored or queried. */
    void register(Class<?> clazz) {
        if (classes.containsKey(clazz.getSimpleName())) {
            return;
        }
        RealmObjectSchema objectSchema = create(clazz.getSimpleName());
        for (Field field : RealmObject.fields(clazz)) {
            FieldAttribute[] attributes = field.isAnnotationPresent(PrimaryKey.class) ? new FieldAttribute[]{FieldAttribute.PRIMARY_KEY}
                    : field.isAnnotationPresent(Index.class) ? new FieldAttribute[]{FieldAttribute.INDEXED} : new FieldAttribute[0];
            objectSchema.addField(field.getName(), field.getType(), attributes);
        }
    }
}
