/*
 * Renders one tGuestDish as a row in a list hosted by DishesView and handles taps that open the
 * dish or add it to the cart. getLayoutRes picks the drink layout when the static
 * DishesView.drinkTouched is true. onBindViewHolder fills the name, price, badges, image and
 * vote/review label, and shows the order controls only when RestaurantPage reports an active
 * session and ordering. The order listener and enlarged touch area are set in a Runnable posted to
 * orderBtnHolder, so getHitRect reads the button's bounds after layout. Order taps use the static
 * DishesView.tOrderCart and cast the context to DishesView, so the cell must be bound inside that
 * activity.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jaychang.srv.SimpleCell;
import com.jaychang.srv.SimpleViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class tGuestDishCell extends SimpleCell<tGuestDish, tGuestDishCell.ViewHolder> {


   public tGuestDishCell(@NonNull tGuestDish item){
        super(item);
    }

    @Override
    protected int getLayoutRes(){

        // The plain dish layout is the default; a null drinkTouched counts as false.
        int id = R.layout.dish_row_ordertest;
        if(DishesView.drinkTouched != null) {
            if (DishesView.drinkTouched) {

                id = R.layout.dish_row_ordertest_drink;
            }
        }
        return id;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(ViewGroup parent, View cellView) {
        return new ViewHolder(cellView);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder viewHolder, int i, @NonNull final Context context, Object o) {


        // setText replaces any earlier text, so the veg and star suffixes appended below do not
        // build up on a recycled view.
        viewHolder.dishName.setText(getItem().getdishName());

        viewHolder.dishPrice.setText("₹"+getItem().getdishPrice());
        viewHolder.dishDes.setText(getItem().getdishDescription());

        // Custom dishes overwrite the price text just set, e.g. a price of "150" shows as "from
        // ₹150".
        if(getItem().getisCustom()){
            viewHolder.dishPrice.setText("from ₹"+getItem().getdishPrice());
        }

        // isRealDishImage is a string flag: null, empty or the literal "null" loads dishPicLink,
        // "no" shows the placeholder, and any other value also loads dishPicLink.
        if(getItem().getisRealDishImage() == null || getItem().getisRealDishImage().isEmpty() || getItem().getisRealDishImage().equals("null")){

            Glide.with(context)
                    .load(getItem().getdishPicLink())
                    .apply(new RequestOptions()
                            .centerCrop())
                    .into(viewHolder.dishPic);
            viewHolder.dishPic.setVisibility(View.VISIBLE);
        } else if(getItem().getisRealDishImage().equals("no")){

            // The placeholder comes from RestaurantList.emptyImageURL, scaled to 500 by 500 and
            // center-cropped.
            Picasso.with(context).load(RestaurantList.emptyImageURL).resize(500,500).centerCrop().into(viewHolder.dishPic);
            // Drink rows keep the image's space with INVISIBLE, while other rows collapse it with
            // GONE. A null drinkTouched counts as not a drink, as in getLayoutRes.
            if(Boolean.TRUE.equals(DishesView.drinkTouched)) {
                viewHolder.dishPic.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.dishPic.setVisibility(View.GONE);
            }
        } else {

            Glide.with(context)
                    .load(getItem().getdishPicLink())
                    .apply(new RequestOptions()
                            .centerCrop())
                    .into(viewHolder.dishPic);
            viewHolder.dishPic.setVisibility(View.VISIBLE);
        }

        // Tapping the image opens the dish in DishesView with its category ID, dish ID, name and
        // image link.
        viewHolder.dishPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DishesView)context).openDish(getItem().getcatID(), getItem().getdishID(), getItem().getdishName(), getItem().getdishPicLink());
            }
        });

        // Appends a bold-italic " V" in the vegGreen color after the name.
        if(getItem().getisVeg()){

            String veg = " V";
            SpannableString styledText = new SpannableString(veg);
            styledText.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, veg.length(), 0);
            styledText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.vegGreen) ), 0, veg.length(), 0);
            viewHolder.dishName.append(styledText);
        }

        // Appends a bold gray " ★" for recommended dishes, after the veg mark when both apply.
        if(getItem().getisRecomm()){
            String star = " ★";
            SpannableString styledText = new SpannableString(star);
            styledText.setSpan(new StyleSpan(Typeface.BOLD), 0, star.length(), 0);
            styledText.setSpan(new ForegroundColorSpan(Color.GRAY), 0, star.length(), 0);
            viewHolder.dishName.append(styledText);
        }

        // Visible by default; drinkTouched true hides it while keeping its space.
        viewHolder.voteLabel.setVisibility(View.VISIBLE);

        if(DishesView.drinkTouched != null) {
            if (DishesView.drinkTouched == false ) {

                viewHolder.voteLabel.setVisibility(View.VISIBLE);
            } else {

                viewHolder.voteLabel.setVisibility(View.INVISIBLE);
            }
        }

        // e.g. 12 votes give "▲12"; zero or fewer leave the label empty.
        if(getItem().getdishVotes() > 0) {
            viewHolder.voteLabel.setText("▲"+getItem().getdishVotes());
        } else {
            viewHolder.voteLabel.setText("");
        }

        if(getItem().getdishVotes() == 0) {
            viewHolder.voteLabel.setText("");
        }

        // Reviews follow votes, with spacing only when a vote count is shown: 12 votes and 3
        // reviews give "▲12   💬 3", while 0 votes and 3 reviews give "💬 3".
        if(getItem().getdishReviews() > 0) {

            if(viewHolder.voteLabel.getText().length() == 0) {
                viewHolder.voteLabel.append("💬 "+Integer.toString(getItem().getdishReviews()));
            } else {
                viewHolder.voteLabel.append("   💬 "+Integer.toString(getItem().getdishReviews()));
            }
        }


        // Both static RestaurantPage flags must be true for any order control to show; otherwise
        // both controls are collapsed with GONE.
        if(RestaurantPage.hasActiveSession && RestaurantPage.hasOrdering) {

            viewHolder.orderButton.setVisibility(View.VISIBLE);
            // Alpha and enabled are restored on every bind, since a recycled holder may have been
            // dimmed for an unavailable dish.
            viewHolder.orderButton.setAlpha(1);
            viewHolder.orderButton.setEnabled(true);

            if(getItem().getisCustom()){
                viewHolder.ordercustombutton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ordercustombutton.setVisibility(View.GONE);
            }

            // Unavailability overrides the custom tag: the tag is shown with "unavailable" even
            // for non-custom dishes, and the button is dimmed to 0.1 alpha and disabled. Available
            // dishes set the text "customizable", which stays hidden for non-custom dishes.
            if (getItem().getisAvail()){
                viewHolder.orderButton.setAlpha(1);
                viewHolder.ordercustombutton.setText("customizable");
                viewHolder.orderButton.setEnabled(true);
            } else {
                viewHolder.orderButton.setAlpha(0.1f);
                viewHolder.ordercustombutton.setVisibility(View.VISIBLE);
                viewHolder.ordercustombutton.setText("unavailable");
                viewHolder.orderButton.setEnabled(false);
            }
        } else {

            viewHolder.orderButton.setVisibility(View.GONE);
            viewHolder.ordercustombutton.setVisibility(View.GONE);
        }

        viewHolder.dishName.setTypeface(RestaurantList.typeMedium);
        viewHolder.dishPrice.setTypeface(RestaurantList.typeBook);
        viewHolder.dishDes.setTypeface(RestaurantList.typeLight);
        viewHolder.voteLabel.setTypeface(RestaurantList.typeBook);
        viewHolder.orderButton.setTypeface(RestaurantList.typeBook);
        viewHolder.ordercustombutton.setTypeface(RestaurantList.typeBook);

        viewHolder.orderBtnHolder.post( new Runnable() {
            @Override
            public void run(){

                Rect delegateArea = new Rect();
                viewHolder.orderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Stays empty: a plain dish added from this button carries no chosen
                        // options.
                        List<String> valuesAll = new ArrayList<String>();

                        ((DishesView)context).showSeeOrder();

                        // With a non-empty cart, a dish already in it, matched by dishID, opens
                        // the order view and is not added again; otherwise the dish goes through
                        // the same custom-or-add choice as an empty cart.
                        if(!DishesView.tOrderCart.isEmpty()){

                            Boolean isAlreadyin = false;

                            for (int i = 0; i < DishesView.tOrderCart.size(); i++) {
                                if (DishesView.tOrderCart.get(i).getdishID().equals(getItem().getdishID())){
                                    ((DishesView)context).openSeeOrder();
                                    isAlreadyin = true;
                                    break;
                                }
                            }

                            if(isAlreadyin == false) {

                                // Custom dishes are not added to the cart here; showOptionsforDish
                                // gets the dish details instead.
                                if (getItem().getisCustom()) {

                                    ((DishesView)context).showOptionsforDish(getItem().getcatID(),getItem().getdishID(), getItem().getdishName(), getItem().getdishPrice(), getItem().getdishPicLink(), getItem().getCategoryName());
                                } else {

                                    // New cart entry with quantity "1" and the empty option list.
                                    tOrderCart addDish = new tOrderCart(getItem().getdishName(), getItem().getdishPrice(), getItem().getdishPicLink(), getItem().getdishID(), getItem().getCategoryName(), "1", valuesAll);

                                    DishesView.tOrderCart.add(addDish);

                                    ((DishesView)context).animateCartImage(getItem().getdishPicLink());

                                    Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.bounce);
                                    MyBounceInterpolator interpolator = new MyBounceInterpolator(0.1, 20);
                                    myAnim.setInterpolator(interpolator);

                                    Animation myAnim2 = AnimationUtils.loadAnimation(context, R.anim.bounceback);
                                    MyBounceInterpolator backInterpolator = new MyBounceInterpolator(0.1, 20);
                                    myAnim2.setInterpolator(backInterpolator);
                                    // One set plays both, the bounce back starting as the bounce ends; a second
                                    // startAnimation would replace the first.
                                    AnimationSet bounces = new AnimationSet(false);
                                    bounces.addAnimation(myAnim);
                                    bounces.addAnimation(myAnim2);
                                    viewHolder.orderButton.startAnimation(bounces);
                                }
                            }
                        } else {

                            // Empty cart: no duplicate check is needed, so the dish goes straight
                            // to the custom-or-add choice.
                            if (getItem().getisCustom()) {

                                ((DishesView)context).showOptionsforDish(getItem().getcatID(),getItem().getdishID(), getItem().getdishName(), getItem().getdishPrice(), getItem().getdishPicLink(), getItem().getCategoryName());
                            } else {

                                tOrderCart addDish = new tOrderCart(getItem().getdishName(), getItem().getdishPrice(), getItem().getdishPicLink(), getItem().getdishID(), getItem().getCategoryName(), "1", valuesAll);

                                DishesView.tOrderCart.add(addDish);

                                ((DishesView)context).animateCartImage(getItem().getdishPicLink());

                                Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.bounce);
                                MyBounceInterpolator interpolator = new MyBounceInterpolator(0.1, 20);
                                myAnim.setInterpolator(interpolator);

                                Animation myAnim2 = AnimationUtils.loadAnimation(context, R.anim.bounceback);
                                MyBounceInterpolator backInterpolator = new MyBounceInterpolator(0.1, 20);
                                myAnim2.setInterpolator(backInterpolator);
                                // One set plays both, the bounce back starting as the bounce ends; a second
                                // startAnimation would replace the first.
                                AnimationSet bounces = new AnimationSet(false);
                                bounces.addAnimation(myAnim);
                                bounces.addAnimation(myAnim2);
                                viewHolder.orderButton.startAnimation(bounces);
                            }
                        }

                       }
                });

                // enlarge the order button's touch area on every side
                viewHolder.orderButton.getHitRect(delegateArea);
                // Each side grows by 200 pixels, e.g. a 100 by 50 button gets a 500 by 450 touch
                // area.
                delegateArea.right += 200;
                delegateArea.left -= 200;
                delegateArea.bottom += 200;
                delegateArea.top -= 200;
                // getHitRect gives the rectangle in the parent's coordinates, which is why the
                // delegate is installed on the parent below.
                TouchDelegate touchDelegate = new TouchDelegate(delegateArea, viewHolder.orderButton);
                // The delegate is installed only when the parent is a View; any other ViewParent
                // is skipped.
                if (View.class.isInstance(viewHolder.orderButton.getParent()))
                {
                    ((View)viewHolder.orderButton.getParent()).setTouchDelegate(touchDelegate);
                }

            }
        });

    }

    /**
     * Serves both layouts from getLayoutRes, so each ID here is looked up in whichever layout was
     * inflated.
     */
    static class ViewHolder extends SimpleViewHolder{

        TextView dishName, dishPrice, dishDes, voteLabel, dishReviewCount, ordercustombutton;
       ImageView dishPic, vegLogo, recLogo;
       Button orderButton;
       LinearLayout orderBtnHolder;

        ViewHolder(View itemView) {
            super(itemView);

            dishName = itemView.findViewById(R.id.dishName);
            dishPrice = itemView.findViewById(R.id.dishPrice);
            dishDes = itemView.findViewById(R.id.dishDes);
            dishPic = itemView.findViewById(R.id.dishImage);
            vegLogo = itemView.findViewById(R.id.vegLogo);
            recLogo = itemView.findViewById(R.id.recLogo);
            voteLabel = itemView.findViewById(R.id.voteLabel);
            dishReviewCount = itemView.findViewById(R.id.dishreviewscount);
            orderButton = itemView.findViewById(R.id.orderButton);
            ordercustombutton = itemView.findViewById(R.id.ordercustomtitle);
            orderBtnHolder = itemView.findViewById(R.id.orderBtnHolder);
        }
    }
}
