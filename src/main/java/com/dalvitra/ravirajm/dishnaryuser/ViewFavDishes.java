/*
 * Lists the dishes the signed-in user has pinned, in a RecyclerView fed live by
 * FirebaseRecyclerAdapter from user-profiles/<uid>/activity entries whose type is "dish-pin". A
 * pin holds only ids and a city, so each bound row makes two single reads through DishViewHolder:
 * setFavDish for the dish record and setDishLocation for its restaurant. A per-holder bind counter
 * drops replies that arrive after the row was reused. The uid and fonts come from static fields in
 * RestaurantList, which that screen must already have set.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ViewFavDishes extends AppCompatActivity {
    DatabaseReference db;
    RecyclerView rv;
    TextView savTitle;
    LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_fav_dishes);
        getSupportActionBar().hide();

        db = FirebaseDatabase.getInstance().getReference();

        rv = findViewById(R.id.dishRecycler);
        // Vertical and not reversed, with stacking from the top, so pins appear in query order
        // starting at the top.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setStackFromEnd(false);
        rv.setLayoutManager(layoutManager);

        savTitle = findViewById(R.id.savTitle);
        // This font comes from RestaurantList and is null if that screen's onCreate has not run in
        // this process.
        savTitle.setTypeface(RestaurantList.typeDemiBold);


        setupDishes();

    }

    public void setupDishes() {
        FirebaseRecyclerAdapter<mFavDish, DishViewHolder> firebaseRecyclerAdapterDish =
                new FirebaseRecyclerAdapter<mFavDish, DishViewHolder>(
                        mFavDish.class,
                        R.layout.dish_fav_row,
                        DishViewHolder.class,
                        db.child("user-profiles").child(RestaurantList.useridAuth).child("activity").orderByChild("type").equalTo("dish-pin")
                ) {
                    @Override
                    protected void populateViewHolder(DishViewHolder viewHolder, mFavDish model, int position) {
                        // A pin stores ids rather than dish data, so the row fills itself from the
                        // two reads started below.
                        final String resID = model.getresID();
                        final String catID = model.getcatID();
                        final String dishID = model.getdishID();
                        String city = model.getcity();
                        // If these two calls were swapped, the location reply would carry the
                        // previous bind number and be dropped.
                        viewHolder.setFavDish(dishID, catID, resID, getApplicationContext(), city);

                        viewHolder.setDishLocation(resID, city);
                    }
                };
        rv.setAdapter(firebaseRecyclerAdapterDish);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list follows the query until the screen is gone.
        ((FirebaseRecyclerAdapter) rv.getAdapter()).cleanup();
    }

    /**
     * Static because FirebaseRecyclerAdapter creates the holders itself from the class it is
     * given, with only the row view as input.
     */
    public static class DishViewHolder extends RecyclerView.ViewHolder {
        View dView;
        /** Counts the binds, so that a reply to an earlier bind leaves the reused row alone. */
        int binds;

        public DishViewHolder(View itemView) {
            super(itemView);
            dView = itemView;
        }

        public void setFavDish(final String dishID, final String catID, final String resID, final Context ctx, final String city) {
            // Each bind gets a new number. For example, a row bound to dish A gets 1, and after
            // recycling for dish B gets 2, so A's late reply compares 1 with 2 and returns at the
            // check below.
            final int bind = ++binds;
            FirebaseDatabase.getInstance().getReference().child(city).child("Restaurants").child(resID).child("Categories").child(catID).child("Dishes").child(dishID).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (bind != binds) return;
                    // A dish that no longer exists reads as a snapshot with no children and takes
                    // the else branch.
                    if (dataSnapshot.hasChildren()) {
                        // A reused row may hold the hidden card of a dish no longer available.
                        dView.findViewById(R.id.view2).setVisibility(View.VISIBLE);
                        final String dish_name = (String) dataSnapshot.child("dishName").getValue();
                        final String dish_pic = (String) dataSnapshot.child("dishPicLink").getValue();
                        String isReal = (String) dataSnapshot.child("isRealDishImage").getValue();

                        TextView dishName = dView.findViewById(R.id.dishName);
                        dishName.setText(dish_name);
                        dishName.setTypeface(RestaurantList.typeBook);

                        // isRealDishImage chooses the picture. If it is absent, empty or the text
                        // "null", dishPicLink is loaded; "no" loads RestaurantList.emptyImageURL;
                        // any other value loads dishPicLink.
                        if (isReal == null || isReal.isEmpty() || isReal.equals("null")) {
                            ImageView dishPic = dView.findViewById(R.id.dishImage);
                            Glide.with(ctx).
                                    load(dish_pic).apply(
                                    new RequestOptions().centerCrop()

                            ).into(dishPic);
                        } else if (isReal.equals("no")) {
                            ImageView dishPic = dView.findViewById(R.id.dishImage);
                            Glide.with(ctx).
                                    load(RestaurantList.emptyImageURL).apply(
                                    new RequestOptions().centerCrop()
                            ).into(dishPic);
                        } else {
                            ImageView dishPic = dView.findViewById(R.id.dishImage);
                            Glide.with(ctx).
                                    load(dish_pic).apply(
                                    new RequestOptions().centerCrop()
                            ).into(dishPic);
                        }

                    } else {
                        // Hides the card and shows a notice. The visibility reset at the top of
                        // the other branch undoes this when the row is reused.
                        CardView dishCard = dView.findViewById(R.id.view2);
                        dishCard.setVisibility(View.GONE);

                        TextView dishName = dView.findViewById(R.id.dishName);
                        dishName.setText("Dish is no longer available");
                    }
                }

                // A failed read is ignored, so the row keeps whatever it showed before.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        /**
         * Fills in the restaurant name, shown with a leading "@", and makes it open that
         * restaurant. The city is passed along with the id because the dish may belong to a
         * different city than the home list. It is called after setFavDish, which has counted the
         * bind.
         */
        public void setDishLocation(final String resID, final String city) {
            // Reads the current count without advancing it, so this reply and the dish reply are
            // dropped together when the row is rebound.
            final int bind = binds;
            FirebaseDatabase.getInstance().getReference().child(city).child("Restaurants").child(resID).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (bind != binds) return;
                    if (dataSnapshot.hasChildren()) {
                        final String res_name = (String) dataSnapshot.child("restaurantName").getValue();
                        TextView dishplace = dView.findViewById(R.id.dishres);
                        dishplace.setTypeface(RestaurantList.typeDemiBold);
                        dishplace.setText("@" + res_name);

                        // The listener gets its context from the clicked view because the static
                        // holder has no reference to the activity.
                        dishplace.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent singleResView = new Intent(v.getContext(), RestaurantPage.class);
                                singleResView.putExtra("res_ID", resID);
                                singleResView.putExtra("city", city);
                                v.getContext().startActivity(singleResView);
                            }
                        });
                    } else {
                        TextView dishres = dView.findViewById(R.id.dishres);
                        dishres.setText("The restaurant listing is not available anymore");
                        // Clears a listener left from an earlier bind, so the
                        // unavailable-restaurant text does not open some other restaurant.
                        dishres.setOnClickListener(null);
                    }
                }

                // As with the dish read, a failure leaves the row unchanged.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });


        }
    }

}
