/*
 * The sign-in handler checks that both fields are filled and turns the button off while the
 * sign-in task runs. On failure it turns the button back on and shows a toast. On success it reads
 * the user's profile info once and fills in a missing name or type. Only after that read does it
 * open the list and finish this activity.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * The launcher: signs in with email and password, then opens the restaurant list. A user who is already signed in
 * goes straight there. RestaurantList comes back here on sign-out.
 */
public class Login extends AppCompatActivity {

    EditText emailText, passwordText;
    Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();

        // The return skips the form setup, so emailText, passwordText and loginButton stay null on
        // this path.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            openRestaurantList();
            return;
        }

        emailText = findViewById(R.id.loginEmail);
        passwordText = findViewById(R.id.loginPassword);
        loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    public void signIn() {
        // Only the email is trimmed; the password is sent exactly as typed, so leading or trailing
        // spaces count.
        final String email = emailText.getText().toString().trim();
        String password = passwordText.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please enter your email and password", Toast.LENGTH_SHORT).show();
            return;
        }
        // The button is disabled so repeated taps cannot start overlapping sign-in calls. Only the
        // failure branch turns it back on, because success leaves the screen.
        loginButton.setEnabled(false);
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (!task.isSuccessful()) {
                    loginButton.setEnabled(true);
                    Toast.makeText(getApplicationContext(), "Sign-in failed. Please try again.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The home screen picks the avatar by the profile's type, and reviews show its name, so a new
                // profile gets both before the home screen opens.
                final DatabaseReference info = FirebaseDatabase.getInstance().getReference().child("user-profiles")
                        .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("info");
                info.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (!dataSnapshot.hasChild("name")) {
                            info.child("name").setValue(email.split("@")[0]);
                        }
                        if (!dataSnapshot.hasChild("type")) {
                            info.child("type").setValue("email");
                        }
                        // This runs once the writes are issued; nothing here waits for the
                        // database to confirm them.
                        openRestaurantList();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }
        });
    }

    /**
     * The already-signed-in shortcut and the sign-in path both use this. Finishing takes the login
     * screen off the back stack, so Back from the list does not return to the form.
     */
    private void openRestaurantList() {
        startActivity(new Intent(Login.this, RestaurantList.class));
        finish();
    }
}
