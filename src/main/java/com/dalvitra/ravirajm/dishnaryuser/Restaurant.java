/*
 * Holds one restaurant's name, destination, profile image URL, ID, cuisine list and menu type. It
 * offers an empty constructor, a full constructor and a getter and setter for each field.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import java.util.ArrayList;
import java.util.List;

public class Restaurant {

private String restaurantName;
private String restaurantDestination;
private String profileImageUrl;
private String resID;
/**
 * Starts as an empty list only with the empty constructor. The full constructor and the setter
 * store whatever list they are given, null included.
 */
private List<String> cuisineList = new ArrayList<String>();
private String menuType;


    public Restaurant(){

    }

        /**
         * Takes cuisineList as a raw List, so its element type is not checked when it is stored.
         */
        public Restaurant(String restaurantName, String restaurantDestination, String profileImageUrl, String resID, List cuisineList, String menuType) {
        this.restaurantName = restaurantName;
        this.restaurantDestination = restaurantDestination;
        this.profileImageUrl = profileImageUrl;
        this.resID=resID;
        this.cuisineList=cuisineList;
        this.menuType=menuType;
    }






    public String getrestaurantName() {
        return restaurantName;
    }

    public void setrestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public String getrestaurantDestination() {
        return restaurantDestination;
    }

    public void setrestaurantDestination(String restaurantDestination) {
        this.restaurantDestination = restaurantDestination;
    }

    public String getprofileImageUrl() {
        return profileImageUrl;
    }

    public void setprofileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getresID() {
        return resID;
    }

    public void setresID(String resID) {
        this.resID = resID;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this object.
     */
    public List getcuisineList() {
        return cuisineList;
    }

    public void setcuisineList(List cuisineList) {
        this.cuisineList = cuisineList;
    }

    public String getmenuType() {
        return menuType;
    }

    public void setmenuType(String menuType) {
        this.menuType = menuType;
    }



}
