/*
 * Holds one menu dish as tGuestDishCell shows it: text fields, vote and review counts, flags, and
 * its tGuestCategory. The price and image flag are strings. The cell prefixes the price with a
 * rupee sign and reads isRealDishImage as a three-way value. The category getters forward to the
 * held tGuestCategory. The no-arg constructor leaves category null and no setter assigns it, so
 * getCategoryId, getCategoryName and getcatID need a dish built with the full constructor.
 */
package com.dalvitra.ravirajm.dishnaryuser;

public class tGuestDish {

    private String dishName;
    private String dishDescription;
    private String dishPrice;
    private String dishID;
    private String dishPicLink;
    /**
     * Shown by the cell as "▲n" only when above 0.
     */
    private int dishVotes;
    private int dishReviews;
    private boolean isVeg;
    private boolean isRecomm;
    /**
     * tGuestDishCell shows a placeholder when this is "no"; null, empty, "null" or any other value
     * loads dishPicLink.
     */
    private String isRealDishImage;
    private tGuestCategory category;
    /**
     * When true the cell shows a "from" price and routes an order tap to the options screen
     * instead of adding the dish to the cart.
     */
    private boolean isCustom;
    /**
     * When false the cell dims and disables the order button and shows "unavailable".
     */
    private boolean isAvail;

    public tGuestDish(){
    }

    /**
     * Thirteen positional arguments; the three strings after dishPrice are dishID, dishPicLink and
     * then, after the two counts and two flags, isRealDishImage.
     */
    public tGuestDish(String dishName, String dishDescription, String dishPrice, String dishID, String dishPicLink, int dishVotes, int dishReviews, boolean isVeg, boolean isRecomm, String isRealDishImage, tGuestCategory category, boolean isCustom, boolean isAvail){
        this.dishName = dishName;
        this.dishDescription = dishDescription;
        this.dishPrice = dishPrice;
        this.dishID = dishID;
        this.dishPicLink = dishPicLink;
        this.dishVotes = dishVotes;
        this.dishReviews = dishReviews;
        this.isVeg = isVeg;
        this.isRecomm = isRecomm;
        this.isRealDishImage = isRealDishImage;
        this.category = category;
        this.isCustom = isCustom;
        this.isAvail = isAvail;
    }

    public String getdishName(){
        return dishName;
    }
    public void setdishName(String dishName){
        this.dishName = dishName;
    }

    public String getdishDescription(){
        return dishDescription;
    }
    public void setdishDescription(String dishDescription){
        this.dishDescription = dishDescription;
    }

    public String getdishPrice(){
        return dishPrice;
    }
    public void setdishPrice(String dishPrice){
        this.dishPrice = dishPrice;
    }

    public String getdishID(){
        return dishID;
    }
    public void setdishID(String dishID){
        this.dishID = dishID;
    }

    public String getdishPicLink(){
        return dishPicLink;
    }
    public void setdishPicLink(String dishPicLink){
        this.dishPicLink = dishPicLink;
    }

    public int getdishVotes(){
        return dishVotes;
    }
    public void setdishVotes(int dishVotes){
        this.dishVotes = dishVotes;
    }

    public int getdishReviews(){
        return dishReviews;
    }
    public void setdishReviews(int dishReviews){
        this.dishReviews = dishReviews;
    }

    public boolean getisVeg(){
        return isVeg;
    }
    public void setisVeg(boolean isVeg){
        this.isVeg = isVeg;
    }

    public boolean getisRecomm(){ return isRecomm; }
    public void setisRecomm(boolean isRecomm){ this.isRecomm = isRecomm; }

    public String getisRealDishImage(){
        return isRealDishImage;
    }
    public void setisRealDishImage(String isRealDishImage){
        this.isRealDishImage = isRealDishImage;
    }

    public int getCategoryId(){
        return category.getId();
    }


    public String getCategoryName(){
        return category.getCategory();
    }

    public String getcatID(){
        return category.getcatID();
    }

    public boolean getisCustom(){ return isCustom; }
    public void setisCustom(boolean isCustom){ this.isCustom = isCustom; }

    public boolean getisAvail(){ return isAvail; }
    public void setisAvail(boolean isAvail){ this.isAvail = isAvail; }
}
