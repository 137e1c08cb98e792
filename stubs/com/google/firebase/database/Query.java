/*
 * Replacement of the Firebase Realtime Database client (see FirebaseDatabase): a location in the in-memory tree
 * with an optional order (by key or by a child's value) and an optional equalTo filter.
 */
package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    /** The child whose value orders the children, or null for key order. */
    final String orderChild;
    final boolean filtered;
    final Object equalValue;

    Query(FirebaseDatabase database, List<String> path, String orderChild, boolean filtered, Object equalValue) {
        this.database = database;
        this.path = path;
        this.orderChild = orderChild;
        this.filtered = filtered;
        this.equalValue = equalValue;
    }

    public Query orderByKey() {
        return new Query(database, path, null, filtered, equalValue);
    }

    public Query orderByChild(String name) {
        return new Query(database, path, name, filtered, equalValue);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderChild, true, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addRegistration(this, listener, null);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.readOnce(this, listener);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addRegistration(this, null, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeRegistrations(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeRegistrations(listener);
    }

    /** What this query holds in the tree given: the value at its location, with only the matching children when filtered. */
    DataSnapshot snapshot(Object root) {
        Object value = FirebaseDatabase.valueAt(root, path);
        if (filtered && value instanceof Map) {
            TreeMap<String, Object> matches = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object compared = orderChild == null ? entry.getKey()
                        : FirebaseDatabase.valueAt(entry.getValue(), FirebaseDatabase.split(orderChild));
                if (Objects.equals(compared, equalValue)) {
                    matches.put((String) entry.getKey(), entry.getValue());
                }
            }
            value = matches.isEmpty() ? null : matches;
        } else if (filtered) {
            value = null;
        }
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value, orderChild);
    }
}
