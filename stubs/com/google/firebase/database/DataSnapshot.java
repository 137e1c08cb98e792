/*
 * Replacement of the Firebase Realtime Database client (see FirebaseDatabase): an unchanging copy of the data at a
 * location, with its children in the query's order.
 */
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;
    private final String orderChild;

    DataSnapshot(String key, Object value, String orderChild) {
        this.key = key;
        this.value = value;
        this.orderChild = orderChild;
    }

    public String getKey() {
        return key;
    }

    /** String, Boolean, Long, Double, or a Map of the children; null when nothing is here. */
    public Object getValue() {
        return value instanceof Map ? Collections.unmodifiableMap((Map<?, ?>) value) : value;
    }

    /**
     * The value as the class given: a plain value is cast, and a model class is made through its no-arg constructor,
     * then each child goes through the setter named "set" + the child's key as spelled, where there is one.
     */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        if (!(value instanceof Map)) {
            // A plain value is only cast, so a stored Long asked for as Integer.class or
            // Double.class throws ClassCastException, while the real client converts between these
            // number types.
            return valueType.cast(value);
        }
        try {
            T model = valueType.getDeclaredConstructor().newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                for (Method method : valueType.getMethods()) {
                    // Only a setter spelled "set" plus the key with its case unchanged is found,
                    // and public fields are never filled, while the real client's mapper matches
                    // setName to the key "name" and fills public fields too.
                    if (method.getName().equals("set" + entry.getKey()) && method.getParameterTypes().length == 1) {
                        method.invoke(model, convert(entry.getValue(), method.getParameterTypes()[0]));
                        break;
                    }
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot make a " + valueType.getName() + " from " + key, e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if ((type == int.class || type == Integer.class) && value instanceof Number) {
            return ((Number) value).intValue();
        }
        if ((type == long.class || type == Long.class) && value instanceof Number) {
            return ((Number) value).longValue();
        }
        if ((type == double.class || type == Double.class) && value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (type == String.class && value != null && !(value instanceof Map)) {
            return value.toString();
        }
        return value;
    }

    public DataSnapshot child(String path) {
        List<String> parts = FirebaseDatabase.split(path);
        return new DataSnapshot(parts.get(parts.size() - 1), FirebaseDatabase.valueAt(value, parts), null);
    }

    public boolean hasChild(String path) {
        return FirebaseDatabase.valueAt(value, FirebaseDatabase.split(path)) != null;
    }

    public boolean hasChildren() {
        return value instanceof Map;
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
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue(), null));
            }
        }
        if (orderChild != null) {
            Collections.sort(children, new Comparator<DataSnapshot>() {
                @Override
                public int compare(DataSnapshot a, DataSnapshot b) {
                    int byValue = compareValues(a.child(orderChild).value, b.child(orderChild).value);
                    return byValue != 0 ? byValue : FirebaseDatabase.KEY_ORDER.compare(a.key, b.key);
                }
            });
        }
        return children;
    }

    /** The order of values in orderByChild: nothing, false, true, numbers, strings, then objects. */
    private static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }
}
