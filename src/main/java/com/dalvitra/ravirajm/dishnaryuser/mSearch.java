package com.dalvitra.ravirajm.dishnaryuser;

/**
 * A restaurant in the search list: its name, its place and its key.
 */
public class mSearch {
    private String PostTitle,PostSubTitle,resID;

    public mSearch(String PostTitle,String PostSubTitle,String resID)
    {
        this.PostTitle= PostTitle;
        this.PostSubTitle= PostSubTitle;
        this.resID= resID;
    }

    public String getPostTitle()
    {
        return PostTitle;
    }

    public String getPostSubTitle()
    {
        return PostSubTitle;
    }

    public String getresID()
    {
        return resID;
    }
}
