/*
 * Holds one category's Category, catID and catDes strings. It offers an empty constructor for
 * setter-filled instances and a full constructor that sets all three.
 */
package com.dalvitra.ravirajm.dishnaryuser;

public class mCategory {
    private String Category,catID,catDes;
    public mCategory()
    {

    }
    /**
     * The argument order matches the field order: Category, catID, catDes.
     */
    public mCategory(String Category,String catID,String catDes)
    {
        this.Category= Category;
        this.catID= catID;
        this.catDes= catDes;
    }

    public String getCategory()
    {
        return Category;
    }

    public void setCategory(String Category)
    {
        this.Category= Category;
    }

    public String getcatID()
    {
        return catID;
    }

    public void setcatID(String catID)
    {
        this.catID=catID;
    }


    public String getcatDes()
    {
        return catDes;
    }

    public void setcatDes(String catDes)
    {
        this.catDes= catDes;
    }
}
