/*
 * Stand-in for the Firebase Realtime Database's Query (see FirebaseDatabase): an ordering and
 * filters over the children of one location, and the listeners on it. Children are ordered as
 * the service orders them: by key, 32-bit integer keys first in numeric order, then the other
 * keys as strings; by child, missing values first, then false, true, numbers, strings and
 * objects, ties by key.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    private static final String KEY = "$key";

    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy;
    private final Object equal;
    private final Object start;
    private final Object end;

    Query(FirebaseDatabase db, List<String> path, String orderBy, Object equal, Object start, Object end) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.equal = equal;
        this.start = start;
        this.end = end;
    }

    /**
     * Each of these calls just overwrites its setting, so this stub accepts a second orderBy,
     * equalTo mixed with startAt or endAt, and a number with orderByKey; the library throws
     * IllegalArgumentException for each.
     */
    public Query orderByKey() {
        return new Query(db, path, KEY, equal, start, end);
    }

    public Query orderByChild(String key) {
        return new Query(db, path, key, equal, start, end);
    }

    /**
     * Only the double form exists here; the library also takes String, boolean and key-qualified
     * forms of equalTo, startAt and endAt.
     */
    public Query equalTo(double value) {
        return new Query(db, path, orderBy, FirebaseDatabase.normalize(value), start, end);
    }

    public Query startAt(String value) {
        return new Query(db, path, orderBy, equal, value, end);
    }

    public Query endAt(String value) {
        return new Query(db, path, orderBy, equal, start, value);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.post(() -> listener.onDataChange(snapshot()));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listen(listener, false);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        listen(listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.registrations.removeIf(registration -> registration.listener == listener && !registration.child);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.registrations.removeIf(registration -> registration.listener == listener && registration.child);
    }

    /**
     * No listener here is ever given onCancelled; the library calls it when the server refuses the
     * read, for instance because of its security rules.
     */
    private void listen(Object listener, boolean child) {
        Registration registration = new Registration(this, listener, child);
        db.registrations.add(registration);
        db.post(registration::refresh);
    }

    /** The data at this location now, with the children that pass the filters in query order. */
    DataSnapshot snapshot() {
        Object value = FirebaseDatabase.get(db.root, path);
        if (!(value instanceof Map)) {
            return new DataSnapshot(getRef(), value, null);
        }
        Map<?, ?> children = (Map<?, ?>) value;
        List<String> keys = new ArrayList<>();
        for (Object key : children.keySet()) {
            Object sortValue = sortValue((String) key, children.get(key));
            if ((equal == null || compare(sortValue, equal) == 0)
                    && (start == null || compare(sortValue, start) >= 0)
                    && (end == null || compare(sortValue, end) <= 0)) {
                keys.add((String) key);
            }
        }
        keys.sort((a, b) -> {
            int byValue = orderBy == null || KEY.equals(orderBy)
                    ? 0 : compare(sortValue(a, children.get(a)), sortValue(b, children.get(b)));
            return byValue != 0 ? byValue : compareKeys(a, b);
        });
        Map<String, Object> filtered = new HashMap<>();
        for (String key : keys) {
            filtered.put(key, children.get(key));
        }
        return new DataSnapshot(getRef(), filtered.isEmpty() ? null : filtered, keys);
    }

    private Object sortValue(String key, Object child) {
        if (orderBy == null || KEY.equals(orderBy)) {
            return key;
        }
        return FirebaseDatabase.get(child, FirebaseDatabase.segments(orderBy));
    }

    static int compareKeys(String a, String b) {
        Integer intA = intKey(a);
        Integer intB = intKey(b);
        if (intA != null && intB != null) {
            return intA.compareTo(intB);
        }
        if (intA != null || intB != null) {
            return intA != null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static Integer intKey(String key) {
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return null;
        }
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

    private static int compare(Object a, Object b) {
        int byRank = Integer.compare(rank(a), rank(b));
        if (byRank != 0) {
            return byRank;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    /** One listener on this query, with the data it was last told about. */
    static final class Registration {
        final Query query;
        final Object listener;
        final boolean child;
        private DataSnapshot last;

        Registration(Query query, Object listener, boolean child) {
            this.query = query;
            this.listener = listener;
            this.child = child;
        }

        void refresh() {
            if (!query.db.registrations.contains(this)) {
                return;
            }
            DataSnapshot now = query.snapshot();
            if (!child) {
                if (last == null || !Objects.equals(last.getValue(), now.getValue())) {
                    last = now;
                    ((ValueEventListener) listener).onDataChange(now);
                }
                return;
            }
            DataSnapshot before = last;
            last = now;
            fireChildEvents(before, now, (ChildEventListener) listener);
        }

        private static void fireChildEvents(DataSnapshot before, DataSnapshot now, ChildEventListener listener) {
            List<DataSnapshot> current = new ArrayList<>();
            List<String> currentKeys = new ArrayList<>();
            for (DataSnapshot child : now.getChildren()) {
                current.add(child);
                currentKeys.add(child.getKey());
            }
            Map<String, DataSnapshot> old = new HashMap<>();
            List<String> order = new ArrayList<>();
            if (before != null) {
                for (DataSnapshot child : before.getChildren()) {
                    old.put(child.getKey(), child);
                    if (currentKeys.contains(child.getKey())) {
                        order.add(child.getKey());
                    } else {
                        listener.onChildRemoved(child);
                    }
                }
            }
            String previous = null;
            for (int i = 0; i < current.size(); i++) {
                DataSnapshot child = current.get(i);
                String key = child.getKey();
                DataSnapshot was = old.get(key);
                if (was == null) {
                    order.add(i, key);
                    listener.onChildAdded(child, previous);
                } else {
                    if (!Objects.equals(was.getValue(), child.getValue())) {
                        listener.onChildChanged(child, previous);
                    }
                    if (order.indexOf(key) != i) {
                        order.remove(key);
                        order.add(i, key);
                        listener.onChildMoved(child, previous);
                    }
                }
                previous = key;
            }
        }
    }
}
