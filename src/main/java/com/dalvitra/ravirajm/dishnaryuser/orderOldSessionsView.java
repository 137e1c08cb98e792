/*
 * Shows the signed-in user's past ordering sessions at one restaurant as a list. onCreate reads
 * res_ID from the launching intent and attaches SessionListAdapter to a reversed RecyclerView over
 * the OrderSession list, then calls getSessions. getSessions reads the user's session keys for
 * that restaurant, then fetches each session's orders. Each fetch sums the order totals into
 * orderTotal, gathers the dish lines, and appends one tOrderSession before notifying the adapter.
 * The adapter reads OrderSession directly, so every change to that list needs a notify call to
 * reach the screen.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class orderOldSessionsView extends AppCompatActivity {

   DatabaseReference db;
   RecyclerView orderHistoryView;
   /**
    * Restaurant key taken from the "res_ID" intent extra; both database paths in getSessions are
    * built from it.
    */
   String res_ID;
   SessionListAdapter sessionListAdapter;
   LinearLayoutManager layoutManager;

    /**
     * Shared by reference with sessionListAdapter; getSessions clears it and each inner callback
     * appends one session to it.
     */
    ArrayList<tOrderSession> OrderSession = new ArrayList<tOrderSession>();

    /**
     * Running sum for the session whose orders are being read; the inner callback adds each
     * order's total and resets it to 0 after adding the row.
     */
    Integer orderTotal = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_old_sessions_view);
        getSupportActionBar().hide();

        // The launching intent must carry extras, since getExtras() returns null otherwise and
        // this line would throw.
        res_ID = getIntent().getExtras().getString("res_ID");
        db = FirebaseDatabase.getInstance().getReference();
        orderHistoryView = findViewById(R.id.searchList2);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // With reverse layout, items are laid out from the end of the list, so the most recently
        // appended session sits at the top.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        orderHistoryView.setLayoutManager(layoutManager);

        // The same OrderSession list is passed in, so rows added later appear after
        // notifyDataSetChanged without building a new adapter.
        sessionListAdapter = new SessionListAdapter(OrderSession, orderOldSessionsView.this);
        orderHistoryView.setAdapter(sessionListAdapter);

        TextView ontableordertitle = findViewById(R.id.ontableordertitleres);
        ontableordertitle.setTypeface(RestaurantList.typeHeavy);

        getSessions();
    }

    /**
     * Two-level read: one single read of user-orders/<uid>/<res_ID>/sessions for the session keys,
     * then one single read per key of ordering/<res_ID>/sessions/<key>/orders.
     */
    public void getSessions() {

        // Clearing first makes a repeat call build the list afresh instead of appending a second
        // copy of each session.
        OrderSession.clear();
        orderTotal = 0;

        db.child("user-orders").child(RestaurantList.useridAuth).child(res_ID).child("sessions").orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Only each child's key is used; it is the session ID passed to the second query.
                for (final DataSnapshot dSession : dataSnapshot.getChildren()) {

                    db.child("ordering").child(res_ID).child("sessions").child(dSession.getKey()).child("orders").orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshotitems) {

                            List<String> sessionDishesc = new ArrayList<String>();
                            String date = "";

                            // Orders arrive in key order, so date ends up holding the last order's
                            // date, and it stays "" for a session with no orders.
                            for (DataSnapshot dOrder : dataSnapshotitems.getChildren()) {

                                date = (String) dOrder.child("date").getValue();
                                String total = (String) dOrder.child("orderTotal").getValue();
                                // Totals are stored as strings and parsed here; e.g. orders with
                                // "120" and "80" leave orderTotal at 200.
                                Integer totalInt = Integer.valueOf(total);
                                orderTotal = orderTotal+totalInt;

                                for (DataSnapshot dDish : dOrder.child("items").getChildren()) {

                                    String dishName = (String) dDish.child("dishName").getValue();
                                    String quantity = (String) dDish.child("quantity").getValue();
                                    // Each line joins the stored dish name and quantity, e.g.
                                    // "Tea" and "2" give "Tea x2".
                                    sessionDishesc.add(dishName+" x"+quantity);
                                }
                            }

                            // Puts the dishes of the last-keyed order first in the row's text.
                            Collections.reverse(sessionDishesc);
                            // e.g. an orderTotal of 200 gives "Estimated Total ₹200".
                            String orderTotalString = "Estimated Total ₹"+orderTotal;
                            // The session key is kept as the last field alongside the date, dish
                            // lines and total text.
                            OrderSession.add(new tOrderSession(date, sessionDishesc, orderTotalString, dSession.getKey()));
                            sessionListAdapter.notifyDataSetChanged();
                            // Reset so the next session's callback starts its sum from 0.
                            orderTotal = 0;
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }

                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(getApplicationContext(), "Could not load your previous orders", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Binds each tOrderSession to a session_row_previous row showing its date, total and dish
     * lines.
     */
    public class SessionListAdapter extends RecyclerView.Adapter<SessionListAdapter.SessionListViewHolder> {

        ArrayList<tOrderSession> SessionListModels;

        public Context context;

        public SessionListAdapter(ArrayList<tOrderSession> SessionListModels, Context context) {
            this.SessionListModels = SessionListModels;
            this.context = context;
        }

        @Override
        public SessionListAdapter.SessionListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View SessionListLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_row_previous, parent, false);
            return new SessionListViewHolder(SessionListLayout);
        }

        @Override
        public void onBindViewHolder(SessionListAdapter.SessionListViewHolder holder, final int position) {

            // Reads the outer OrderSession list; onCreate passes that same list in as
            // SessionListModels.
            holder.sessionDateLabel.setText(OrderSession.get(position).getsessionDate());
            holder.sessionTotalLabel.setText(OrderSession.get(position).getsessionTotal());
            // Cleared first because a recycled holder still shows the previous row's dishes; each
            // dish line is then appended with a trailing newline.
            holder.sessionOrdersText.setText("");
            for (int i = 0; i < OrderSession.get(position).getsessionDishLine().size(); i++) {
                holder.sessionOrdersText.append(OrderSession.get(position).getsessionDishLine().get(i)+"\n");
            }

        }

        @Override
        public int getItemCount() {
            return OrderSession.size();
        }


        /**
         * Looks up the row's views once per holder and applies the shared RestaurantList typefaces
         * to the three text labels.
         */
        public class SessionListViewHolder extends RecyclerView.ViewHolder {

            TextView sessionDateLabel, sessionOrdersText, sessionTotalLabel;
            FrameLayout sessionLine;
            Button liveLabel;

            public SessionListViewHolder(final View itemView) {
                super(itemView);

                sessionDateLabel = itemView.findViewById(R.id.sessionDateLabel);
                sessionOrdersText = itemView.findViewById(R.id.sessionOrdersText);
                sessionTotalLabel = itemView.findViewById(R.id.sessionTotalLabel);
                sessionLine = itemView.findViewById(R.id.sessionline);
                liveLabel = itemView.findViewById(R.id.liveLabel);

                sessionDateLabel.setTypeface(RestaurantList.typeDemiBold);
                sessionOrdersText.setTypeface(RestaurantList.typeMedium);
                sessionTotalLabel.setTypeface(RestaurantList.typeDemiBold);
            }
        }
    }
}
