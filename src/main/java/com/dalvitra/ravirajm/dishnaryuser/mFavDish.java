/*
 * Holds seven Strings, date, value, type, resID, catID, dishID and city, behind plain getters and
 * setters. The empty constructor leaves every field null.
 */
package com.dalvitra.ravirajm.dishnaryuser;

public class mFavDish {
    private String date, value, type, resID, catID, dishID, city;

    public  mFavDish()
    {

    }
    /**
     * Arguments follow the field declaration order exactly. Since all seven are Strings, a
     * misplaced argument is not caught at compile time.
     */
    public mFavDish(String date, String value, String type, String resID,String catID,String dishID,String city)
    {
        this.date= date;
        this.value= value;
        this.type= type;
        this.resID= resID;
        this.catID=catID;
        this.dishID= dishID;
        this.city= city;
    }

    /**
     * Every accessor returns or stores the reference as given, with no checks, so null is accepted
     * throughout.
     */
    public String getdate()
    {
        return date;
    }

    public void setdate(String date)
    {
        this.date= date;
    }

    public String getvalue()
    {
        return value;
    }

    public void setvalue(String value)
    {
        this.value= value;
    }

    public String gettype()
    {
        return type;
    }

    public void settype(String type)
    {
        this.type= type;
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
        this.catID=catID;
    }

    public String getdishID()
    {
        return dishID;
    }

    public void setdishID(String dishID)
    {
        this.dishID=dishID;
    }

    public String getcity()
    {
        return city;
    }

    public void setcity(String city)
    {
        this.city= city;
    }
}
