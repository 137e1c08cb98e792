/*
 * Holds one cart entry for a dish as plain strings (name, price, picture link, id, category name,
 * quantity) plus a list of chosen option or add-on strings, each with a getter and setter. Nothing
 * is parsed or checked, so price and quantity stay text for callers to convert.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import java.util.ArrayList;
import java.util.List;

public class tOrderCart {

    private String dishName, dishPrice, dishPicLink, dishID, dishCatName, dishQuantity;
    /**
     * Starts empty, so an entry built with the no-argument constructor returns an empty list
     * rather than null; the full constructor or setter can replace it, null included.
     */
    private List<String> optionsAddons = new ArrayList<String>();


    /**
     * Every string field stays null until its setter runs.
     */
    public tOrderCart() {
    }

    public tOrderCart(String dishName, String dishPrice, String dishPicLink, String dishID, String dishCatName, String dishQuantity, List<String> optionsAddons) {
        this.dishName = dishName;
        this.dishPrice = dishPrice;
        this.dishPicLink = dishPicLink;
        this.dishID = dishID;
        this.dishCatName = dishCatName;
        this.dishQuantity = dishQuantity;
        // Keeps the caller's list reference, so later edits to that list show up in this entry.
        this.optionsAddons = optionsAddons;
    }

    public String getdishName() {
        return this.dishName;
    }

    public void setdishName(String dishName) {
        this.dishName = dishName;
    }

    public String getdishPrice() {
        return this.dishPrice;
    }

    public void setdishPrice(String dishPrice) {
        this.dishPrice = dishPrice;
    }

    public String getdishPicLink() {
        return this.dishPicLink;
    }

    public void setdishPicLink(String dishPicLink) {
        this.dishPicLink = dishPicLink;
    }

    public String getdishID() {
        return this.dishID;
    }

    public void setdishID(String dishID) {
        this.dishID = dishID;
    }

    public String getdishCatName() {
        return this.dishCatName;
    }

    public void setdishCatName(String dishCatName) {
        this.dishCatName = dishCatName;
    }

    public String getdishQuantity() {
        return this.dishQuantity;
    }

    public void setdishQuantity(String dishQuantity) {
        this.dishQuantity = dishQuantity;
    }

    public List<String> getoptionsAddons() {
        return this.optionsAddons;
    }

    public void setoptionsAddons(List<String> optionsAddons) {
        this.optionsAddons = optionsAddons;
    }
}
