package com.dalvitra.ravirajm.dishnaryuser;

import android.os.Bundle;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes or edits the user's review of a dish: the restaurant review screen with its 400-character limit and
 * 5-character minimum, writing to dish-activity-reviews and the user's activity under one key. The extras are
 * dishName, dishLocation, dishID, catID, resID and editStatus; with editStatus true the user's review is loaded
 * and both entries are rewritten.
 */
public class DishAddReview extends RestaurantAddReview {

    String dishID, catID;
    /**
     * The key of the user's review being edited; null while writing a new one.
     */
    String currentActivityID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resName.setText(getIntent().getExtras().getString("dishName"));
        resLocation.setText(getIntent().getExtras().getString("dishLocation"));
        dishID = getIntent().getExtras().getString("dishID");
        catID = getIntent().getExtras().getString("catID");

        if (getIntent().getExtras().getBoolean("editStatus")) {
            db = FirebaseDatabase.getInstance().getReference();
            db.child("dish-activity-reviews").child(dishID).orderByChild("uid").equalTo(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        reviewtext.setText((String) ds.child("value").getValue());
                        reviewtext.setSelection(reviewtext.getText().length());
                        currentActivityID = ds.getKey();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    @Override
    public void doRatenow() {
        if (isNetworkAvailable()) {
            String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
            db = FirebaseDatabase.getInstance().getReference();
            if (currentActivityID != null) {
                db.child("dish-activity-reviews").child(dishID).child(currentActivityID).child("value").setValue(reviewtext.getText().toString());
                db.child("user-profiles").child(uid).child("activity").child(currentActivityID).child("value").setValue(reviewtext.getText().toString());
            } else {
                String date = new SimpleDateFormat("dd MMM yyyy").format(new Date());
                // One push key names both entries, so the review and its activity stay paired.
                String activityID = db.push().getKey();
                DatabaseReference reviewInject = db.child("dish-activity-reviews").child(dishID).child(activityID);
                reviewInject.child("value").setValue(reviewtext.getText().toString());
                reviewInject.child("date").setValue(date);
                reviewInject.child("uid").setValue(uid);

                DatabaseReference reviewUserActivity = db.child("user-profiles").child(uid).child("activity").child(activityID);
                reviewUserActivity.child("value").setValue(reviewtext.getText().toString());
                reviewUserActivity.child("date").setValue(date);
                reviewUserActivity.child("type").setValue("dish-review");
                reviewUserActivity.child("resID").setValue(resID);
                reviewUserActivity.child("catID").setValue(catID);
                reviewUserActivity.child("dishID").setValue(dishID);
                reviewUserActivity.child("city").setValue(RestaurantList.selectedCity);
            }
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "You're not connected to the internet", Toast.LENGTH_SHORT).show();
        }
    }
}
