package com.dalvitra.ravirajm.dishnaryuser;

/**
 * A dish name in the search list, with "N dishes" or "@restaurant" under it.
 */
public class mDishSearch {
    private String PostTitle,PostSubTitle;

    public mDishSearch(String PostTitle,String PostSubTitle)
    {
        this.PostTitle= PostTitle;
        this.PostSubTitle= PostSubTitle;
    }

    public String getPostTitle()
    {
        return PostTitle;
    }

    public String getPostSubTitle()
    {
        return PostSubTitle;
    }
}
