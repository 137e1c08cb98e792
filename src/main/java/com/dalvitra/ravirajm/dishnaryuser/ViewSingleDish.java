/*
 * Shows one dish, named by intent extras, and keeps the page live against Firebase Realtime
 * Database. onCreate reads the restaurant, category and dish IDs, wires the buttons and records a
 * view. It then attaches value listeners that redraw the vote count, pin state, photo count and
 * review label whenever their nodes change, plus a recycler adapter that lists the reviews. A vote
 * or pin tap writes a marker under dish-activity-votes or dish-activity-pinned and a matching
 * entry in the user's activity list, linked by one push key, and deletes both when the marker
 * already exists. The listeners, not the clicks, restyle the buttons, and onDestroy detaches what
 * onCreate attached.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.fresco.FrescoImageLoader;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.dalvitra.ravirajm.dishnaryuser.RestaurantList.emptyImageURL;
import static com.dalvitra.ravirajm.dishnaryuser.RestaurantList.selectedCity;
import static com.dalvitra.ravirajm.dishnaryuser.RestaurantList.typeBook;
import static com.dalvitra.ravirajm.dishnaryuser.RestaurantList.typeDemiBold;
import static com.dalvitra.ravirajm.dishnaryuser.RestaurantList.typeLight;
import static com.dalvitra.ravirajm.dishnaryuser.RestaurantList.useridAuth;

public class ViewSingleDish extends AppCompatActivity {
    LinearLayout dishphotoBtn;
    TextView dishName, dishLocation, dishphotocount, reviewDishText;
    /**
     * Filled once in onCreate from intent extras. Every database path below is built from dishID,
     * and most also from resID, catID and useridAuth.
     */
    String resID, catID, resName, dishID, dishNameString, piclink;
    /**
     * The initializer applies only to userHasReviewedDish, so userHasPinnedDish starts null, which
     * the pin click reads as "not loaded yet". userHasReviewedDish starts false, so the review
     * screen opens with editStatus false until a matching review is seen.
     */
    Boolean userHasPinnedDish,userHasReviewedDish=false;
    Button dishVotes,dishPins;
    DatabaseReference db;
    ImageView dishImageView, reviewDishImage;
    FrameLayout dishloading;
    TextView dishPageRecTitle;
    RecyclerView dishReviews;
    LinearLayoutManager layoutManager;
    FirebaseRecyclerAdapter<mDishReview,ViewSingleDish.dishReviewHolder> firebaseRecyclerAdapter;
    /**
     * Held in fields so onDestroy can remove these same listener objects from the paths they were
     * added to.
     */
    private ValueEventListener reviewsListener,pinsListener,photosListener,votesListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_single_dish);
        getSupportActionBar().hide();


        // The viewer library is given its Fresco loader before any view is looked up.
        BigImageViewer.initialize(FrescoImageLoader.with(this));

        dishloading = findViewById(R.id.dishloading);
        // The white overlay covers the page until the pins listener hides it on its first
        // snapshot.
        dishloading.setBackgroundColor(Color.WHITE);


        // Without a network nothing is read or attached; the else branch shows a toast and closes
        // the page.
        if (isNetworkAvailable()) {
            // Whoever starts this page must supply these six string extras, and a missing key
            // leaves its field null.
            resID = getIntent().getExtras().getString("res_ID");
            catID = getIntent().getExtras().getString("cat_ID");
            dishID = getIntent().getExtras().getString("dish_ID");
            resName = getIntent().getExtras().getString("res_Name");
            dishNameString = getIntent().getExtras().getString("dish_Name");
            piclink = getIntent().getExtras().getString("dish_piclink");

            db = FirebaseDatabase.getInstance().getReference();

            dishImageView = findViewById(R.id.dish_image);
            dishName = findViewById(R.id.dishName);
            dishName.setTypeface(typeDemiBold);
            dishLocation = findViewById(R.id.dishLocation);
            dishLocation.setTypeface(typeBook);
            dishVotes = findViewById(R.id.voteLabel);
            dishVotes.setTypeface(typeBook);
            dishPins = findViewById(R.id.dishPinButton);
            dishPins.setTypeface(typeBook);
            dishPageRecTitle = findViewById(R.id.dishPageRecTitle);
            dishPageRecTitle.setTypeface(typeBook);

            dishPins.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // userHasPinnedDish is null until the pinned listener in setupData delivers
                    // its first snapshot, and a tap before then does nothing. From then on it
                    // follows the live data.
                    if(userHasPinnedDish == null){
                        return;
                    }
                    if(userHasPinnedDish){
                        // The marker's value is the key of the activity entry, so it is read
                        // before the marker is deleted.
                        db.child("dish-activity-pinned").child(dishID).child(useridAuth).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                String fetchactyID = (String)dataSnapshot.child("value").getValue();
                                db.child("dish-activity-pinned").child(dishID).child(useridAuth).removeValue();
                                // A second quick tap finds the pin already removed by the first.
                                if (fetchactyID != null) {
                                    db.child("user-profiles").child(useridAuth).child("activity").child(fetchactyID).removeValue();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                   else {
                        // push().getKey() makes a new unique key on the client without writing
                        // anything. It becomes both the marker's value and the activity entry's
                        // key, which is how the unpin path finds the entry to delete.
                        String activityIDPin = db.push().getKey();
                        // Stored as text: two-digit day, short month name and four-digit year, in
                        // the device's default locale.
                        String date = new SimpleDateFormat("dd MMM yyyy").format(new Date());

                        // Writing this node fires the pinned listener in setupData, which flips
                        // the button to SAVED. The click handler itself never changes the button's
                        // look, but takes the dish as pinned at once, so a second quick tap unpins
                        // it rather than pinning it twice.
                        db.child("dish-activity-pinned").child(dishID).child(useridAuth).child("value").setValue(activityIDPin);
                        userHasPinnedDish = true;


                        DatabaseReference pinNowUser = db.child("user-profiles").child(useridAuth).child("activity").child(activityIDPin);
                        pinNowUser.child("value").setValue("true");
                        pinNowUser.child("date").setValue(date);
                        pinNowUser.child("type").setValue("dish-pin");
                        pinNowUser.child("resID").setValue(resID);
                        pinNowUser.child("catID").setValue(catID);
                        pinNowUser.child("dishID").setValue(dishID);
                        pinNowUser.child("city").setValue(selectedCity);
                    }

                    // This runs only for taps that got past the null check above, so an early tap
                    // gets no bounce.
                    Animation myAnim = AnimationUtils.loadAnimation(ViewSingleDish.this, R.anim.bounce);
                    MyBounceInterpolator interpolator = new MyBounceInterpolator(0.1, 20);
                    myAnim.setInterpolator(interpolator);
                    Animation myAnim2 = AnimationUtils.loadAnimation(ViewSingleDish.this, R.anim.bounceback);
                    MyBounceInterpolator interpolator2 = new MyBounceInterpolator(0.1, 20);
                    myAnim2.setInterpolator(interpolator2);
                    // One set plays both, the bounce back starting as the bounce ends; a second
                    // startAnimation would replace the first.
                    AnimationSet bounces = new AnimationSet(false);
                    bounces.addAnimation(myAnim);
                    bounces.addAnimation(myAnim2);
                    dishPins.startAnimation(bounces);
                }
            });

            dishphotoBtn = findViewById(R.id.dishphotobtn);
            dishphotoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The grid page takes its own extra keys, such as "resID", which differ from
                    // the "res_ID" style this page reads.
                    Intent viewdishImages = new Intent(ViewSingleDish.this, DishImagesGrid.class);
                    viewdishImages.putExtra("resID", resID);
                    viewdishImages.putExtra("catID", catID);
                    viewdishImages.putExtra("dishID", dishID);
                    viewdishImages.putExtra("dishName", dishNameString);
                    startActivity(viewdishImages);
                }
            });

            dishImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full-size viewer is always given the intent's link, even when setupData
                    // has swapped the view to the placeholder image.
                    Intent viewdishImages = new Intent(ViewSingleDish.this, DishImageViewer.class);
                    viewdishImages.putExtra("url", piclink);
                    startActivity(viewdishImages);
                }
            });
            dishphotocount = findViewById(R.id.dishphotocount);
            reviewDishImage = findViewById(R.id.reviewButtonDish);
            reviewDishImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both review controls start the same intent. editStatus is whatever
                    // userHasReviewedDish holds at the moment of the tap, so a tap before the
                    // reviews listener reports sends false.
                    Intent addReview = new Intent(ViewSingleDish.this, DishAddReview.class);
                    addReview.putExtra("dishName", dishNameString);
                    addReview.putExtra("dishLocation", resName);
                    addReview.putExtra("dishID", dishID);
                    addReview.putExtra("catID", catID);
                    addReview.putExtra("resID", resID);
                    addReview.putExtra("editStatus", userHasReviewedDish);
                    startActivity(addReview);
                }
            });
            reviewDishText = findViewById(R.id.reviewThisDish);
            reviewDishText.setTypeface(typeBook);
            reviewDishText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent addReview = new Intent(ViewSingleDish.this, DishAddReview.class);
                    addReview.putExtra("dishName", dishNameString);
                    addReview.putExtra("dishLocation", resName);
                    addReview.putExtra("dishID", dishID);
                    addReview.putExtra("catID", catID);
                    addReview.putExtra("resID", resID);
                    addReview.putExtra("editStatus", userHasReviewedDish);
                    startActivity(addReview);
                }
            });
            dishReviews = findViewById(R.id.dishReviews);
            // With reverse layout the adapter's last item, the highest key under orderByKey, is
            // drawn first at the top.
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            layoutManager.setStackFromEnd(true);
            layoutManager.setReverseLayout(true);
            layoutManager.setAutoMeasureEnabled(true);
            dishReviews.setNestedScrollingEnabled(false);
            dishReviews.setLayoutManager(layoutManager);

             // These four calls come after db and every view are assigned, because each one reads
             // them.
             countDishView();

            setDishVotessingle();

            setupData();

            loadReviews();

        } else {
            Toast.makeText(getApplicationContext(), "You're not connected to the internet", Toast.LENGTH_SHORT).show();
            finish();
        }

    }



    public void countDishView() {
        // Each user has one node per dish, always set to the same value, so repeat visits
        // overwrite it rather than add to it. The child count is the number of distinct viewers.
        db.child("dish-views").child(dishID).child(useridAuth).child("value").setValue("viewed");
    }

    public void setupData() {

        // This is a one-time read of the dish record, used only for its image flag.
        db.child(selectedCity).child("Restaurants").child(resID).child("Categories").child(catID).child("Dishes").child(dishID)
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String isReal = (String) dataSnapshot.child("isRealDishImage").getValue();
                // Only the exact value "no" switches to the placeholder; null, empty, the text
                // "null" or any other value keep piclink.
                if (isReal != null && !isReal.isEmpty() && !isReal.equals("null")) {
                    if (isReal.equals("no")) {
                        // This callback runs after setupData has returned, so this load comes
                        // after the one below and replaces it in the same ImageView.
                        Glide.with(ViewSingleDish.this).load(emptyImageURL).apply(new RequestOptions().centerCrop()).into(dishImageView);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // This stays attached and rescans every review of this dish on each change.
        reviewsListener = db.child("dish-activity-reviews").child(dishID).orderByKey().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot ds : dataSnapshot.getChildren()) {

                    // Entries without a uid child are skipped.
                    if(ds.hasChild("uid")) {
                        String uid = (String) ds.child("uid").getValue();

                        if (uid.equals(useridAuth)) {
                            reviewDishText.setText("Edit your review");
                            userHasReviewedDish = true;
                        }
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        pinsListener = db.child("dish-activity-pinned").child(dishID).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Only the presence of the user's key decides the state; its value is not read.
                // The flag set here is what the pin click branches on.
                if (dataSnapshot.hasChild(useridAuth)) {
                   dishPins.setText("SAVED");
                    userHasPinnedDish = true;
                    dishPins.setBackgroundResource(R.drawable.votedbutton);
                    dishPins.setTextColor(Color.WHITE);
                } else {
                  dishPins.setText("SAVE");
                    userHasPinnedDish = false;
                    dishPins.setBackgroundResource(R.drawable.votebutton);
                    dishPins.setTextColor(Color.BLACK);
                }
                // The first snapshot removes the loading overlay, and later snapshots leave it
                // hidden.
                dishloading.setVisibility(View.GONE);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // The intent's picture shows at once, and the image-flag read above may replace it.
        Glide.with(this).load(piclink).apply(new RequestOptions().centerCrop()).into(dishImageView);

        photosListener = db.child("dish-activity-photo").child(dishID).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // One child per photo entry: for example, four entries show "4". A missing
                    // node shows "+" instead of 0.
                    Long dishImageCountLong = dataSnapshot.getChildrenCount();
                   dishphotocount.setText(String.valueOf(dishImageCountLong.intValue()));
                } else {
                   dishphotocount.setText("+");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        dishLocation.setText("@" + resName);
        dishName.setText(dishNameString);

    }

    public void loadReviews() {

        // FirebaseUI watches the same key-ordered query as reviewsListener and maps each child to
        // an mDishReview row. It creates holders from dishReviewHolder.class and keeps listening
        // until cleanup() in onDestroy.
        firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<mDishReview, dishReviewHolder>(mDishReview.class, R.layout.dish_review_row, dishReviewHolder.class, db.child("dish-activity-reviews").child(dishID).orderByKey()) {
            @Override
            protected void populateViewHolder(dishReviewHolder viewHolder, mDishReview model, int position) {
                viewHolder.setProfile(model.getuid());
                viewHolder.setReview(model.getvalue(),model.getdate());
            }
        };
        dishReviews.setAdapter(firebaseRecyclerAdapter);

    }

    /**
     * It is public and static with a single View constructor because the adapter builds holders
     * from the class itself, without an enclosing activity instance.
     */
    public static class dishReviewHolder extends RecyclerView.ViewHolder {
        View cView;

        public dishReviewHolder(View itemView) {
            super(itemView);
            cView = itemView;
        }

        public void setProfile(String uid) {
            // Each bind makes its own one-time profile read. The name and picture appear when it
            // returns, after setReview has already filled in the text.
            FirebaseDatabase.getInstance().getReference().child("user-profiles").child(uid).child("info").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String nameString = (String) dataSnapshot.child("name").getValue();
                    String urlString = (String) dataSnapshot.child("photoURL").getValue();

                    TextView username = cView.findViewById(R.id.username);
                    username.setText(nameString);
                    username.setTypeface(typeBook);
                    ImageView userpic = cView.findViewById(R.id.profileImage);
                    Glide.with(cView.getContext()).load(urlString).apply(new RequestOptions()
                            .centerCrop())
                            .into(userpic);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        public void setReview(String review,String date) {
            // The review body goes into the row view whose id is outletaddress.
            TextView reviewText = cView.findViewById(R.id.outletaddress);
            reviewText.setText(review);
            reviewText.setTypeface(typeLight);
            TextView reviewdate = cView.findViewById(R.id.reviewdate);
            reviewdate.setText(date);
            reviewdate.setTypeface(typeLight);
        }

    }

    public void setDishVotessingle() {
        dishVotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The whole votes node is read once at tap time to choose between adding and
               // removing. The button's look changes only through votesListener below.
               db.child("dish-activity-votes").child(dishID).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.hasChild(useridAuth)) {
                            // A second read of the user's own marker fetches the activity key kept
                            // as its value, which is needed to delete the matching activity entry.
                            db.child("dish-activity-votes").child(dishID).child(useridAuth).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    String fetchactyID = (String)dataSnapshot.child("value").getValue();
                                    db.child("dish-activity-votes").child(dishID).child(useridAuth).removeValue();
                                    db.child("user-profiles").child(useridAuth).child("activity").child(fetchactyID).removeValue();
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });

                            }


                        else {
                            // This uses the same scheme as pins: one push key links the vote
                            // marker to the user's activity entry.
                            String activityIDVote = db.push().getKey();
                            String date = new SimpleDateFormat("dd MMM yyyy").format(new Date());

                          db.child("dish-activity-votes").child(dishID).child(useridAuth).child("value").setValue(activityIDVote);


                            DatabaseReference addVoteUserActy = db.child("user-profiles").child(useridAuth).child("activity").child(activityIDVote);
                            addVoteUserActy.child("value").setValue("true");
                            addVoteUserActy.child("date").setValue(date);
                            addVoteUserActy.child("type").setValue("dish-vote");
                            addVoteUserActy.child("resID").setValue(resID);
                            addVoteUserActy.child("catID").setValue(catID);
                            addVoteUserActy.child("dishID").setValue(dishID);
                            addVoteUserActy.child("city").setValue(selectedCity);
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
                MyBounceInterpolator interpolator = new MyBounceInterpolator(0.1, 20);
                myAnim.setInterpolator(interpolator);
                Animation myAnim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounceback);
                MyBounceInterpolator interpolator2 = new MyBounceInterpolator(0.1, 20);
                myAnim2.setInterpolator(interpolator2);
                // One set plays both, the bounce back starting as the bounce ends; a second
                // startAnimation would replace the first.
                AnimationSet bounces = new AnimationSet(false);
                bounces.addAnimation(myAnim);
                bounces.addAnimation(myAnim2);
                dishVotes.startAnimation(bounces);
            }
        });

        // This is attached on every start with a network and removed in onDestroy. It alone sets
        // the vote text and colors.
        votesListener = db.child("dish-activity-votes").child(dishID).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each child is one user's vote marker. For example, three voters show "▲3", and
                // none shows "▲ vote".
                Long voteCountLong = dataSnapshot.getChildrenCount();
                int voteCountInt = voteCountLong.intValue();
                if (voteCountInt > 0) {
                   dishVotes.setText("▲" + voteCountInt);
                } else {
                      dishVotes.setText("▲ vote");
                }
                // The button is highlighted when the current user's key is among the voters.
                if (dataSnapshot.hasChild(useridAuth)) {
                  dishVotes.setBackgroundResource(R.drawable.votedbutton);
                    // Set text color as white
                  dishVotes.setTextColor(Color.WHITE);
                } else {
                    dishVotes.setBackgroundResource(R.drawable.votebutton);
                    dishVotes.setTextColor(Color.BLACK);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }



    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network or the active one is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



    /**
     * The adapter and all four listeners are detached here, however the page is left. Without a
     * network onCreate set up none of them.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        // The adapter is null only when onCreate took the no-network branch, in which case no
        // listener was attached either.
        if (firebaseRecyclerAdapter != null) {
            dishReviews.invalidate();
            firebaseRecyclerAdapter.cleanup();
            dishReviews = null;
            firebaseRecyclerAdapter = null;
            // Each listener is removed from the path it was added on, with dishID still holding
            // the value from the intent.
            db.child("dish-activity-reviews").child(dishID).removeEventListener(reviewsListener);
            db.child("dish-activity-pinned").child(dishID).removeEventListener(pinsListener);
            db.child("dish-activity-photo").child(dishID).removeEventListener(photosListener);
            db.child("dish-activity-votes").child(dishID).removeEventListener(votesListener);
        }
    }


}
