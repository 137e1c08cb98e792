/*
 * Holds one dish's text fields, two flags and a vote count. The empty constructor leaves every
 * String null, both flags false and dishVotes at 0 until the setters run.
 */
package com.dalvitra.ravirajm.dishnaryuser;

public class mDish {

    /**
     * dishPrice and isRealDishImage are Strings, so any numeric or true/false use needs parsing by
     * the caller.
     */
    private String dishName, dishDescription, dishPrice, dishID, dishImageID, dishPicLink, isRealDishImage;
    private boolean isVeg, isRecomm;
    /**
     * A primitive int, unlike the String vote field in mDishSearchResult, so it can never be null.
     */
    private int dishVotes;

    public mDish() {

    }

    /**
     * The order differs from the field declarations. dishVotes comes after dishPicLink, then isVeg
     * and isRecomm, and isRealDishImage comes last. Swapping two adjacent String arguments still
     * compiles, so check the order at each call site.
     */
    public mDish(String dishName, String dishDescription, String dishPrice, String dishID, String dishImageID, String dishPicLink, int dishVotes, boolean isVeg, boolean isRecomm, String isRealDishImage) {
        this.dishName = dishName;
        this.dishDescription = dishDescription;
        this.dishPrice = dishPrice;
        this.dishID = dishID;
        this.dishImageID = dishImageID;
        this.dishPicLink = dishPicLink;
        this.dishVotes = dishVotes;
        this.isVeg = isVeg;
        this.isRecomm = isRecomm;
        this.isRealDishImage = isRealDishImage;
    }

    public String getdishName() {
        return dishName;
    }

    public void setdishName(String dishName) {
        this.dishName = dishName;
    }

    public String getdishDescription() {
        return dishDescription;
    }

    public void setdishDescription(String dishDescription) {
        this.dishDescription = dishDescription;
    }

    public String getdishPrice() {
        return dishPrice;
    }

    public void setdishPrice(String dishPrice) {
        this.dishPrice = dishPrice;
    }

    public String getdishID() {
        return dishID;
    }

    public void setdishID(String dishID) {
        this.dishID = dishID;
    }

    public String getdishImageID() {
        return dishImageID;
    }

    public void setdishImageID(String dishImageID) {
        this.dishImageID = dishImageID;
    }

    public String getdishPicLink() {
        return dishPicLink;
    }

    public void setdishPicLink(String dishPicLink) {
        this.dishPicLink = dishPicLink;
    }

    public int getdishVotes() {
        return dishVotes;
    }

    public void setdishVotes(int dishVotes) {
        this.dishVotes = dishVotes;
    }

    /**
     * Returns a primitive boolean, so an instance that was never set reads as false.
     */
    public boolean getisVeg() {
        return isVeg;
    }

    public void setisVeg(boolean isVeg) {
        this.isVeg = isVeg;
    }

    public boolean getisRecomm() {
        return isRecomm;
    }

    public void setisRecomm(boolean isRecomm) {
        this.isRecomm = isRecomm;
    }

    /**
     * The getter and setter names for this field differ: get is getisRealDishImage, while set is
     * setdisRealDishImage.
     */
    public String getisRealDishImage() {
        return isRealDishImage;
    }

    public void setdisRealDishImage(String isRealDishImage) {
        this.isRealDishImage = isRealDishImage;
    }
}
