/*
 * Shows the photos posted for one dish as a horizontal pager that moves one photo per fling and
 * opens at the index passed in the intent. A Firebase adapter keeps the rows in step with the
 * dish's photo node. Each bind loads the picture, reads the poster's name and avatar, and shows a
 * delete icon only when the row's uid equals RestaurantList.useridAuth. Deleting reads the photo
 * entry for its file name, then removes the entry, the poster's activity entry and the stored
 * image. A second listener on the same node closes the screen once it is empty, and onDestroy
 * detaches both listeners.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.squareup.picasso.Picasso;

public class DishPicViewer extends AppCompatActivity {



    /**
     * Holds one pager row. populateViewHolder calls its setters in turn on every bind, so a
     * recycled holder gets the new photo's picture, profile and delete state.
     */
    static public class DishImageViewHolder extends RecyclerView.ViewHolder {
        /**
         * The row's root view; every lookup by id in this holder starts from it.
         */
        View rView;
        /** Counts the profile reads, so that a reply to an earlier bind leaves the reused row alone. */
        int binds;

        public DishImageViewHolder(View itemView) {
            super(itemView);
            rView = itemView;
        }

        /**
         * Scales the picture to fit whole inside its view. Picasso drops a request still pending
         * on the same view, so a reused row ends with the latest photo only.
         */
        public void setPhoto(Context ctx, String image) {
            ImageView dish_image = rView.findViewById(R.id.userpic);
            Picasso.with(ctx).load(image).fit().centerInside().into(dish_image);
        }


        /**
         * Reads the poster's info node once and fills the name, date and avatar together in the
         * reply; the date is passed in but still set only there. Example: a bind for photo A sets
         * binds to 1, the row is reused for B and binds becomes 2; A's late reply sees 1 != 2 and
         * returns, and B's reply fills the row.
         */
        public void setProfile(String UID, final String dateString) {
            final int bind = ++binds;

            FirebaseDatabase.getInstance().getReference().child("user-profiles").child(UID)
                    .child("info").addListenerForSingleValueEvent(new ValueEventListener() {
                String urlString;

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (bind != binds) return;
                    String nameString = (String) dataSnapshot.child("name").getValue();
                    urlString = (String) dataSnapshot.child("photoURL").getValue();
                    TextView username = rView.findViewById(R.id.usernamePic);
                    username.setText(nameString);

                    TextView dateview = rView.findViewById(R.id.userpicDate);
                    dateview.setText(dateString);

                    ImageView userpic = rView.findViewById(R.id.profileImage);
                    // centerCrop fills the avatar box and trims the overflow, unlike the dish
                    // photo, which is shown whole.
                    Picasso.with(rView.getContext()).load(urlString).fit().centerCrop().into(userpic);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }

        /**
         * Shows the icon only for a matching uid; otherwise the icon stays as populateViewHolder
         * left it, hidden. A tap asks for confirmation before anything is removed.
         */
        public void setDelete(String uid, final String aid, final String dishID) {
            final ImageView delete = rView.findViewById(R.id.deleteImage);

            if (uid.equals(RestaurantList.useridAuth)) {
                delete.setVisibility(View.VISIBLE);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());


                        alert.setTitle("Delete Photo?");
                        alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // The entry is read first because its source field names the
                                // stored file; all three removals run inside the reply, once that
                                // name is known. Example: source "abc" deletes
                                // user_dishes/abc.jpg. The activity entry is removed under
                                // RestaurantList.useridAuth, which equals the row's uid, as
                                // checked above.
                                FirebaseDatabase.getInstance().getReference().child("dish-activity-photo").child(dishID).child(aid)
                                        .addListenerForSingleValueEvent
                                                (new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        String imageToDelete = (String) dataSnapshot.child("source").getValue();
                                                        //remove from dish-activity-photo
                                                        FirebaseDatabase.getInstance().getReference().child("dish-activity-photo").child(dishID).child(aid)
                                                                .removeValue();
                                                        //remove from user activity
                                                        FirebaseDatabase.getInstance().getReference().child("user-profiles").child(RestaurantList.useridAuth).child("activity").child(aid)
                                                                .removeValue();
                                                        //remove from storage

                                                        FirebaseStorage.getInstance().getReference().child("user_dishes").child(imageToDelete + ".jpg").delete();
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });


                            }
                        });
                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Cancel only closes the dialog; nothing is read or removed.
                                dialog.cancel();
                            }
                        });
                        alert.show();
                    }
                });
            }

        }
    }


    LinearLayoutManager layoutManager;
    RecyclerView rv;
    DatabaseReference db;
    /**
     * Moves at most one photo per fling, whatever its speed: the target is the index of the view
     * nearest the center, plus or minus one by direction. Example: centered index 3 with velocityX
     * -800 gives 2, and any velocityX of 0 or more gives 4; from index 0 a backward fling gives
     * -1, which is clamped to 0.
     */
    LinearSnapHelper snapHelper = new LinearSnapHelper() {
        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
            View centerView = findSnapView(layoutManager);
            if (centerView == null)
                return RecyclerView.NO_POSITION;

            int position = layoutManager.getPosition(centerView);
            int targetPosition = -1;
            if (layoutManager.canScrollHorizontally()) {
                if (velocityX < 0) {
                    targetPosition = position - 1;
                } else {
                    targetPosition = position + 1;
                }
            }

            // With a vertical layout this check overrides the horizontal one; the pager here is
            // horizontal, so only velocityX counts.
            if (layoutManager.canScrollVertically()) {
                if (velocityY < 0) {
                    targetPosition = position - 1;
                } else {
                    targetPosition = position + 1;
                }
            }

            final int firstItem = 0;
            final int lastItem = layoutManager.getItemCount() - 1;
            // Keeps the target inside the list: with 5 photos, a target of 5 becomes 4.
            targetPosition = Math.min(lastItem, Math.max(targetPosition, firstItem));
            return targetPosition;
        }
    };
    /**
     * Index to open on, read from the intent; used again by onStart and by the adapter observer.
     */
    int position;
    /**
     * Key of the dish whose photos are shown; every photo path here is built under
     * dish-activity-photo with this key.
     */
    String dishID;
    /**
     * Set with the first bound row, so at most one such listener exists per screen.
     */
    ValueEventListener noPhotosListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dish_pic_viewer);
        this.getSupportActionBar().hide();

        //code to load photos
        rv = findViewById(R.id.dishImagesRecycler);
        db = FirebaseDatabase.getInstance().getReference();
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rv.setLayoutManager(layoutManager);
        // The intent must carry both extras; getDishImages builds its query from dishID, so it
        // runs after they are read.
        dishID = getIntent().getExtras().getString("dishID");
        position = getIntent().getExtras().getInt("position");
        getDishImages();
    }

    public void getDishImages() {
        // Binds the dish's photo node, ordered by key, to the pager. The adapter keeps listening
        // until cleanup in onDestroy, so a deleted photo leaves the pager straight away.
        FirebaseRecyclerAdapter<mDishPic, DishImageViewHolder> firebaseListAdapter = new FirebaseRecyclerAdapter<mDishPic, DishImageViewHolder>
                (mDishPic.class, R.layout.dish_pic_viewer_row, DishImageViewHolder.class, db.child
                        ("dish-activity-photo").child(dishID).orderByKey()) {

            @Override
            protected void populateViewHolder(DishImageViewHolder viewHolder, final mDishPic model, final int position) {
                // The icon is hidden on every bind before setDelete, which can only show it, so a
                // reused row does not keep another poster's icon.
                ImageView delete = viewHolder.rView.findViewById(R.id.deleteImage);
                delete.setVisibility(View.GONE);
                viewHolder.setPhoto(DishPicViewer.this.getApplicationContext(), model.getvalue());
                viewHolder.setProfile(model.getuid(), model.getdate());
                viewHolder.setDelete(model.getuid(), model.getaid(), dishID);

                viewHolder.rView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                // Watches the whole dish node and closes the viewer once no photos remain, for
                // example after the last one is deleted here. It is added with the first row bound
                // and removed in onDestroy.
                if (noPhotosListener == null) {
                    noPhotosListener = db.child("dish-activity-photo").child(dishID).addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (!dataSnapshot.exists()) {
                                finish();
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
            }
        };
        rv.setAdapter(firebaseListAdapter);
        // The photos may come after the first layout, which drops the scroll of onStart to a
        // position not there yet; so the viewer scrolls to it once more when they come.
        firebaseListAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Example: position 4 needs at least 5 photos; until then the observer stays
                // registered and waits for the next change. Unregistering afterwards keeps later
                // changes, such as a delete, from jumping the pager back.
                if (rv.getAdapter().getItemCount() > position) {
                    rv.scrollToPosition(position);
                    rv.getAdapter().unregisterAdapterDataObserver(this);
                }
            }
        });
        snapHelper.attachToRecyclerView(rv);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so returning to the screen goes back to the opening index rather
        // than to the last photo viewed.
        rv.scrollToPosition(position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pager follows the photos until the screen is gone.
        ((FirebaseRecyclerAdapter) rv.getAdapter()).cleanup();
        // The listener exists only if at least one row was bound.
        if (noPhotosListener != null) {
            db.child("dish-activity-photo").child(dishID).removeEventListener(noPhotosListener);
        }
    }
}
