/*
 * Holds a resID, catID and dishID triple as Strings. The empty constructor leaves all three null
 * for setters to fill.
 */
package com.dalvitra.ravirajm.dishnaryuser;

public class mDishSearchResults {
    private String resID,dishID,catID;
    public mDishSearchResults()
    {

    }
    /**
     * The order is resID, catID, dishID, which is not the field declaration order. Mixing up the
     * two ID slots still compiles.
     */
    public mDishSearchResults(String resID, String catID, String dishID) {
        this.resID= resID;
        this.dishID= dishID;
        this.catID= catID;

    }


    public String getresID()
    {
        return resID;
    }

    public void setresID(String resID)
    {
        this.resID= resID;
    }

    public String getcatID()
    {
        return catID;
    }

    public void setcatID(String catID)
    {
        this.catID= catID;
    }

    public String getdishID()
    {
        return dishID;
    }

    public void setdishID(String dishID)
    {
        this.dishID= dishID;
    }

}
