/*
 * Shows one restaurant's reviews in a live list. The restaurant id and location label come from
 * the launching intent. The adapter built in loadReviews fills each row in two ways. Review text,
 * date and rating are set straight from the review record. The reviewer's name and photo come from
 * a separate one-time profile read keyed by the review's uid. Fonts come from static fields on
 * RestaurantList.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

public class ViewResReviews extends AppCompatActivity {
    RecyclerView resReviews;
    String resID,locationString;
    DatabaseReference db;

    LinearLayoutManager layoutManager;
    TextView locationTitle;
    TextView nametitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_res_reviews);
        getSupportActionBar().hide();

        // The launching intent must carry extras; resID becomes a path segment in the query built
        // by loadReviews.
        resID = getIntent().getExtras().getString("resID");
        locationString = getIntent().getExtras().getString("locationString");

        db = FirebaseDatabase.getInstance().getReference();

        resReviews = findViewById(R.id.resReviews);
        // Reversed, bottom-stacked layout so the latest keys are shown first
        layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        resReviews.setLayoutManager(layoutManager);


        locationTitle = findViewById(R.id.locationtitleRev);
        locationTitle.setTypeface(RestaurantList.typeBook);
        locationTitle.setText(locationString);

        nametitle = findViewById(R.id.nametitle);
        nametitle.setTypeface(RestaurantList.typeDemiBold);

        loadReviews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list follows the reviews live until the screen goes.
        ((FirebaseRecyclerAdapter<?, ?>) resReviews.getAdapter()).cleanup();
    }
    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        // The up button acts like back and reports the item as handled; any other item goes to the
        // default handler, whose answer is returned.
        boolean result= true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    public void loadReviews() {


        // The adapter turns each child under this restaurant's reviews node into an mResReview and
        // binds it through resReviewHolder. orderByKey puts children in key order, which the
        // reversed layout then flips for display.
        FirebaseRecyclerAdapter<mResReview,resReviewHolder> firebaseRecyclerAdapter =
                new FirebaseRecyclerAdapter<mResReview, resReviewHolder>(
                        mResReview.class,
                        R.layout.res_review_row,
                        resReviewHolder.class,
                        db.child("res-activity-rating").child(resID).child("reviews").orderByKey()
                ) {
                    @Override
                    protected void populateViewHolder(final resReviewHolder viewHolder, final mResReview model, final int position) {
                        viewHolder.setProfile(model.getuid());

                        viewHolder.setReview(model.getvalue(),model.getdate(),model.getrated());


                    }
                };

        // onDestroy casts the list's adapter back to FirebaseRecyclerAdapter, so whatever is set
        // here must stay that type.
        resReviews.setAdapter(firebaseRecyclerAdapter);
    }


    public static class resReviewHolder extends RecyclerView.ViewHolder{
        View cView;
        /**
         * Holds the uid from the most recent setProfile call; the read callback compares against
         * it to drop answers for an earlier binding.
         */
        String profileUid;
        public resReviewHolder(View itemView) {
            super(itemView);
            cView = itemView;
        }

        // Loads the reviewer's name and photo from their profile
        public void setProfile(final String uid){
            // This is a one-time read, so no listener stays attached. The result arrives after
            // binding returns, and the row's views are looked up only when it does; a row bound
            // to another review by then keeps that review's name and photo.
            profileUid = uid;
            FirebaseDatabase.getInstance().getReference().child("user-profiles").child(uid).child("info").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Suppose a holder is bound to uid A and rebound to uid B before A's profile
                    // arrives. profileUid is now B, so A's callback returns here and only B's
                    // answer fills the row.
                    if (!uid.equals(profileUid)) {
                        return;
                    }
                    // Missing name or photoURL children read as null rather than throwing.
                    String nameString = (String)dataSnapshot.child("name").getValue();

                    String urlString = (String) dataSnapshot.child("photoURL").getValue();
                    TextView username = cView.findViewById(R.id.username);
                    username.setText(nameString);
                    username.setTypeface(RestaurantList.typeBook);

                    ImageView userpic = cView.findViewById(R.id.profileImage);
                    // fit waits for the image view's measured size, and centerCrop fills that
                    // size, trimming whatever overflows.
                    Picasso.with(cView.getContext()).load(urlString).fit().centerCrop().into(userpic);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        /**
         * Every value is written synchronously during binding, so, unlike the profile, these
         * always match the bound review. The review text goes into the view with id outletaddress,
         * and the rating becomes the button's label.
         */
        public void setReview(String value,String date,String rated){
            TextView review = cView.findViewById(R.id.outletaddress);
            review.setText(value);
            review.setTypeface(RestaurantList.typeLight);

            TextView dateview = cView.findViewById(R.id.reviewdate);
            dateview.setText(date);
            dateview.setTypeface(RestaurantList.typeLight);

            Button rateVal = cView.findViewById(R.id.rateValue);
            rateVal.setText(rated);

        }


    }
}
