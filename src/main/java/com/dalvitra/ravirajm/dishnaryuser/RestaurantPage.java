/*
 * Shows one restaurant's page: image, name, establishment type, cuisine tags, weekly hours, a list
 * of outlets with photos, review and recommendation counts, and links to the menu, the reviews and
 * past orders. onCreate checks the network, resolves the restaurant's database node from the
 * res_ID extra and a city, binds the views, then calls setupData, loadOutlets and setupOrders,
 * whose reads run in parallel and finish in any order. Single-value reads fill the fixed details
 * once. Four live listeners on the shared res-activity-rating tree keep the counts and the user's
 * own review and recommendation state current until onDestroy removes them. The static flags are
 * shared with other screens, and onResume rebuilds the page when needRefresh has been set.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import static com.dalvitra.ravirajm.dishnaryuser.RestaurantList.selectedCity;
import static com.dalvitra.ravirajm.dishnaryuser.RestaurantList.typeBook;
import static com.dalvitra.ravirajm.dishnaryuser.RestaurantList.typeDemiBold;
import static com.dalvitra.ravirajm.dishnaryuser.RestaurantList.typeMedium;
import static com.dalvitra.ravirajm.dishnaryuser.RestaurantList.useridAuth;

/**
 * Relies on statics imported from RestaurantList being set before this activity starts:
 * selectedCity for the database paths, useridAuth for the user's own nodes, and the typefaces used
 * on every label.
 */
public class RestaurantPage extends AppCompatActivity {

    /**
     * Read by the menu, the cart and the dish rows: whether the user has an open table session here, whether the
     * restaurant takes orders, and whether the page must reload when it shows again (set when a session ends).
     */
    public static Boolean hasActiveSession = false, hasOrdering = false, needRefresh = false;
    /**
     * Starts false for each page instance, and setupData only ever sets it to true, when a drink
     * category is found; it is passed to the menu screen along with hasOrdering.
     */
    Boolean hasDrinkMenu = false;

    ImageView res_image, addReviewbutton, addReccbutton;
    TextView resName, resLocation, estType, cuisines, addReviewtext, addRecctext,
            reviewCount, votesLabel, ophtitle, mon, tues,
            wed, thu, fri, sat, sun;
    /**
     * res_ID comes from the launching intent and keys every path used here; city is read from the
     * extras but only used when the intent actually carries a "city" extra.
     */
    String res_ID, city;
    /**
     * The restaurant's own node; the details, outlets, cuisines, timings and menu-type reads all
     * hang off it, while reviews, recommendations and orders live in separate top-level trees.
     */
    DatabaseReference db;
    FrameLayout viewReviews, respageLoading;
    /**
     * Set only by the review-count listener; the reviews tile opens the review list only when it
     * is true.
     */
    Boolean hasReviews;
    /**
     * Tell the tap handlers which way to go: userHasRated picks edit over add, userHasRecom picks
     * remove over add. Both are updated by the live listeners in setupData.
     */
    Boolean userHasRated = false, userHasRecom = false;
    /**
     * The live review and recommendation listeners, removed when the page is destroyed.
     */
    ValueEventListener reviewCheckListener, reviewCountListener, reccStateListener, reccCountListener;

    RecyclerView outletsrv;
    LinearLayoutManager layoutManager;

    /**
     * Builds the page only when a network is up. Otherwise it shows a toast and finishes, leaving
     * res_ID null, which onDestroy checks so it skips removing listeners that were never added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_page);

        getSupportActionBar().hide();
        respageLoading = findViewById(R.id.respageLoading);
        // The white overlay hides the half-filled page; only the review-count listener takes it
        // down.
        respageLoading.setBackgroundColor(Color.WHITE);

        if(isNetworkAvailable()){

            // res_ID must be present in the extras. This first path uses the city chosen in the
            // restaurant list; the block below may replace it.
            res_ID = getIntent().getExtras().getString("res_ID");
            db = FirebaseDatabase.getInstance().getReference().child(selectedCity).child("Restaurants").child(res_ID);
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                city = bundle.getString("city");
                // When a "city" extra is given, db points at that city instead. The outlet-photo
                // queries still use selectedCity.
                if(getIntent().hasExtra("city")) {
                    db = FirebaseDatabase.getInstance().getReference().child(city).child("Restaurants").child(res_ID);
                }
            }

            res_image = findViewById(R.id.res_image);
            resName = findViewById(R.id.nametitle);
            resLocation = findViewById(R.id.locationtitle);
            estType = findViewById(R.id.typeLabel);
            cuisines = findViewById(R.id.cuisineLabel);

            reviewCount = findViewById(R.id.reviewcount);

            // The menu screen gets the restaurant ID, the name as shown and both flags as they
            // stand at tap time. setupData fills these asynchronously, so a tap before its read
            // returns passes hasDrinkMenu as false and hasOrdering as whatever value it last held.
            Button edit_menu = findViewById(R.id.editMenu);
            edit_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent viewMenu = new Intent(RestaurantPage.this, DishesView.class);
                    viewMenu.putExtra("res_ID", res_ID);
                    viewMenu.putExtra("res_name", resName.getText());
                    viewMenu.putExtra("hasOrdering", hasOrdering);
                    viewMenu.putExtra("hasDrinkMenu", hasDrinkMenu);
                    startActivity(viewMenu);
                }
            });

            addReviewbutton = findViewById(R.id.reviewButton);
            addReviewtext = findViewById(R.id.reviewThisPlace);

            // A tap opens the review list only once the count listener has found reviews; with
            // none, the tap does nothing.
            viewReviews = findViewById(R.id.viewReviews);
            viewReviews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(hasReviews) {
                        Intent viewReviews = new Intent(RestaurantPage.this, ViewResReviews.class);
                        viewReviews.putExtra("resID", res_ID);
                        viewReviews.putExtra("locationString", resName.getText());
                        startActivity(viewReviews);
                    }
                }
            });

            addReccbutton = findViewById(R.id.recccButton);
            addRecctext = findViewById(R.id.recccThisPlace);

            votesLabel = findViewById(R.id.votestatlabel);

            // The outlet list sits inside the page's own scroll, so its nested scrolling is off
            // and the layout manager measures the list's full content height.
            outletsrv = findViewById(R.id.outletsrec);
            layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            layoutManager.setAutoMeasureEnabled(true);
            outletsrv.setNestedScrollingEnabled(false);
            outletsrv.setLayoutManager(layoutManager);

            // These day labels are filled by the resTimings read in setupData.
            mon = findViewById(R.id.mondayLabel);
            tues = findViewById(R.id.tuesLabel);
            wed = findViewById(R.id.wedLabel);
            thu = findViewById(R.id.thursLabel);
            fri = findViewById(R.id.friLabel);
            sat = findViewById(R.id.SatLabel);
            sun = findViewById(R.id.sunLabel);


            ophtitle = findViewById(R.id.ophTitle);
            ophtitle.setTypeface(typeMedium);

            //Change Visual Menu to What's Good
            // A menuType of "top" labels the menu button "What's Good Here?". Any other value, or
            // no menuType child, gives "Visual Menu".
            db.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    Button edit_menu = findViewById(R.id.editMenu);
                    edit_menu.setTypeface(typeBook);

                    if (snapshot.hasChild("menuType")){
                        String mtype = snapshot.child("menuType").getValue(String.class);
                        if(mtype.equals("top")) {
                            edit_menu.setText("What's Good Here?");
                        } else {
                            edit_menu.setText("Visual Menu");
                        }
                    } else{
                        edit_menu.setText("Visual Menu");
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });



            // The three loaders only start reads; their callbacks can arrive in any order. Views
            // read from other callbacks, such as the name and location passed to the review
            // screens, carry whatever they show at tap time.
            setupData();
            loadOutlets();
            setupOrders();

        } else  {
            // Offline path: nothing is bound or read, and the activity closes right away.
            Toast.makeText(getApplicationContext(), "You're not connected to the internet" ,Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    /**
     * Attaches the page's listeners. The single-value ones fill static details once. The review
     * and recommendation ones stay attached until onDestroy and update the labels on every change.
     */
    public void setupData(){
        // Fonts are set before any data arrives, so the labels keep them whatever order the
        // callbacks come in.
        resName.setTypeface(typeDemiBold);
        resLocation.setTypeface(typeBook);
        estType.setTypeface(typeDemiBold);
        addReviewtext.setTypeface(typeBook);
        // One read of the restaurant node fills the header. The image is loaded by Glide and
        // centre-cropped; the type gets a trailing dash, so a resEst of "Cafe" shows as "Cafe  —".
        db.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                String resImage_string = dataSnapshot.child("profileImageUrl").getValue(String.class);
                String res_name_string = dataSnapshot.child("restaurantName").getValue(String.class);
                String res_type_string = dataSnapshot.child("resEst").getValue(String.class);

                Glide
                        .with(RestaurantPage.this)
                        .load(resImage_string)
                        .apply(new RequestOptions().centerCrop())
                        .into(res_image);

                resName.setText(res_name_string);
                estType.setText(res_type_string+"  —");

                // Only the exact string "yes" turns ordering on; a missing child or any other
                // string, such as "Yes", gives false. The result goes into the static flag that
                // the menu, cart and dish rows read.
                hasOrdering = "yes".equals(dataSnapshot.child("orderingEnabled").getValue(String.class));
                // Every category is scanned; one with catType "drink" is enough to set the flag,
                // and later matches change nothing.
                for (DataSnapshot category : dataSnapshot.child("Categories").getChildren()) {
                    if ("drink".equals(category.child("catType").getValue(String.class))) {
                        hasDrinkMenu = true;
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // The location label shows the number of outlets, for example three outlet children give
        // "3 locations". With no outlets node the label is left as it was.
        db.child("outlets").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    resLocation.setText(snapshot.getChildrenCount()+" locations");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        // Check for existing review

        reviewCheckListener = FirebaseDatabase.getInstance().getReference().child("res-activity-rating")
                .child(res_ID).child("reviews")
                .addValueEventListener(new ValueEventListener() {
                    // Runs on each change to the reviews. A review whose uid matches the signed-in
                    // user turns the label into "Edit your review" and sets userHasRated; the code
                    // here has no path that sets it back to false.
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The uid comes from FirebaseAuth here, while the recommendation code keys
                        // on useridAuth.
                        String uidreviewcheck = FirebaseAuth.getInstance().getCurrentUser().getUid();

                        for (DataSnapshot n : dataSnapshot.getChildren()) {
                            String reviewuid = n.child("uid").getValue(String.class);

                            if(reviewuid != null && reviewuid.equals(uidreviewcheck)) {
                                addReviewtext.setText("Edit your review");
                                userHasRated = true;
                            }
                        }

                        // The click handlers are attached again on every change, replacing the
                        // previous ones. Icon and text both choose between the add and edit
                        // screens by userHasRated at the moment of the tap.
                        addReviewbutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!userHasRated) {
                                    Intent addReview = new Intent(RestaurantPage.this, RestaurantAddReview.class);
                                    addReview.putExtra("resName", resName.getText());
                                    addReview.putExtra("resLocation", resLocation.getText());
                                    addReview.putExtra("resID", res_ID);
                                    startActivity(addReview);
                                } else {
                                    Intent addReview = new Intent(RestaurantPage.this, EditResReview.class);
                                    addReview.putExtra("resName", resName.getText());
                                    addReview.putExtra("resLocation", resLocation.getText());
                                    addReview.putExtra("resID", res_ID);
                                    startActivity(addReview);
                                }
                            }
                        });

                        // Same routing as the icon, so tapping the label or the icon opens the
                        // same screen.
                        addReviewtext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!userHasRated) {
                                    Intent addReview = new Intent(RestaurantPage.this, RestaurantAddReview.class);
                                    addReview.putExtra("resName", resName.getText());
                                    addReview.putExtra("resLocation", resLocation.getText());
                                    addReview.putExtra("resID", res_ID);
                                    startActivity(addReview);
                                } else {
                                    Intent addReview = new Intent(RestaurantPage.this, EditResReview.class);
                                    addReview.putExtra("resName", resName.getText());
                                    addReview.putExtra("resLocation", resLocation.getText());
                                    addReview.putExtra("resID", res_ID);
                                    startActivity(addReview);
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });


        reviewCountListener = FirebaseDatabase.getInstance().getReference().child("res-activity-rating")
                .child(res_ID).child("reviews")
                .addValueEventListener(new ValueEventListener() {
                    // A second live listener on the same reviews node, for the count label. The
                    // count is compared as a string: one child gives "1 review", four give "4
                    // reviews", and only exactly one takes the singular.
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if(dataSnapshot.hasChildren()) {
                            Long count = dataSnapshot.getChildrenCount();
                            String reviewCountstring = count.toString();
                            reviewCount.setAlpha(1f);
                            if(reviewCountstring.equals("1")) {
                                reviewCountstring += " review";
                                reviewCount.setTypeface(typeBook);
                                reviewCount.setText(reviewCountstring);
                                hasReviews = true;
                            } else  {
                                reviewCountstring += " reviews";
                                reviewCount.setTypeface(typeBook);
                                reviewCount.setText(reviewCountstring);
                                hasReviews = true;
                            }
                        } else {
                            //Dim the review count label
                            reviewCount.setText("No reviews yet");
                            reviewCount.setTypeface(typeBook);
                            reviewCount.setAlpha(0.3f);
                            hasReviews = false;
                        }
                        // The overlay comes down here on the first count callback, so the page
                        // stays covered until the reviews node answers, whether or not the other
                        // reads have finished.
                        respageLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });




        //Start recomm Fetch
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        // Live listener on the recomms node, whose children are keyed by user ID. The user's own
        // key sets the button state; each change also reattaches the three tap handlers and
        // replays the bounce on the icon.
        reccStateListener = root.child("res-activity-rating").child(res_ID).child("recomms").addValueEventListener(new ValueEventListener(){

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                //Switch state of recc depending on user database
                if(dataSnapshot.hasChild(useridAuth)) {
                    addRecctext.setText("You've recommended this place");
                    addRecctext.setTypeface(typeMedium);
                    addReccbutton.setImageResource(R.drawable.resupvoted);
                    userHasRecom = true;
                } else {
                    addRecctext.setText("Recommend this place");
                    addRecctext.setTypeface(typeBook);
                    addReccbutton.setImageResource(R.drawable.resupvote);
                    userHasRecom = false;
                }

                // The icon toggles: with a recommendation it removes it, otherwise it adds one.
                // The listener above then sees the change and flips the label and image.
                addReccbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(userHasRecom){
                            //Remove recomm code
                            root.child("res-activity-rating").child(res_ID).child("recomms")
                                    .child(useridAuth).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // The stored activity ID is read first because the matching
                                    // record under the user's activity list is keyed by it; both
                                    // removals follow from this one read.
                                    String fetchactyID = dataSnapshot.child("value").getValue(String.class);

                                    root.child("res-activity-rating").child(res_ID).child("recomms")
                                            .child(useridAuth).removeValue();

                                    root.child("user-profiles").child(useridAuth)
                                            .child("activity").child(fetchactyID).removeValue();

                                    // Cleared here as well, though the live listener also sets it
                                    // false once it sees the key gone.
                                    userHasRecom = false;

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });

                        } else{
                            //Add recomm code
                            String activityIDVote = root.push().getKey();
                            // Two-digit day, short month name and four-digit year, in the device's
                            // default locale.
                            String date = new SimpleDateFormat("dd MMM yyyy").format(new Date());

                            // The recomms entry stores the activity ID as its value, which links
                            // it to the activity record for later removal.
                            root.child("res-activity-rating").child(res_ID).child("recomms")
                                    .child(useridAuth).child("value").setValue(activityIDVote);

                            // The activity record under the user profile uses the same ID. catID
                            // and dishID are empty because this activity is about the whole
                            // restaurant. Each field is a separate write, so they land one at a
                            // time rather than as one update.
                            DatabaseReference addVoteUserActy = root.child("user-profiles").child(useridAuth)
                                    .child("activity").child(activityIDVote);
                            addVoteUserActy.child("value").setValue("true");
                            addVoteUserActy.child("date").setValue(date);
                            addVoteUserActy.child("type").setValue("res-recomm");
                            addVoteUserActy.child("resID").setValue(res_ID);
                            addVoteUserActy.child("catID").setValue("");
                            addVoteUserActy.child("dishID").setValue("");
                            addVoteUserActy.child("city").setValue(selectedCity);

                        }

                    }
                });

                // The text repeats the icon's toggle steps exactly, so either view adds or removes
                // the same two records.
                addRecctext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(userHasRecom){
                            //Remove recomm code
                            root.child("res-activity-rating").child(res_ID).child("recomms")
                                    .child(useridAuth).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String fetchactyID = dataSnapshot.child("value").getValue(String.class);

                                    root.child("res-activity-rating").child(res_ID).child("recomms")
                                            .child(useridAuth).removeValue();

                                    root.child("user-profiles").child(useridAuth)
                                            .child("activity").child(fetchactyID).removeValue();

                                    userHasRecom = false;

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });

                        } else{
                            //Add recomm code
                            String activityIDVote = root.push().getKey();
                            String date = new SimpleDateFormat("dd MMM yyyy").format(new Date());

                            root.child("res-activity-rating").child(res_ID).child("recomms")
                                    .child(useridAuth).child("value").setValue(activityIDVote);

                            DatabaseReference addVoteUserActy = root.child("user-profiles").child(useridAuth)
                                    .child("activity").child(activityIDVote);
                            addVoteUserActy.child("value").setValue("true");
                            addVoteUserActy.child("date").setValue(date);
                            addVoteUserActy.child("type").setValue("res-recomm");
                            addVoteUserActy.child("resID").setValue(res_ID);
                            addVoteUserActy.child("catID").setValue("");
                            addVoteUserActy.child("dishID").setValue("");
                            addVoteUserActy.child("city").setValue(selectedCity);

                        }

                    }
                });

                // Tapping the count label toggles as well, with the same steps as the icon and
                // text.
                votesLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(userHasRecom){
                            //Remove recomm code
                            root.child("res-activity-rating").child(res_ID).child("recomms")
                                    .child(useridAuth).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String fetchactyID = dataSnapshot.child("value").getValue(String.class);

                                    root.child("res-activity-rating").child(res_ID).child("recomms")
                                            .child(useridAuth).removeValue();

                                    root.child("user-profiles").child(useridAuth)
                                            .child("activity").child(fetchactyID).removeValue();

                                    userHasRecom = false;

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });

                        } else{
                            //Add recomm code
                            String activityIDVote = root.push().getKey();
                            String date = new SimpleDateFormat("dd MMM yyyy").format(new Date());

                            root.child("res-activity-rating").child(res_ID).child("recomms")
                                    .child(useridAuth).child("value").setValue(activityIDVote);

                            DatabaseReference addVoteUserActy = root.child("user-profiles").child(useridAuth)
                                    .child("activity").child(activityIDVote);
                            addVoteUserActy.child("value").setValue("true");
                            addVoteUserActy.child("date").setValue(date);
                            addVoteUserActy.child("type").setValue("res-recomm");
                            addVoteUserActy.child("resID").setValue(res_ID);
                            addVoteUserActy.child("catID").setValue("");
                            addVoteUserActy.child("dishID").setValue("");
                            addVoteUserActy.child("city").setValue(selectedCity);

                        }

                    }
                });


                // Built and played on each change to the recomms node, including the first
                // callback when the page opens and changes made by other users, so the icon
                // bounces on load and after every toggle.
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
                addReccbutton.startAnimation(bounces);


            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Count label for recommendations, with the same string-compared singular rule as reviews:
        // one child gives "1 recommendation", none gives "No recommendations yet".
        reccCountListener = FirebaseDatabase.getInstance().getReference().child("res-activity-rating")
                .child(res_ID).child("recomms")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if(dataSnapshot.hasChildren()) {
                            Long count = dataSnapshot.getChildrenCount();
                            String recommCountstring = count.toString();
                            if(recommCountstring.equals("1")) {
                                recommCountstring += " recommendation";
                                votesLabel.setTypeface(typeBook);
                                votesLabel.setText(recommCountstring);
                            } else  {
                                recommCountstring += " recommendations";
                                votesLabel.setTypeface(typeBook);
                                votesLabel.setText(recommCountstring);
                            }
                        } else {
                            votesLabel.setText("No recommendations yet");
                            votesLabel.setTypeface(typeBook);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });




        // Get cuisine tags
        db.child("resCuisines").addListenerForSingleValueEvent(new ValueEventListener() {
            // Joins the cuisine names with commas in child-key order, for example children named
            // "Thai" and "Chinese" give "Thai, Chinese". The first name is set on its own only
            // while the label is empty; each later name is appended after a comma.
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot dsp : snapshot.getChildren()) {
                    String res_cat_item = dsp.child("name").getValue(String.class);

                    cuisines.setTypeface(typeBook);
                    if (cuisines.getText().length() == 0) {
                        cuisines.setText(res_cat_item);
                    } else {
                        cuisines.setText(cuisines.getText() + ", " + res_cat_item);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Load opening hours

        db.child("resTimings").addListenerForSingleValueEvent(new ValueEventListener() {
            // Each day entry is matched by a three-letter day name anywhere in it, and its first
            // three characters are cut off for display. For example "Mon 11am - 11pm" shows " 11am
            // - 11pm", while "Mon" alone has neither am nor pm and shows " CLOSED". An entry
            // containing two day names sets both labels.
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot dsp : snapshot.getChildren()) {
                    String res_time_item = dsp.child("day").getValue(String.class);

                    if (res_time_item.contains("Mon")) {
                        mon.setText(res_time_item.substring(3));
                        if (!res_time_item.contains("am") && (!res_time_item.contains("pm"))) {
                            mon.setText(mon.getText() + " CLOSED");
                        }
                    }
                    if (res_time_item.contains("Tue")) {
                        tues.setText(res_time_item.substring(3));
                        if (!res_time_item.contains("am") && (!res_time_item.contains("pm"))) {
                            tues.setText(tues.getText() + " CLOSED");
                        }
                    }
                    if (res_time_item.contains("Wed")) {
                        wed.setText(res_time_item.substring(3));
                        if (!res_time_item.contains("am") && (!res_time_item.contains("pm"))) {
                            wed.setText(wed.getText() + " CLOSED");
                        }
                    }
                    if (res_time_item.contains("Thu")) {
                        thu.setText(res_time_item.substring(3));
                        if (!res_time_item.contains("am") && (!res_time_item.contains("pm"))) {
                            thu.setText(thu.getText() + " CLOSED");
                        }
                    }
                    if (res_time_item.contains("Fri")) {
                        fri.setText(res_time_item.substring(3));
                        if (!res_time_item.contains("am") && (!res_time_item.contains("pm"))) {
                            fri.setText(fri.getText() + " CLOSED");
                        }
                    }
                    if (res_time_item.contains("Sat")) {
                        sat.setText(res_time_item.substring(3));
                        if (!res_time_item.contains("am") && (!res_time_item.contains("pm"))) {
                            sat.setText(sat.getText() + " CLOSED");
                        }
                    }
                    if (res_time_item.contains("Sun")) {
                        sun.setText(res_time_item.substring(3));
                        if (!res_time_item.contains("am") && (!res_time_item.contains("pm"))) {
                            sun.setText(sun.getText() + " CLOSED");
                        }
                    }


                }

                // Applied after the loop to all seven labels, including days that had no entry.
                mon.setTypeface(typeBook);
                tues.setTypeface(typeBook);
                wed.setTypeface(typeBook);
                thu.setTypeface(typeBook);
                fri.setTypeface(typeBook);
                sat.setTypeface(typeBook);
                sun.setTypeface(typeBook);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Binds the outlet list to the live outlets node through FirebaseUI, which turns each child
     * into an mOutlet and inflates outlet_row for it. The adapter keeps listening until onDestroy
     * calls cleanup.
     */
    public void loadOutlets(){

        FirebaseRecyclerAdapter<mOutlet, outletHolder> firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<mOutlet, outletHolder>(
                mOutlet.class,
                R.layout.outlet_row,
                outletHolder.class,
                db.child("outlets")){
            // Runs on every row bind, including rebinds after scrolling or data changes, so each
            // bind sets fresh click listeners and starts its own photo read.
            @Override
            protected void populateViewHolder(final outletHolder viewHolder, final mOutlet model, int position) {


                viewHolder.setOutlet(model.getaddress(), model.getlocation(), model.getphone());
                // setPhoto fills the thumbnail and the photo count; the photo read below only
                // wires the thumbnail's tap.
                viewHolder.setPhoto(model.getoutletID(), model.getoriginID());

                // Address and phone taps both open a dialog titled with the outlet's location,
                // offering Call or Get Directions.
                TextView addressview = viewHolder.cView.findViewById(R.id.outletaddress);
                addressview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder callOrDirections = new AlertDialog.Builder(RestaurantPage.this);
                        callOrDirections.setCancelable(true);
                        callOrDirections.setTitle(model.getlocation());

                        callOrDirections.setPositiveButton(
                                "Call",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // ACTION_DIAL only fills in the dialer with the number;
                                        // the user still places the call, so no call permission is
                                        // needed.
                                        Uri call = Uri.parse("tel:" + model.getphone());
                                        Intent dial = new Intent(Intent.ACTION_DIAL, call);
                                        startActivity(dial);
                                        dialog.cancel();
                                    }
                                });

                        // In this dialog Directions is the neutral button; in the phone dialog it
                        // is the negative one, so the two dialogs place it differently.
                        callOrDirections.setNeutralButton(
                                "Get Directions",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                        // A geo URI with the outlet's latitude and longitude and
                                        // the restaurant name as the query, such as
                                        // geo:12.9,77.5?q=Name; the chooser lets the user pick a
                                        // maps app.
                                        intent.setData(Uri.parse("geo:"+model.getlati()+","+model.getlongi()+"?q="+resName.getText()));
                                        Intent chooser = Intent.createChooser(intent, "Launch Maps");
                                        // v is the tapped address view, and its context starts the
                                        // chooser.
                                        v.getContext().startActivity(chooser);
                                        dialog.cancel();
                                    }
                                });

                        callOrDirections.create().show();
                    }
                });



                // The phone number opens the same choice as the address, built in the same way.
                TextView phoneview = viewHolder.cView.findViewById(R.id.outletphone);
                phoneview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder callOrDirections = new AlertDialog.Builder(RestaurantPage.this);
                        callOrDirections.setCancelable(true);
                        callOrDirections.setTitle(model.getlocation());

                        callOrDirections.setPositiveButton(
                                "Call",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Uri call = Uri.parse("tel:" + model.getphone());
                                        Intent dial = new Intent(Intent.ACTION_DIAL, call);
                                        startActivity(dial);
                                        dialog.cancel();
                                    }
                                });

                        callOrDirections.setNegativeButton(
                                "Get Directions",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("geo:"+model.getlati()+","+model.getlongi()+"?q="+resName.getText()));
                                        Intent chooser = Intent.createChooser(intent, "Launch Maps");
                                        v.getContext().startActivity(chooser);
                                        dialog.cancel();
                                    }
                                });

                        callOrDirections.create().show();

                    }
                });

                // Check for existing photos

                // Reads this outlet's photos in key order into a list of this row's own, made
                // anew on each bind.
                FirebaseDatabase.getInstance().getReference().child(selectedCity).child("Restaurants").child(model.getoriginID()).child("outlets").child(model.getoutletID()).child("photos").orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // With no photos nothing is wired here; setPhoto hides the photo card in
                        // that case.
                        if (snapshot.exists()) {
                            final ArrayList<resImageItem> pickedImages = new ArrayList<>();
                            for (DataSnapshot n : snapshot.getChildren()) {
                                String photourl = n.child("url").getValue(String.class);


                                // Each url is parsed into a Uri and wrapped in a resImageItem.
                                Uri imgAdd = Uri.parse(photourl);
                                resImageItem newItem = new resImageItem(imgAdd);
                                pickedImages.add(newItem);
                            }



                            // Click intents for outlet photo

                            ImageView outletphoto = viewHolder.cView.findViewById(R.id.outletphoto);
                            // The handler captures this bind's list, so the viewer gets the photos
                            // of the outlet the row shows now.
                            outletphoto.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Passes this outlet's photo URLs to the full-screen viewer,
                                    // which opens at the first one.
                                    ArrayList<String> picUrls = new ArrayList<>();
                                    for (int i = 0;i < pickedImages.size();i++) {
                                        picUrls.add(pickedImages.get(i).getimageUri().toString());
                                    }

                                    Intent fullScreenIntent = new Intent(getApplicationContext(), FullScreenImage.class);
                                    fullScreenIntent.putStringArrayListExtra("url", picUrls);
                                    fullScreenIntent.putExtra("pos", 0);
                                    startActivity(fullScreenIntent);
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });





            }
        };

        // Setting the adapter starts its listening; onDestroy reads it back from outletsrv to
        // clean it up.
        outletsrv.setAdapter(firebaseRecyclerAdapter);
    }

    /**
     * Row holder. FirebaseUI creates it from the class passed to the adapter, so it stays public
     * and static with a constructor taking the row View.
     */
    public static class outletHolder extends RecyclerView.ViewHolder {

        /**
         * The row's root view; every view lookup in the row starts from it.
         */
        View cView;

        public outletHolder(View itemView) {
            super(itemView);
            cView = itemView;
        }

        /**
         * Sets text and fonts on each bind; the click listeners are attached separately in
         * populateViewHolder.
         */
        public void setOutlet(String address, String location, String phone) {
            TextView addressview =  cView.findViewById(R.id.outletaddress);
            addressview.setText(address);
            addressview.setTypeface(typeBook);



            TextView locationview = cView.findViewById(R.id.outletname);
            locationview.setText(location);
            locationview.setTypeface(typeDemiBold);

            TextView phoneview =  cView.findViewById(R.id.outletphone);
            phoneview.setText(phone);
            phoneview.setTypeface(typeBook);
        }

        /**
         * Reads the outlet's photos once per bind, in key order. The loop loads each url into the
         * same ImageView, and Picasso replaces the pending request on a target, so the thumbnail
         * ends on the last photo.
         */
        public void setPhoto(String outletID, String originID) {
            FirebaseDatabase.getInstance().getReference().child(selectedCity).child("Restaurants").child(originID).child("outlets").child(outletID).child("photos").orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        for (DataSnapshot n : snapshot.getChildren()) {
                            String photourl = n.child("url").getValue(String.class);

                            CardView outletphotoCard = cView.findViewById(R.id.outletphotocard);
                            outletphotoCard.setVisibility(View.VISIBLE);

                            ImageView outletphoto = cView.findViewById(R.id.outletphoto);
                            Picasso.with(cView.getContext()).load(photourl).fit().centerCrop().into(outletphoto);

                            // The count appears only with two or more photos, for example three
                            // children give "3 photos"; a single photo hides it.
                            if (snapshot.getChildrenCount() > 1) {
                                TextView photocount = cView.findViewById(R.id.photocount);
                                photocount.setVisibility(View.VISIBLE);
                                photocount.setText(snapshot.getChildrenCount() + " photos");
                            } else {
                                TextView photocount = cView.findViewById(R.id.photocount);
                                photocount.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // No photos hides both the card and the count, which also clears what a
                        // reused row showed for an earlier outlet.
                        CardView outletphotoCard = cView.findViewById(R.id.outletphotocard);
                        outletphotoCard.setVisibility(View.GONE);

                        TextView photocount = cView.findViewById(R.id.photocount);
                        photocount.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }

    }



    /**
     * True only when an active network exists and reports itself connected; this checks the link,
     * not whether the database can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Reads the user's ordering record here: an activeSession child means a table session is open, and past
     * sessions show the link to the previous orders.
     */
    public void setupOrders() {
        // One read of user-orders for this user and restaurant. Without a sessions child the
        // previous-orders link is left as the layout has it.
        FirebaseDatabase.getInstance().getReference().child("user-orders").child(useridAuth).child(res_ID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Written from this restaurant's record on every page open, so the static flag
                // reflects this restaurant once the read returns.
                hasActiveSession = snapshot.hasChild("activeSession");
                if (snapshot.hasChild("sessions")) {
                    TextView previousOrders = findViewById(R.id.previousOrders);
                    previousOrders.setVisibility(View.VISIBLE);
                    previousOrders.setTypeface(typeBook);
                    previousOrders.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent oldSessions = new Intent(RestaurantPage.this, orderOldSessionsView.class);
                            oldSessions.putExtra("res_ID", res_ID);
                            startActivity(oldSessions);
                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    /**
     * Stops the live listeners and the outlet list of a page that was set up (not one closed for want of a network).
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // res_ID stays null only when onCreate took the offline path, since it is assigned inside
        // the network branch; then no listener or adapter exists.
        if (res_ID != null) {
            // Listeners are removed through references built the same way as when they were added;
            // Firebase matches them by path and listener object.
            DatabaseReference rating = FirebaseDatabase.getInstance().getReference().child("res-activity-rating").child(res_ID);
            rating.child("reviews").removeEventListener(reviewCheckListener);
            rating.child("reviews").removeEventListener(reviewCountListener);
            rating.child("recomms").removeEventListener(reccStateListener);
            rating.child("recomms").removeEventListener(reccCountListener);
            ((FirebaseRecyclerAdapter<?, ?>) outletsrv.getAdapter()).cleanup();
        }
    }

    /**
     * A session that ended while this page was hidden changes its ordering state, so the page is built again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before recreate, so the rebuilt page does not rebuild itself again
        // on its own resume.
        if (needRefresh) {
            needRefresh = false;
            recreate();
        }
    }
}
