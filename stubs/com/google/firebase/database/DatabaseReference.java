/*
 * Stand-in for the Firebase Realtime Database's DatabaseReference (see FirebaseDatabase): one
 * location of the tree; paths may hold "/".
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, null, null, null);
    }

    public DatabaseReference child(String childPath) {
        List<String> full = new ArrayList<>(path);
        full.addAll(FirebaseDatabase.segments(childPath));
        return new DatabaseReference(db, full);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * Beans are stored here as the objects themselves; the library turns them into maps of their
     * properties.
     */
    public Task<Void> setValue(Object value) {
        return db.write(path, value);
    }

    public Task<Void> removeValue() {
        return db.write(path, null);
    }
}
