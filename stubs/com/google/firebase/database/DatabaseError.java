/*
 * Replacement of the Firebase Realtime Database client (see FirebaseDatabase): the error a cancelled listener is
 * given. The in-memory database refuses no read, so none is ever made.
 */
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
