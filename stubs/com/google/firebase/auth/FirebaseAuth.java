/*
 * Sign-in stand-in for Firebase Authentication (a sign-in service, not rebuilt here). Any non-empty email and
 * password sign in; the uid is the same for the same email every time. Listeners hear of each sign-in and
 * sign-out, and once right after they are added, on the main looper.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;
    private final List<AuthStateListener> listeners = new ArrayList<>();

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
            // An empty or null email or password gives a task that has already failed with this
            // exception, while the real client throws the IllegalArgumentException from the call
            // itself.
            return new Task<>(new IllegalArgumentException("Given String is empty or null"));
        }
        UUID id = UUID.nameUUIDFromBytes(email.trim().toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
        currentUser = new FirebaseUser(id.toString().replace("-", "").substring(0, 28));
        tellListeners(new ArrayList<>(listeners));
        return new Task<>(null);
    }

    public void signOut() {
        currentUser = null;
        tellListeners(new ArrayList<>(listeners));
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        List<AuthStateListener> one = new ArrayList<>();
        one.add(listener);
        tellListeners(one);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void tellListeners(final List<AuthStateListener> told) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AuthStateListener listener : told) {
                    if (listeners.contains(listener)) {
                        listener.onAuthStateChanged(FirebaseAuth.this);
                    }
                }
            }
        });
    }
}
