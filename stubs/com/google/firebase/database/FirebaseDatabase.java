/*
 * Stand-in for the Firebase Realtime Database, client and server, which no registry here serves.
 * The data is an in-memory tree loaded from the JSON file that the system property
 * "firebase.database.file" names (sample data: stubs/database.json); a new file name loads a new
 * tree. Nodes are maps; leaves are String, Boolean, Long (whole numbers) or Double. Writes
 * replace the nodes on their path, so a snapshot taken earlier keeps its data. Events come on
 * the main looper after the call that causes them returns.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final String file;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    final List<Query.Registration> registrations = new ArrayList<>();
    Object root;

    private FirebaseDatabase(String file) {
        this.file = file;
        try {
            root = fromJson(new JSONObject(new String(Files.readAllBytes(Paths.get(file)),
                    StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new DatabaseException("Cannot load the database file " + file + ": " + e.getMessage());
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        String file = System.getProperty("firebase.database.file", "stubs/database.json");
        if (instance == null || !instance.file.equals(file)) {
            instance = new FirebaseDatabase(file);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, segments(path));
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** Sets the value at path (null removes it) and fires every listener whose location it touches. */
    Task<Void> write(List<String> path, Object value) {
        root = put(root, path, 0, normalize(value));
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            if (startsWith(path, registration.query.path) || startsWith(registration.query.path, path)) {
                post(registration::refresh);
            }
        }
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        post(() -> done.setResult(null));
        return done.getTask();
    }

    static List<String> segments(String path) {
        List<String> result = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                result.add(part);
            }
        }
        return result;
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> copy = node instanceof Map
                ? new HashMap<>((Map<String, Object>) node) : new HashMap<>();
        Object child = put(copy.get(path.get(index)), path, index + 1, value);
        if (child == null) {
            copy.remove(path.get(index));
        } else {
            copy.put(path.get(index), child);
        }
        return copy.isEmpty() ? null : copy;
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    /** Whole numbers become Long and maps are copied without their null values, as the service stores them. */
    static Object normalize(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && !Double.isInfinite(number) ? (Object) (long) number : (Object) number;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value;
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return normalize(map);
        }
        return json == JSONObject.NULL ? null : normalize(json);
    }
}
