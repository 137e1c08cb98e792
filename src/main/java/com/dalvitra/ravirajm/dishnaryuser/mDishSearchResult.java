/*
 * Holds the ten values that describe one dish search hit, mostly as Strings. It has no empty
 * constructor, so every instance comes from the full constructor with all ten values given.
 */
package com.dalvitra.ravirajm.dishnaryuser;

public class mDishSearchResult {
    /**
     * dishPrice and dishVotes are Strings here, while mDish keeps its votes as an int. Convert
     * explicitly when moving values between the two.
     */
    private String dishName, dishPrice, dishDes, dishPic, dishLocation, dishVotes, dishID, catID, resID;
    /**
     * A boxed Boolean, so getdishVeg() can return null. Unboxing that null into a boolean throws
     * NullPointerException.
     */
    private Boolean dishVeg;
    public String getdishName() {
        return dishName;
    }

    public void setdishName(String dishName) {
        this.dishName = dishName;
    }

    public String getdishPrice() {
        return dishPrice;
    }

    public void setdishPrice(String dishPrice) {
        this.dishPrice = dishPrice;
    }

    public String getdishDes() {
        return dishDes;
    }

    public void setdishDes(String dishDes) {
        this.dishDes = dishDes;
    }

    public String getdishPic() {
        return dishPic;
    }

    public void setdishPic(String dishPic) {
        this.dishPic = dishPic;
    }

    public String getdishLocation() {
        return dishLocation;
    }

    public void setdishLocation(String dishLocation) {
        this.dishLocation = dishLocation;
    }

    public String getdishVotes() {
        return dishVotes;
    }

    public void setdishVotes(String dishVotes) {
        this.dishVotes = dishVotes;
    }

    public Boolean getdishVeg()
    {
        return dishVeg;
    }

    public void setdishVeg(Boolean dishVeg) {
        this.dishVeg= dishVeg;
    }

    public String getdishID() {
        return dishID;
    }

    public void setdishID(String dishID) {
        this.dishID = dishID;
    }

    public String getcatID() {
        return catID;
    }

    public void setcatID(String catID) {
        this.catID = catID;
    }

    public String getresID() {
        return resID;
    }

    public void setresID(String resID) {
        this.resID = resID;
    }

    /**
     * The parameter order differs from the field declarations. dishVeg sits between dishVotes and
     * dishID, and the three IDs come last as dishID, catID, resID. Passing Strings in the wrong
     * slots still compiles.
     */
    public mDishSearchResult(String dishName, String dishPrice, String dishDes, String dishPic, String dishLocation, String dishVotes, Boolean dishVeg,String dishID,String catID,String resID) {
        this.dishName = dishName;
        this.dishPrice = dishPrice;
        this.dishDes = dishDes;
        this.dishPic = dishPic;
        this.dishLocation = dishLocation;
        this.dishVotes = dishVotes;
        this.dishVeg= dishVeg;
        this.dishID= dishID;
        this.catID= catID;
        this.resID=resID;
    }

}
