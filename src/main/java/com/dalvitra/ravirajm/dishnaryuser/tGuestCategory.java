/*
 * Holds a menu category's display name, its catID, a description and an int id. tGuestDish
 * forwards getCategoryName, getcatID and getCategoryId to this class. Only the constructor sets id
 * and catDes.
 */
package com.dalvitra.ravirajm.dishnaryuser;

public class tGuestCategory {

    private String Category;
    private String catID;
    private String catDes;
    int id;

    public tGuestCategory(){
    }

    public tGuestCategory(String Category, String catID, String catDes, int id){
        this.Category = Category;
        this.catID = catID;
        this.catDes = catDes;
        this.id = id;
    }

    public String getCategory(){
        return Category;
    }
    public void setCategory(String Category){
        this.Category = Category;
    }

    public String getcatID(){
        return catID;
    }
    public void setcatID(String catID){
        this.catID = catID;
    }

    public int getId(){
        return id;
    }

}
