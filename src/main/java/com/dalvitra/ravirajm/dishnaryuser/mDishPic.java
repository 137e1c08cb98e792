/*
 * Holds five strings, date, uid, value, source and aid, behind plain getters and setters. The
 * empty constructor leaves all of them null.
 */
package com.dalvitra.ravirajm.dishnaryuser;

public class mDishPic {

    private String date, uid, value,source,aid;

    public mDishPic()
    {

    }
    /**
     * The arguments map one-to-one to fields in declaration order.
     */
    public mDishPic(String date, String uid, String value,String source, String aid)
    {
        this.date= date;
        this.uid= uid;
        this.value=value;
        this.source= source;
        this.aid=aid;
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

    public String getsource()
    {
        return source;
    }

    public void setsource(String source)
    {
        this.source= source;
    }

    public String getaid()
    {
        return aid;
    }

    public void setaid(String aid)
    {
        this.aid= aid;
    }

}
