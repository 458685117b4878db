/*
 * Stand-in for the Firebase Realtime Database's DataSnapshot (see FirebaseDatabase): the data at
 * one location at one moment. getValue(Class) fills a new instance by public field or setter
 * name; keys that match neither are ignored.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;
    private final List<String> order;

    DataSnapshot(DatabaseReference ref, Object value, List<String> order) {
        this.ref = ref;
        this.value = value;
        this.order = order;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> type) {
        if (!(value instanceof Map)) {
            // A value of the wrong type throws ClassCastException here, where the library throws
            // DatabaseException.
            return type.cast(convert(value, type));
        }
        try {
            T object = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                set(object, (String) entry.getKey(), entry.getValue());
            }
            return object;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new DatabaseException("Can't convert " + ref.path + " to " + type.getName() + ": " + e);
        }
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.get(value, FirebaseDatabase.segments(path)), null);
    }

    public boolean exists() {
        return value != null;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            List<String> keys = order;
            if (keys == null) {
                keys = new ArrayList<>();
                for (Object key : ((Map<?, ?>) value).keySet()) {
                    keys.add((String) key);
                }
                keys.sort(Query::compareKeys);
            }
            for (String key : keys) {
                children.add(child(key));
            }
        }
        return children;
    }

    /**
     * Annotations such as PropertyName and Exclude are not read here, unlike in the library.
     */
    private static void set(Object object, String key, Object value) throws ReflectiveOperationException {
        for (Field field : object.getClass().getFields()) {
            if (field.getName().equals(key)) {
                field.set(object, convert(value, field.getType()));
                return;
            }
        }
        String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Method method : object.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                method.invoke(object, convert(value, method.getParameterTypes()[0]));
                return;
            }
        }
    }

    /**
     * Only numbers are converted here, so a nested map meant for a bean field fails and becomes a
     * DatabaseException; the library maps such a map into the bean.
     */
    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            }
            if (type == long.class || type == Long.class) {
                return number.longValue();
            }
            if (type == float.class || type == Float.class) {
                return number.floatValue();
            }
            if (type == double.class || type == Double.class) {
                return number.doubleValue();
            }
        }
        return value;
    }
}
