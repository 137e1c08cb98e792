/*
 * Holds a review's date, uid, value and rated as Strings. The empty constructor leaves all four
 * null.
 */
package com.dalvitra.ravirajm.dishnaryuser;

public class mResReview {

    /**
     * rated is a String, so any numeric comparison needs parsing by the caller.
     */
    private String date, uid, value,rated;

    public mResReview()
    {

    }
    /**
     * Takes the four values in declaration order, ending with rated.
     */
    public mResReview(String date, String uid, String value, String rated)
    {
        this.date= date;
        this.uid= uid;
        this.value= value;
        this.rated= rated;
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

    public String getrated()
    {
        return rated;
    }

    public void setrated(String rated)
    {
        this.rated= rated;
    }
}
