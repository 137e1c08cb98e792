/*
 * Holds a review's date, uid and value as Strings. The empty constructor leaves all three null
 * until the setters fill them.
 */
package com.dalvitra.ravirajm.dishnaryuser;

public class mDishReview {

    private String date,uid,value;

    public mDishReview()
    {

    }
    /**
     * Takes the three values in declaration order.
     */
    public mDishReview(String date, String uid, String value)
    {
        this.date= date;
        this.uid= uid;
        this.value= value;
    }

    public String getdate()
    {
        return date;
    }

    public void setdate(String date)
    {
        this.date= date;
    }

    public String getuid()
    {
        return uid;
    }

    public void setuid(String uid)
    {
        this.uid= uid;
    }


    public String getvalue()
    {
        return value;
    }

    public void setvalue(String value)
    {
        this.value= value;
    }
}
