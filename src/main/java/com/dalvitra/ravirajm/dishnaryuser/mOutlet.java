/*
 * Holds seven Strings, location, originID, address, phone, longi, lati and outletID, behind plain
 * getters and setters. The empty constructor leaves them all null.
 */
package com.dalvitra.ravirajm.dishnaryuser;

public class mOutlet {
    /**
     * longi and lati are stored as Strings, so a caller needing numbers must parse them and handle
     * null or malformed text.
     */
    private String location, originID, address, phone, longi, lati, outletID;

    public mOutlet()
    {

    }
    /**
     * Arguments follow the field declaration order. outletID comes last, after longi and lati.
     */
    public mOutlet(String location, String originID, String address, String phone, String longi, String lati, String outletID)
    {
        this.location= location;
        this.originID= originID;
        this.address= address;
        this.phone= phone;
        this.longi= longi;
        this.lati= lati;
        this.outletID= outletID;
    }

    public String getlocation()
    {
        return location;
    }

    public void setlocation(String location)
    {
        this.location= location;
    }

    public String getoriginID()
    {
        return originID;
    }

    public void setoriginID(String originID)
    {
        this.originID= originID;
    }

    public String getaddress()
    {
        return address;
    }

    public void setaddress(String address)
    {
        this.address= address;
    }

    public  String getphone()
    {
        return phone;
    }

    public void setphone(String phone)
    {
        this.phone= phone;
    }

    public String getlongi()
    {
        return longi;
    }

    public void setlongi(String longi)
    {
        this.longi= longi;
    }

    public String getlati()
    {
        return lati;
    }

    public void setlati(String lati)
    {
        this.lati= lati;
    }
    public String getoutletID()
    {
        return outletID;
    }

    public void setoutletID(String outletID)
    {
        this.outletID= outletID;
    }

}
