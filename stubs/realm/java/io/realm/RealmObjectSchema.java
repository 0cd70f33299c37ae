// Stand-in for Realm's io.realm.RealmObjectSchema: Realm's native library does not load on this
// JVM. The fields of one stored class, with their types and attributes.
package io.realm;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RealmObjectSchema {

    private final String className;
    private final Map<String, Class<?>> fieldTypes = new LinkedHashMap<>();
    private final Map<String, Set<FieldAttribute>> fieldAttributes = new LinkedHashMap<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (fieldTypes.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        Set<FieldAttribute> attributeSet = EnumSet.noneOf(FieldAttribute.class);
        attributeSet.addAll(Arrays.asList(attributes));
        fieldTypes.put(fieldName, fieldType);
        fieldAttributes.put(fieldName, attributeSet);
        return this;
    }
}
