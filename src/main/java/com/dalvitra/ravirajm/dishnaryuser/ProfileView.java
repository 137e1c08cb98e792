/*
 * Builds the signed-in user's profile screen from the Realtime Database: the name and picture from
 * the user's "info" node, three counters from one read of the "activity" node, and a live list of
 * those same activity entries. onCreate finds the views and wires the sign-out button, then starts
 * setStats and setupActivity. Every read runs asynchronously and writes into the views as its
 * reply arrives. Each list row is an actyViewHolder whose renderer for the entry's type reads the
 * dish and/or restaurant under the entry's city and fills the row. A per-row bind counter makes
 * late replies for a recycled row do nothing. RestaurantList.useridAuth supplies the user key for
 * every path under "user-profiles".
 */
package com.dalvitra.ravirajm.dishnaryuser;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

/**
 * Screen for the current user; its fields hold the views found in onCreate and the counters that
 * setStats fills.
 */
public class ProfileView extends AppCompatActivity {

    /**
     * Root of the default database, set in onCreate; the activity read in setStats and the adapter
     * query in setupActivity both build their paths from it.
     */
    DatabaseReference db;
    /**
     * Used to sign out and, for accounts whose info type is "email", to get the account photo.
     */
    private FirebaseAuth mAuth;
    /**
     * Running totals filled by setStats, starting at zero. savesCount also gates opening the
     * saved-dishes screen.
     */
    int savesCount=0,votesCount=0,reviewsCount=0;

    RecyclerView rv;

    ImageView profileImage;
    /**
     * noacti is the empty-list message: hidden in onCreate, shown by the count check in
     * setupActivity, and hidden again each time a row binds.
     */
    TextView name,noacti,savesStat,votesStat,reviewStat;
    LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_view);
        // getSupportActionBar() is dereferenced directly, so the activity's theme has to provide
        // an action bar for this call to succeed.
        getSupportActionBar().hide();
        // getCurrentUser() is dereferenced directly, so a Firebase user must already be signed in.
        // reload() only starts a refresh and is not waited on, so the reads below may use the
        // account state cached before it.
        FirebaseAuth.getInstance().getCurrentUser().reload();

        mAuth=FirebaseAuth.getInstance();
        db= FirebaseDatabase.getInstance().getReference();

        Button signOut= findViewById(R.id.signOut);
        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signing out needs a second tap on "Log Out" in this dialog; one tap on the
                // button only shows the dialog.
                final AlertDialog.Builder confirmLogOut = new AlertDialog.Builder(ProfileView.this);
                confirmLogOut.setMessage("Are you sure you want to log out?");
                // Back or a tap outside the dialog dismisses it, as Cancel does, and the user
                // stays signed in.
                confirmLogOut.setCancelable(true);
                confirmLogOut.setPositiveButton(
                        "Log Out",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Ends both the Firebase session and the Facebook SDK login, so
                                // neither survives a sign-out, then closes this screen.
                                mAuth.signOut();
                                LoginManager.getInstance().logOut();
                                finish();
                            }
                        });
                confirmLogOut.setNegativeButton(
                        "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                confirmLogOut.create().show();
            }
        });

        name= findViewById(R.id.profileName);
        name.setTypeface(RestaurantList.typeMedium);
        profileImage= findViewById(R.id.profileImage);
        noacti= findViewById(R.id.noacti);
        noacti.setVisibility(View.GONE);

        savesStat= findViewById(R.id.stat_saved);
        savesStat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the saves counter are ignored until setStats has counted at least one
                // "dish-pin" entry. That read is asynchronous, so a tap made before its reply
                // arrives is ignored even when saves exist.
                if(savesCount>0){
                    Intent viewFavs=new Intent(ProfileView.this,ViewFavDishes.class);
                    startActivity(viewFavs);
                }
            }
        });
        votesStat= findViewById(R.id.stat_voted);
        reviewStat= findViewById(R.id.stat_reviewed);

        rv= findViewById(R.id.activityrv);
        // Entries come from an orderByKey query, so the adapter holds them in ascending key order.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setStackFromEnd(true);
        // With reverse layout and stack-from-end together, the adapter's last item is drawn first
        // at the top. The entry with the greatest key therefore heads the list, and the smallest
        // key sits at the bottom.
        layoutManager.setReverseLayout(true);
        rv.setLayoutManager(layoutManager);

        // Both calls only start database reads and return at once. The counters, name, picture and
        // rows fill in later as replies arrive.
        setStats();
        setupActivity();
    }
    /**
     * Starts two independent single reads under user-profiles/<useridAuth>: "info" for the name
     * and picture, and "activity" for the counters. The counters are only ever added to and are
     * never reset here, so each call adds the full activity list onto the totals already held.
     * onCreate calls it once.
     */
    public void setStats(){
        // This read fetches its own root reference rather than using db; both point at the same
        // default database.
        FirebaseDatabase.getInstance().getReference().child("user-profiles").child(RestaurantList.useridAuth).child("info").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing "name" child gives null here, and a TextView shows null text as empty.
                final String nameString=(String)dataSnapshot.child("name").getValue();
                name.setText(nameString);

                // A "type" of exactly "email" takes the picture from the Firebase account. Any
                // other value, or no type at all, loads the Facebook profile picture at 200 by 200
                // px when a Facebook Profile is loaded; without one the picture stays as it is.
                if( dataSnapshot.hasChild("type")){
                    if( ((String)dataSnapshot.child("type").getValue()).equals("email")){
                        final FirebaseUser user = mAuth.getCurrentUser();
                        Glide.with(getApplicationContext())
                                .load(user.getPhotoUrl())
                                .apply(new RequestOptions().centerCrop())
                                .into(profileImage);
                    } else if (Profile.getCurrentProfile() != null) {
                        Glide.with(getApplicationContext())
                                .load(Profile.getCurrentProfile().getProfilePictureUri(200, 200))
                                .apply(new RequestOptions().centerCrop())
                                .into(profileImage);
                    }
                } else if (Profile.getCurrentProfile() != null) {
                    Glide.with(getApplicationContext())
                            .load(Profile.getCurrentProfile().getProfilePictureUri(200, 200))
                            .apply(new RequestOptions().centerCrop())
                            .into(profileImage);
                }
            }
            // A failed info read leaves the name and picture as the layout set them, with no
            // message to the user.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // Reads the activity list once. Later changes are not counted, although the adapter's list
        // does follow them.
        db.child("user-profiles").child(RestaurantList.useridAuth).child("activity").orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each entry counts toward at most one counter, because its type is compared
                // against three distinct strings. Types such as "dish-photo", "res-review" and
                // "res-recomm" appear in the list but are counted nowhere. Example: types
                // dish-pin, dish-vote, dish-pin and res-review give saves 2, votes 1 and reviews
                // 0. Every entry must have a "type" child, since getValue() is dereferenced.
                for (final DataSnapshot ds : dataSnapshot.getChildren()) {
                    if(ds.child("type").getValue().toString().equals("dish-pin")){
                        savesCount++;
                        // Text and typeface change only when a match is found. A counter with no
                        // matching entry keeps the text and typeface from the layout instead of
                        // showing 0.
                        savesStat.setText(String.valueOf(savesCount));
                        savesStat.setTypeface(RestaurantList.typeRoman);
                    }
                    if(ds.child("type").getValue().toString().equals("dish-vote")){
                        votesCount++;
                        votesStat.setText(String.valueOf(votesCount));
                        votesStat.setTypeface(RestaurantList.typeRoman);
                    }
                    if(ds.child("type").getValue().toString().equals("dish-review")){
                        reviewsCount++;
                        reviewStat.setText(String.valueOf(reviewsCount));
                        reviewStat.setTypeface(RestaurantList.typeRoman);
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Only the activity read reports a failure; the counters stay at their layout
                // text.
                Toast.makeText(getApplicationContext(), "Your activity could not be loaded", Toast.LENGTH_SHORT).show();
            }
            });
    }

    /**
     * Attaches a FirebaseUI adapter that follows the activity query live, creating rows from
     * user_activity_row and mapping each entry to an mFavDish model. The adapter keeps listening
     * until onDestroy calls cleanup.
     */
    public void setupActivity(){
        // The adapter builds each actyViewHolder from the holder class given here, through its
        // constructor that takes a View.
        FirebaseRecyclerAdapter<mFavDish,actyViewHolder> firebaseRecyclerAdapterDish = new FirebaseRecyclerAdapter<mFavDish, actyViewHolder>(
                mFavDish.class,
                R.layout.user_activity_row,
                actyViewHolder.class,
                db.child("user-profiles").child(RestaurantList.useridAuth).child("activity").orderByKey()

        ) {
            @Override
            protected void populateViewHolder(actyViewHolder viewHolder, mFavDish model, int position) {

                // Hides the empty message whenever any row binds. This undoes the early count
                // check, which usually runs before any entry has arrived.
                noacti.setVisibility(View.GONE);
                // Entries that point at a restaurant still pass dish and category IDs here; the
                // restaurant renderers accept them but read only the restaurant and city.
                final String resID=model.getresID();
                final String catID=model.getcatID();
                final String dishID=model.getdishID();
                String city=model.getcity();

                // Exactly one renderer runs for each of the six known type strings, since they are
                // all distinct. An entry of any other type calls no renderer.
                if(model.gettype().equals("dish-pin")){
                    viewHolder.setFavDish(dishID,catID,resID,getApplicationContext(),model.getdate(),city);
                }
                if(model.gettype().equals("dish-photo")) {
                    viewHolder.setAddedDishPhoto(dishID, catID, resID, getApplicationContext(), model.getdate(), model.getvalue(),city);
                }
                if(model.gettype().equals("res-review")) {
                    viewHolder.setRevRes(dishID, catID, resID, getApplicationContext(), model.getdate(), model.getvalue(),city);
                }
                // A "dish-vote" entry is rendered with the label "Recommended ", while setStats
                // counts it under votes.
                if(model.gettype().equals("dish-vote")) {
                    viewHolder.setVotedDish(dishID, catID, resID, getApplicationContext(), model.getdate(),city);
                }
                if(model.gettype().equals("dish-review")) {
                    viewHolder.setRevDish(dishID, catID, resID, getApplicationContext(), model.getdate(), model.getvalue(),city);
                }
                if( model.gettype().equals("res-recomm") ){
                    viewHolder.setRecommRes(dishID, catID, resID, getApplicationContext(), model.getdate(), model.getvalue(),city);
                }
            }
        };
        rv.setAdapter(firebaseRecyclerAdapterDish);
        // Firebase delivers the first entries later on the main thread, so right after setAdapter
        // the count is normally zero and the message is shown. populateViewHolder hides it again
        // once the first row binds.
        if(rv.getAdapter().getItemCount()<=0){
            noacti.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The feed follows the query until the screen is gone.
        ((FirebaseRecyclerAdapter) rv.getAdapter()).cleanup();
    }


    /**
     * Holds one activity row. It must stay public and static with a constructor taking a View,
     * because the adapter creates it from its class. Each set* renderer starts database reads and
     * updates the row only when a reply still belongs to its latest bind.
     */
    public static class actyViewHolder extends RecyclerView.ViewHolder {
        View dView;
        /** Counts the binds, so that a reply to an earlier bind leaves the reused row alone. */
        int binds;

        /**
         * Keeps the inflated row, so the renderers can look up its child views by id on every
         * bind.
         */
        public actyViewHolder(View itemView) {
            super(itemView);
            dView = itemView;
        }
        /**
         * Shows every line again, as a reused row may hold an earlier entry's hidden ones; each
         * renderer then hides what its entry has not.
         */
        public void RowAvailable(){
            dView.findViewById(R.id.activity_type).setVisibility(View.VISIBLE);
            dView.findViewById(R.id.activity_text).setVisibility(View.VISIBLE);
            dView.findViewById(R.id.activity_date).setVisibility(View.VISIBLE);
            dView.findViewById(R.id.activity_photo_card).setVisibility(View.VISIBLE);
            dView.findViewById(R.id.activity_review).setVisibility(View.VISIBLE);
            dView.findViewById(R.id.activity_location).setVisibility(View.VISIBLE);
        }
        /**
         * Turns the row into a notice that the dish is gone. The type line carries the message.
         * Text, date and photo become INVISIBLE, so they still take their space, and review and
         * location become GONE, so they take none.
         */
        public void DishNotAvailable(){
            TextView actyType = dView.findViewById(R.id.activity_type);
            TextView actyText = dView.findViewById(R.id.activity_text);
            final TextView actyDate = dView.findViewById(R.id.activity_date);
            CardView actyPicCard = dView.findViewById(R.id.activity_photo_card);
            TextView actyRev = dView.findViewById(R.id.activity_review);
            TextView actyLocation = dView.findViewById(R.id.activity_location);

            actyType.setTypeface(RestaurantList.typeBook);
            actyText.setTypeface(RestaurantList.typeBook);
            actyDate.setTypeface(RestaurantList.typeLight);
            actyRev.setTypeface(RestaurantList.typeRoman);
            actyLocation.setTypeface(RestaurantList.typeDemiBold);

            actyText.setVisibility(View.INVISIBLE);
            actyType.setText("Dish is no longer available");
            actyDate.setVisibility(View.INVISIBLE);
            actyPicCard.setVisibility(View.INVISIBLE);
            actyRev.setVisibility(View.GONE);
            actyLocation.setVisibility(View.GONE);
            // A reused row must not open the entry it showed before.
            dView.setOnClickListener(null);
        }
        /**
         * Turns the row into a notice that the restaurant is gone. Only the text line stays; every
         * other line becomes GONE. It runs both when a restaurant-only entry's restaurant is
         * missing and when a dish exists but its restaurant does not.
         */
        public void ResNotAvailable(){
            TextView actyType = dView.findViewById(R.id.activity_type);
            TextView actyText = dView.findViewById(R.id.activity_text);
            final TextView actyDate = dView.findViewById(R.id.activity_date);
            CardView actyPicCard = dView.findViewById(R.id.activity_photo_card);
            TextView actyRev = dView.findViewById(R.id.activity_review);
            TextView actyLocation = dView.findViewById(R.id.activity_location);

            actyText.setTypeface(RestaurantList.typeBook);

            actyType.setVisibility(View.GONE);
            actyText.setText("The restaurant listing is not available anymore");
            actyDate.setVisibility(View.GONE);
            actyPicCard.setVisibility(View.GONE);
            actyRev.setVisibility(View.GONE);
            actyLocation.setVisibility(View.GONE);
            // A reused row must not open the entry it showed before.
            dView.setOnClickListener(null);
        }

        /**
         * Renders a saved dish with two chained reads: first the dish node under
         * city/Restaurants/resID/Categories/catID/Dishes/dishID, then the restaurant node for its
         * name. The row becomes clickable only after the second reply, because the ViewSingleDish
         * intent carries the restaurant name.
         */
        public void setFavDish(final String dishID, final String catID, final String resID,final Context ctx, final String date,String city){
            final TextView actyType = dView.findViewById(R.id.activity_type);
            final TextView actyText = dView.findViewById(R.id.activity_text);
            final TextView actyDate = dView.findViewById(R.id.activity_date);
            final ImageView actyPic = dView.findViewById(R.id.activity_photo);
            final TextView actyRev = dView.findViewById(R.id.activity_review);
            final TextView actyLocation = dView.findViewById(R.id.activity_location);

            actyType.setTypeface(RestaurantList.typeBook);
            actyText.setTypeface(RestaurantList.typeDemiBold);
            actyDate.setTypeface(RestaurantList.typeLight);
            actyRev.setTypeface(RestaurantList.typeRoman);
            actyLocation.setTypeface(RestaurantList.typeBook);

            // Example: the row binds entry A and takes bind 1, then is recycled for entry B and
            // takes bind 2. When A's reply arrives, 1 != 2, so the reply is dropped and B's
            // content stays.
            final int bind = ++binds;
            FirebaseDatabase.getInstance().getReference().child(city).child("Restaurants").child(resID).child("Categories").child(catID).child("Dishes").child(dishID).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (bind != binds) return;
                    // A node with no children is treated as missing, whether it was deleted or
                    // never existed.
                    if( dataSnapshot.hasChildren()) {
                        // Visibility is restored before this renderer hides its own lines, so
                        // lines hidden on the row's earlier entry come back.
                        RowAvailable();
                        final String dish_name = (String) dataSnapshot.child("dishName").getValue();
                        final String dish_pic = (String) dataSnapshot.child("dishPicLink").getValue();
                        actyType.setText("Saved ");
                        actyText.setText(dish_name);
                        actyDate.setText(date);
                        actyRev.setVisibility(View.GONE);

                        // Only the exact value "no" swaps in RestaurantList.emptyImageURL. A
                        // missing, empty or "null" value, and any other text, all load
                        // dishPicLink. Example: "yes" loads dishPicLink, and "no" loads the empty
                        // image.
                        String isReal=(String) dataSnapshot.child("isRealDishImage").getValue();
                        if( isReal!=null && !isReal.isEmpty() && !isReal.equals("null")) {
                            if (isReal.equals("no")) {
                                ImageView dishImage = dView.findViewById(R.id.dishImage);
                                Picasso.with(ctx).load(RestaurantList.emptyImageURL).fit().centerCrop().into(actyPic);
                            } else {
                                ImageView dishImage = dView.findViewById(R.id.dishImage);
                                Picasso.with(ctx).load(dish_pic).fit().centerCrop().into(actyPic);
                            }
                        } else {
                            ImageView dishImage = dView.findViewById(R.id.dishImage);
                            Picasso.with(ctx).load(dish_pic).fit().centerCrop().into(actyPic);
                        }

                        // Reads the whole restaurant node only to get restaurantName for the
                        // location line and the intent.
                        FirebaseDatabase.getInstance().getReference().child(city).child("Restaurants").child(resID).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshotresname) {
                                // Checked again because the row may have been rebound between the
                                // dish reply and this one.
                                if (bind != binds) return;
                                if (dataSnapshotresname.hasChildren()) {
                                    final String res_name = (String) dataSnapshotresname.child("restaurantName").getValue();
                                    actyLocation.setText("@" + res_name);
                                    // The intent passes IDs, names and the picture link in extras
                                    // whose keys must match what ViewSingleDish reads.
                                    dView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent editDish = new Intent(v.getContext(), ViewSingleDish.class);
                                            editDish.putExtra("res_ID", resID);
                                            editDish.putExtra("cat_ID", catID);
                                            editDish.putExtra("dish_ID", dishID);
                                            editDish.putExtra("res_Name", res_name);
                                            editDish.putExtra("dish_Name", dish_name);
                                            editDish.putExtra("dish_piclink", dish_pic);
                                            v.getContext().startActivity(editDish);
                                        }
                                    });
                                } else {
                                    // The dish was already drawn, but a missing restaurant
                                    // replaces the whole row with the restaurant notice.
                                    ResNotAvailable();
                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }else{
                        // The restaurant is not read when the dish is missing.
                        DishNotAvailable();
                    }
                }
                // A failed read leaves the row as it was before this bind, with no notice shown.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        /**
         * Renders a photo the user added. It follows the same two reads as setFavDish, but the
         * picture is the URL stored with the activity entry, not the dish's own picture.
         */
        public void setAddedDishPhoto(final String dishID, final String catID, final String resID,final Context ctx, final String date, final String url, String city){
            final TextView actyType = dView.findViewById(R.id.activity_type);
            final TextView actyText = dView.findViewById(R.id.activity_text);
            final TextView actyDate = dView.findViewById(R.id.activity_date);
            final ImageView actyPic = dView.findViewById(R.id.activity_photo);
            final TextView actyRev = dView.findViewById(R.id.activity_review);
            final TextView actyLocation = dView.findViewById(R.id.activity_location);

            actyType.setTypeface(RestaurantList.typeBook);
            actyText.setTypeface(RestaurantList.typeDemiBold);
            actyDate.setTypeface(RestaurantList.typeLight);
            actyRev.setTypeface(RestaurantList.typeRoman);
            actyLocation.setTypeface(RestaurantList.typeBook);

            final int bind = ++binds;
            FirebaseDatabase.getInstance().getReference().child(city).child("Restaurants").child(resID).child("Categories").child(catID).child("Dishes").child(dishID).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (bind != binds) return;
                    if( dataSnapshot.hasChildren()) {
                        RowAvailable();
                        final String dish_name = (String) dataSnapshot.child("dishName").getValue();

                        actyType.setText("Added a photo of ");
                        actyText.setText(dish_name);
                        actyDate.setText(date);
                        // Uses the entry's URL whatever the dish node says, so isRealDishImage is
                        // not consulted.
                        Picasso.with(ctx).load(url).fit().centerCrop().into(actyPic);
                        actyRev.setVisibility(View.GONE);

                        FirebaseDatabase.getInstance().getReference().child(city).child("Restaurants").child(resID).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshotresname) {
                                if (bind != binds) return;
                                if (dataSnapshotresname.hasChildren()) {
                                    final String res_name = (String) dataSnapshotresname.child("restaurantName").getValue();
                                    actyLocation.setText("@" + res_name);
                                    dView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent editDish = new Intent(v.getContext(), ViewSingleDish.class);
                                            editDish.putExtra("res_ID", resID);
                                            editDish.putExtra("cat_ID", catID);
                                            editDish.putExtra("dish_ID", dishID);
                                            editDish.putExtra("res_Name", res_name);
                                            editDish.putExtra("dish_Name", dish_name);
                                            // Opens the dish with the user's added photo as its
                                            // picture link, not dishPicLink.
                                            editDish.putExtra("dish_piclink", url);
                                            v.getContext().startActivity(editDish);
                                        }
                                    });
                                } else {
                                    ResNotAvailable();
                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }else{
                        DishNotAvailable();
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        /**
         * Renders a voted dish through the same dish-then-restaurant reads and the same image rule
         * as setFavDish; only the label differs.
         */
        public void setVotedDish(final String dishID, final String catID, final String resID,final Context ctx, final String date, String city){
            final TextView actyType = dView.findViewById(R.id.activity_type);
            final TextView actyText = dView.findViewById(R.id.activity_text);
            final TextView actyDate = dView.findViewById(R.id.activity_date);
            final ImageView actyPic = dView.findViewById(R.id.activity_photo);
            final TextView actyRev = dView.findViewById(R.id.activity_review);
            final TextView actyLocation = dView.findViewById(R.id.activity_location);

            actyType.setTypeface(RestaurantList.typeBook);
            actyText.setTypeface(RestaurantList.typeDemiBold);
            actyDate.setTypeface(RestaurantList.typeLight);
            actyRev.setTypeface(RestaurantList.typeRoman);
            actyLocation.setTypeface(RestaurantList.typeBook);

            final int bind = ++binds;
            FirebaseDatabase.getInstance().getReference().child(city).child("Restaurants").child(resID).child("Categories").child(catID).child("Dishes").child(dishID).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (bind != binds) return;
                    if( dataSnapshot.hasChildren()) {
                        RowAvailable();

                        final String dish_name = (String) dataSnapshot.child("dishName").getValue();
                        final String dish_pic = (String) dataSnapshot.child("dishPicLink").getValue();
                        // Votes are labelled as recommendations on screen.
                        actyType.setText("Recommended ");
                        actyText.setText(dish_name);
                        actyDate.setText(date);
                        actyRev.setVisibility(View.GONE);

                        String isReal=(String) dataSnapshot.child("isRealDishImage").getValue();
                        if( isReal!=null && !isReal.isEmpty() && !isReal.equals("null")) {
                            if (isReal.equals("no")) {
                                ImageView dishImage = dView.findViewById(R.id.dishImage);
                                Picasso.with(ctx).load(RestaurantList.emptyImageURL).fit().centerCrop().into(actyPic);
                            } else {
                                ImageView dishImage = dView.findViewById(R.id.dishImage);
                                Picasso.with(ctx).load(dish_pic).fit().centerCrop().into(actyPic);
                            }
                        } else {
                            ImageView dishImage = dView.findViewById(R.id.dishImage);
                            Picasso.with(ctx).load(dish_pic).fit().centerCrop().into(actyPic);
                        }

                        FirebaseDatabase.getInstance().getReference().child(city).child("Restaurants").child(resID).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshotresname) {
                                if (bind != binds) return;
                                if (dataSnapshotresname.hasChildren()) {
                                    final String res_name = (String) dataSnapshotresname.child("restaurantName").getValue();
                                    actyLocation.setText("@" + res_name);
                                    dView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent editDish = new Intent(v.getContext(), ViewSingleDish.class);
                                            editDish.putExtra("res_ID", resID);
                                            editDish.putExtra("cat_ID", catID);
                                            editDish.putExtra("dish_ID", dishID);
                                            editDish.putExtra("res_Name", res_name);
                                            editDish.putExtra("dish_Name", dish_name);
                                            editDish.putExtra("dish_piclink", dish_pic);
                                            v.getContext().startActivity(editDish);
                                        }
                                    });
                                } else {
                                    ResNotAvailable();
                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }else{
                        DishNotAvailable();
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        /**
         * Renders a dish review. It follows the same two reads and image rule as setFavDish, and
         * also fills the review line with the entry's value.
         */
        public void setRevDish(final String dishID, final String catID, final String resID,final Context ctx, final String date, final String value, String city){
            final TextView actyType = dView.findViewById(R.id.activity_type);
            final TextView actyText = dView.findViewById(R.id.activity_text);
            final TextView actyDate = dView.findViewById(R.id.activity_date);
            final ImageView actyPic = dView.findViewById(R.id.activity_photo);
            final TextView actyRev = dView.findViewById(R.id.activity_review);
            final TextView actyLocation = dView.findViewById(R.id.activity_location);

            actyType.setTypeface(RestaurantList.typeBook);
            actyText.setTypeface(RestaurantList.typeDemiBold);
            actyDate.setTypeface(RestaurantList.typeLight);
            actyRev.setTypeface(RestaurantList.typeRoman);
            actyLocation.setTypeface(RestaurantList.typeBook);

            final int bind = ++binds;
            FirebaseDatabase.getInstance().getReference().child(city).child("Restaurants").child(resID).child("Categories").child(catID).child("Dishes").child(dishID).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (bind != binds) return;
                    if( dataSnapshot.hasChildren()) {
                        RowAvailable();

                        final String dish_name = (String) dataSnapshot.child("dishName").getValue();
                        final String dish_pic = (String) dataSnapshot.child("dishPicLink").getValue();
                        actyType.setText("Reviewed ");
                        actyText.setText(dish_name);
                        actyDate.setText(date);
                        // The review is wrapped in single quotes: value Great shows as 'Great'. A
                        // null value shows as 'null'.
                        actyRev.setText("'" + value + "'");

                        String isReal=(String) dataSnapshot.child("isRealDishImage").getValue();
                        if( isReal!=null && !isReal.isEmpty() && !isReal.equals("null")) {
                            if (isReal.equals("no")) {
                                ImageView dishImage = dView.findViewById(R.id.dishImage);
                                Picasso.with(ctx).load(RestaurantList.emptyImageURL).fit().centerCrop().into(actyPic);
                            } else {
                                ImageView dishImage = dView.findViewById(R.id.dishImage);
                                Picasso.with(ctx).load(dish_pic).fit().centerCrop().into(actyPic);
                            }
                        } else {
                            ImageView dishImage = dView.findViewById(R.id.dishImage);
                            Picasso.with(ctx).load(dish_pic).fit().centerCrop().into(actyPic);
                        }

                        FirebaseDatabase.getInstance().getReference().child(city).child("Restaurants").child(resID).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshotresname) {
                                if (bind != binds) return;
                                if (dataSnapshotresname.hasChildren()) {
                                    final String res_name = (String) dataSnapshotresname.child("restaurantName").getValue();
                                    actyLocation.setText("@" + res_name);
                                    dView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent editDish = new Intent(v.getContext(), ViewSingleDish.class);
                                            editDish.putExtra("res_ID", resID);
                                            editDish.putExtra("cat_ID", catID);
                                            editDish.putExtra("dish_ID", dishID);
                                            editDish.putExtra("res_Name", res_name);
                                            editDish.putExtra("dish_Name", dish_name);
                                            editDish.putExtra("dish_piclink", dish_pic);
                                            v.getContext().startActivity(editDish);
                                        }
                                    });
                                } else {
                                    ResNotAvailable();
                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }else{
                        DishNotAvailable();
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        /**
         * Renders a restaurant review with a single read of the restaurant node. The dish and
         * category IDs are not used.
         */
        public void setRevRes(final String dishID, final String catID, final String resID,final Context ctx, final String date, String value, String city){
            final TextView actyType = dView.findViewById(R.id.activity_type);
            final TextView actyText = dView.findViewById(R.id.activity_text);
            final TextView actyDate = dView.findViewById(R.id.activity_date);
            final ImageView actyPic = dView.findViewById(R.id.activity_photo);
            final TextView actyRev = dView.findViewById(R.id.activity_review);
            final TextView actyLocation = dView.findViewById(R.id.activity_location);

            actyType.setTypeface(RestaurantList.typeBook);
            actyText.setTypeface(RestaurantList.typeDemiBold);
            actyDate.setTypeface(RestaurantList.typeLight);
            actyRev.setTypeface(RestaurantList.typeRoman);
            actyLocation.setTypeface(RestaurantList.typeBook);

            final int bind = ++binds;
            // Only the restaurant is read, so a missing restaurant gives ResNotAvailable and never
            // DishNotAvailable.
            FirebaseDatabase.getInstance().getReference().child(city).child("Restaurants").child(resID).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (bind != binds) return;
                    if( dataSnapshot.hasChildren()) {
                        RowAvailable();

                        final String res_name = (String) dataSnapshot.child("restaurantName").getValue();
                        // The row picture is the restaurant's profileImageUrl, loaded without the
                        // isRealDishImage rule used for dishes.
                        final String res_pic = (String) dataSnapshot.child("profileImageUrl").getValue();
                        actyType.setText("Reviewed ");
                        actyText.setText(res_name);
                        actyDate.setText(date);
                        actyRev.setText("'" + value + "'");
                        Picasso.with(ctx).load(res_pic).fit().centerCrop().into(actyPic);
                        // The location line is hidden because the restaurant name is already the
                        // main text.
                        actyLocation.setVisibility(View.GONE);

                        // Opens RestaurantPage with the restaurant ID and the entry's city, which
                        // that page needs to locate the restaurant node.
                        dView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent singleResView=new Intent(v.getContext(),RestaurantPage.class);
                                singleResView.putExtra("res_ID",resID);
                                singleResView.putExtra("city",city);
                                v.getContext().startActivity(singleResView);
                            }
                        });
                    }else{
                        // Covers a deleted restaurant and one that has no children.
                        ResNotAvailable();
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        /**
         * Renders a restaurant recommendation with the same single read, picture and click target
         * as setRevRes, but shows no review text.
         */
        public void setRecommRes(final String dishID, final String catID, final String resID,final Context ctx, final String date, String value, String city){
            final TextView actyType = dView.findViewById(R.id.activity_type);
            final TextView actyText = dView.findViewById(R.id.activity_text);
            final TextView actyDate = dView.findViewById(R.id.activity_date);
            final ImageView actyPic = dView.findViewById(R.id.activity_photo);
            final TextView actyRev = dView.findViewById(R.id.activity_review);
            final TextView actyLocation = dView.findViewById(R.id.activity_location);

            actyType.setTypeface(RestaurantList.typeBook);
            actyText.setTypeface(RestaurantList.typeDemiBold);
            actyDate.setTypeface(RestaurantList.typeLight);
            actyRev.setTypeface(RestaurantList.typeRoman);
            actyLocation.setTypeface(RestaurantList.typeBook);

            final int bind = ++binds;
            FirebaseDatabase.getInstance().getReference().child(city).child("Restaurants").child(resID).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (bind != binds) return;
                    if( dataSnapshot.hasChildren()) {
                        RowAvailable();

                        final String res_name = (String) dataSnapshot.child("restaurantName").getValue();
                        final String res_pic = (String) dataSnapshot.child("profileImageUrl").getValue();
                        actyType.setText("Recommended ");
                        actyText.setText(res_name);
                        actyDate.setText(date);
                        // The review line is emptied rather than hidden. It stays VISIBLE from
                        // RowAvailable, so an earlier review does not carry over, but its space
                        // remains.
                        actyRev.setText("");
                        Picasso.with(ctx).load(res_pic).fit().centerCrop().into(actyPic);
                        actyLocation.setVisibility(View.GONE);

                        dView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent singleResView=new Intent(v.getContext(),RestaurantPage.class);
                                singleResView.putExtra("res_ID",resID);
                                singleResView.putExtra("city",city);
                                v.getContext().startActivity(singleResView);
                            }
                        });
                    }else{
                        // The row keeps the restaurant notice until it is bound to another entry.
                        ResNotAvailable();
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }
}
