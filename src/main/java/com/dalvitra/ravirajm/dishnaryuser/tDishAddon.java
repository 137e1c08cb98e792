package com.dalvitra.ravirajm.dishnaryuser;

/**
 * One add-on of a dish, named with its price, e.g. "Cheese  ₹20".
 */
public class tDishAddon {

    private String name;

    public tDishAddon(String name){
        this.name = name;
    }

    public String getname(){
        return name;
    }
}
