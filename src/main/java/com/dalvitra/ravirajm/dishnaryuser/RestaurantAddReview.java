/*
 * Lets a signed-in user write a text review of up to 400 characters for the restaurant named in
 * the launching intent. The submit button stays disabled until the text has at least 5 characters,
 * and a counter shows the current length. On submit, while a network is connected, the review is
 * written under res-activity-rating/<resID>/reviews and a matching entry under the user's profile
 * activity, both with one push key, and the screen closes.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import android.content.Context;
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RestaurantAddReview extends AppCompatActivity {

    TextView textCount,resName,resLocation;
    EditText reviewtext;
    Button addnow;
    DatabaseReference db;

    String resID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_add_review);
        getSupportActionBar().hide();

        // The intent must carry extras with resID, resName and resLocation, because they are read
        // without a check.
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
        // The length filter caps input at 400, so the counter never goes beyond "400/400".
        reviewtext.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        reviewtext.setFocusable(true);
        textCount = findViewById(R.id.textcount);
        reviewtext.addTextChangedListener(mTextEditorWatcher);

        addnow = findViewById(R.id.ratenow);
        addnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRatenow();
            }
        });
        // The button starts disabled and faded. mTextEditorWatcher enables it once the text
        // reaches 5 characters.
        addnow.setEnabled(false);
        addnow.setClickable(false);

        addnow.setAlpha(0.2f);



    }

    public void doRatenow(){

        // Only whether a network is connected at tap time is checked. Writes are queued without
        // waiting for the server.
        if(isNetworkAvailable()){
            // The date is stored as text: two-digit day, short month name and four-digit year.
            DateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
            String date = formatter.format(new Date());
            // Every review is stored with the rating "5".
            String rateNumber = "5";
            db = FirebaseDatabase.getInstance().getReference();
            // push().getKey() creates the ID locally. Using it under both paths links the review
            // to the user's activity entry.
            String activityID = db.push().getKey();

            DatabaseReference reviewInject = db.child("res-activity-rating").child(resID).child("reviews").child(activityID);
            reviewInject.child("value").setValue(reviewtext.getText().toString());
            reviewInject.child("date").setValue(date);
            reviewInject.child("uid").setValue(FirebaseAuth.getInstance().getCurrentUser().getUid());
            reviewInject.child("rated").setValue(rateNumber);

            DatabaseReference reviewUserActivity = db.child("user-profiles").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("activity").child(activityID);
            reviewUserActivity.child("value").setValue(reviewtext.getText().toString());
            reviewUserActivity.child("date").setValue(date);
            reviewUserActivity.child("type").setValue("res-review");
            reviewUserActivity.child("resID").setValue(resID);
            // Empty catID and dishID mark this activity as a restaurant review rather than a dish
            // review.
            reviewUserActivity.child("catID").setValue("");
            reviewUserActivity.child("dishID").setValue("");
            reviewUserActivity.child("city").setValue(RestaurantList.selectedCity);

            // The activity closes right after the writes are issued, without waiting for them to
            // complete.
            finish();
        }
        else {
            Toast.makeText(getApplicationContext(),"You're not connected to the internet",Toast.LENGTH_SHORT).show();
        }

    }
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        //This sets a textview to the current length
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // For example, 12 typed characters show "12/400".
            textCount.setText(String.valueOf(reviewtext.length()) + "/400");
            // Below 5 characters the button is disabled and faded again, so deleting text can turn
            // submit off.
            if (reviewtext.length() >= 5) {
                addnow.setAlpha(1f);
                addnow.setEnabled(true);
                addnow.setClickable(true);
            }
            else{
                addnow.setAlpha(0.1f);
                addnow.setEnabled(false);
                addnow.setClickable(false);
            }

        }

        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Returns true only when an active network exists and reports itself connected. It returns
     * false when there is no active network.
     */
    boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


}
