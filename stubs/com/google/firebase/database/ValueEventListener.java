/* Replacement of the Firebase Realtime Database client (see FirebaseDatabase): hears the whole value at a location. */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
