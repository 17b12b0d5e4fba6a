// Stand-in for the Firebase client's snapshot: the JSON value read at a location.
package com.firebase.client;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class DataSnapshot {

    /** A JSONObject, a JSON scalar, or null when nothing is stored. */
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * Maps the object's keys onto the class's declared fields of the same name; keys with no
     * field are ignored and fields with no key keep their defaults.
     */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        try {
            if (!(value instanceof JSONObject)) {
                return valueType.cast(value);
            }
            JSONObject json = (JSONObject) value;
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Field field : valueType.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || !json.has(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                field.set(object, convert(json.get(field.getName()), field.getType()));
            }
            return object;
        } catch (Exception e) {
            throw new FirebaseException("Failed to map " + value + " to " + valueType.getName(), e);
        }
    }

    private static Object convert(Object raw, Class<?> type) {
        if (raw == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            return raw.toString();
        }
        if (raw instanceof Number) {
            Number number = (Number) raw;
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
            if (type == float.class || type == Float.class) return number.floatValue();
        }
        if (raw instanceof Boolean && (type == boolean.class || type == Boolean.class)) {
            return raw;
        }
        return type.cast(raw);
    }
}
