/*
 * Pairs an option name with a list of price strings; the list starts empty, but the two-argument
 * constructor and setpriceList replace it with the caller's list reference as given.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import java.util.ArrayList;
import java.util.List;

public class tDishOption {

    private String name;
    private List<String> priceList = new ArrayList<String>();

    public tDishOption(){
    }

    public tDishOption(String name, List priceList){
        this.name = name;
        this.priceList = priceList;
    }

    public String getname(){
        return name;
    }
    public void setname(String name){
        this.name = name;
    }

    public List getpriceList(){
        return priceList;
    }
    public void setpriceList(List priceList){
        this.priceList = priceList;
    }
}
