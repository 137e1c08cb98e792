/*
 * Replacement of the Firebase Realtime Database client for this app (the real client and its server can't be had here).
 * The whole database is an in-memory JSON tree, loaded at the first getInstance() from the JSON file named by the
 * system property "firebase.database.file" (none: an empty database). Writes change the tree at once; listeners
 * hear of every change at or below their location through callbacks posted to the main looper, as the real client
 * delivers them.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** The root of the tree: a TreeMap in key order, or null when the database is empty. Maps are never changed in place. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String file = System.getProperty("firebase.database.file");
            if (file != null && !file.isEmpty()) {
                try {
                    String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
                    instance.root = normalize(fromJson(new JSONObject(json)));
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot load the database file " + file, e);
                }
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    private static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new TreeMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            Map<String, Object> map = new TreeMap<>();
            for (int i = 0; i < array.length(); i++) {
                map.put(String.valueOf(i), fromJson(array.get(i)));
            }
            return map;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** Turns a value given to setValue into the tree's own form; empty maps and nulls vanish. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof CharSequence) {
            return value.toString();
        }
        // A list is stored as a map keyed "0", "1" and so on, and reads hand it back as that map,
        // while the real client returns such mostly integer-keyed nodes as a List.
        if (value instanceof List) {
            Map<String, Object> map = new TreeMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                map.put(String.valueOf(i), list.get(i));
            }
            value = map;
        }
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        // Any other type, a model object included, is refused here, while the real client turns
        // such an object into a map through its getters and public fields.
        throw new IllegalArgumentException("Cannot store a value of type " + value.getClass().getName());
    }

    /** Keys that are 32-bit integers come first in numeric order, then the others as strings. */
    static final java.util.Comparator<String> KEY_ORDER = new java.util.Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a), ib = asInt(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            }
            if (ia != null || ib != null) {
                return ia != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private static Integer asInt(String key) {
        if (!key.matches("-?[1-9][0-9]{0,9}|0")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : null;
    }

    static Object valueAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Returns a copy of node with the value at path replaced; maps left empty are dropped. */
    private static Object withValue(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                map.put((String) entry.getKey(), entry.getValue());
            }
        }
        Object child = withValue(map.get(path.get(depth)), path, depth + 1, value);
        if (child == null) {
            map.remove(path.get(depth));
        } else {
            map.put(path.get(depth), child);
        }
        return map.isEmpty() ? null : map;
    }

    void write(List<String> path, Object value) {
        root = withValue(root, path, 0, normalize(value));
        for (Registration registration : new ArrayList<>(registrations)) {
            registration.update();
        }
    }

    void addRegistration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
        Registration registration = new Registration(query, valueListener, childListener);
        registrations.add(registration);
        registration.update();
    }

    void removeRegistrations(Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.valueListener == listener || registration.childListener == listener) {
                it.remove();
            }
        }
    }

    void readOnce(final Query query, final ValueEventListener listener) {
        final DataSnapshot snapshot = query.snapshot(root);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** A listener at a query, with the query's children as last reported, so that only real changes are told. */
    private class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        List<DataSnapshot> lastChildren;
        Object lastValue;
        boolean reported;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        void update() {
            final DataSnapshot snapshot = query.snapshot(root);
            if (reported && Objects.equals(lastValue, snapshot.getValue())) {
                return;
            }
            List<DataSnapshot> previous = lastChildren == null ? new ArrayList<DataSnapshot>() : lastChildren;
            reported = true;
            lastValue = snapshot.getValue();
            lastChildren = new ArrayList<>();
            for (DataSnapshot child : snapshot.getChildren()) {
                lastChildren.add(child);
            }
            if (valueListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (registrations.contains(Registration.this)) {
                            valueListener.onDataChange(snapshot);
                        }
                    }
                });
            } else {
                tellChildEvents(previous, lastChildren);
            }
        }

        /**
         * Only removals, additions and changes are told, so a child whose place in the query's
         * order shifts gets no onChildMoved call, which the real client makes.
         */
        private void tellChildEvents(List<DataSnapshot> before, List<DataSnapshot> after) {
            for (final DataSnapshot old : before) {
                if (find(after, old.getKey()) == null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (registrations.contains(Registration.this)) {
                                childListener.onChildRemoved(old);
                            }
                        }
                    });
                }
            }
            for (int i = 0; i < after.size(); i++) {
                final DataSnapshot now = after.get(i);
                final String previousKey = i == 0 ? null : after.get(i - 1).getKey();
                final DataSnapshot old = find(before, now.getKey());
                if (old != null && Objects.equals(old.getValue(), now.getValue())) {
                    continue;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!registrations.contains(Registration.this)) {
                            return;
                        }
                        if (old == null) {
                            childListener.onChildAdded(now, previousKey);
                        } else {
                            childListener.onChildChanged(now, previousKey);
                        }
                    }
                });
            }
        }

        private DataSnapshot find(List<DataSnapshot> children, String key) {
            for (DataSnapshot child : children) {
                if (child.getKey().equals(key)) {
                    return child;
                }
            }
            return null;
        }
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : Arrays.asList(path.split("/"))) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }
}
