/*
 * Lets the signed-in user edit their review of a restaurant. onCreate queries the restaurant's
 * reviews for the one whose uid is the current user, puts its text in the box and keeps its key in
 * currentActivityID. doRatenow writes the edited text under that key in both the restaurant's
 * reviews and the user's activity, then closes the screen. A text watcher updates the counter and
 * enables saving only at five characters or more, while an input filter caps the text at 400.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class EditResReview extends AppCompatActivity {
    TextView resName;
    TextView resLocation;
    EditText reviewtext;
    Button addnow;
    DatabaseReference db;
    String resID;
    TextView textCount;
    /**
     * Key of the loaded review, shared by the review node and the activity entry; null until the
     * query returns a match.
     */
    String currentActivityID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_res_review);
        this.getSupportActionBar().hide();
        resID = getIntent().getExtras().getString("resID");

        resName = findViewById(R.id.dish_torate_name);
        resName.setText(getIntent().getExtras().getString("resName"));
        resLocation = findViewById(R.id.res_torate_location);
        resLocation.setText(getIntent().getExtras().getString("resLocation"));

        reviewtext = findViewById(R.id.outletaddress);

        resName.setTypeface(RestaurantList.typeDemiBold);
        resLocation.setTypeface(RestaurantList.typeBook);
        reviewtext.setTypeface(RestaurantList.typeBook);
        int maxLength = 400;
        // The filter stops input past 400 characters, which keeps the counter's "/400" limit true.
        reviewtext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        textCount = findViewById(R.id.textcountedit);
        reviewtext.addTextChangedListener(mTextEditorWatcher);
        addnow = findViewById(R.id.ratenow);
        addnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRatenow();
            }
        });

        db = FirebaseDatabase.getInstance().getReference();

        // Needs a signed-in user, since getUid is called on the current user. If several reviews
        // match, the loop ends with the text and key of the last one.
        db.child("res-activity-rating").child(resID).child("reviews").orderByChild("uid").equalTo(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    String currentReview = (String) ds.child("value").getValue();
                    // setText fires the text watcher, so a loaded review of five or more
                    // characters enables the save button at once.
                    reviewtext.setText(currentReview);
                    // Places the caret after the loaded text.
                    reviewtext.setSelection(reviewtext.getText().length());
                    currentActivityID = ds.getKey();

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }


    public void doRatenow() {
        if (isNetworkAvailable()) {

            db = FirebaseDatabase.getInstance().getReference();
            // Both writes use currentActivityID as the key, so the review and the activity entry
            // stay paired. The key is only set once the query in onCreate has returned a match;
            // until then nothing is written and the screen stays open.
            if (currentActivityID == null) {
                Toast.makeText(getApplicationContext(), "Your review has not loaded", Toast.LENGTH_SHORT).show();
                return;
            }
            // The same text goes to both places, and each setValue replaces only the value field,
            // so the entries' other fields stay as they were.
            db.child("res-activity-rating").child(resID).child("reviews").child(currentActivityID).child("value").setValue(reviewtext.getText().toString());
            db.child("user-profiles").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("activity").child(currentActivityID).child("value").setValue(reviewtext.getText().toString());

            // Closes without waiting for the writes to finish.
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "You're not connected to the internet", Toast.LENGTH_SHORT)
                    .show();
        }
    }


    /**
     * True only when an active network exists and reports itself connected; it does not check that
     * the database can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The counter shows the current length, e.g. "37/400".
            textCount.setText(String.valueOf(reviewtext.length()) + "/400");
            // Example: 4 characters dim the button to 0.1 alpha and disable it; the fifth
            // character restores full alpha and enables it.
            if (reviewtext.length() >= 5) {
                addnow.setAlpha(1.0f);
                addnow.setEnabled(true);
                addnow.setClickable(true);
            } else {
                addnow.setAlpha(0.1f);
                addnow.setEnabled(false);
                addnow.setClickable(false);
            }

        }

        public void afterTextChanged(Editable s) {
        }
    };



}
