/*
 * Stand-in for Firebase Authentication, a sign-in service that can't be had here: a plain
 * email-and-password check against the accounts in the JSON file that the system property
 * "firebase.auth.file" names (sample: stubs/accounts.json), as
 * {"email": {"password": "...", "uid": "...", "name": "...", "photo": "..."}}. A new file name
 * starts a new, signed-out instance. Results come on the main looper.
 */
package com.google.firebase.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final String file;
    private FirebaseUser currentUser;

    private FirebaseAuth(String file) {
        this.file = file;
    }

    public static synchronized FirebaseAuth getInstance() {
        String file = System.getProperty("firebase.auth.file", "stubs/accounts.json");
        if (instance == null || !instance.file.equals(file)) {
            instance = new FirebaseAuth(file);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                JSONObject account = new JSONObject(new String(Files.readAllBytes(Paths.get(file)),
                        StandardCharsets.UTF_8)).optJSONObject(email);
                if (account == null) {
                    result.setException(new Exception("There is no user record corresponding to this identifier."));
                } else if (!account.getString("password").equals(password)) {
                    result.setException(new Exception("The password is invalid."));
                } else {
                    String photo = account.optString("photo");
                    currentUser = new FirebaseUser(account.getString("uid"), account.optString("name"),
                            photo.isEmpty() ? null : Uri.fromFile(new File(photo)));
                    result.setResult(new AuthResult() {
                    });
                }
            } catch (IOException | JSONException e) {
                result.setException(e);
            }
        });
        return result.getTask();
    }
}
