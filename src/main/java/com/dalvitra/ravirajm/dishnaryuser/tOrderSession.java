/*
 * Holds one order session as text (a date, a total and an id) plus a list of dish-line strings,
 * each with a getter and setter. The total is stored as given and is never computed from the dish
 * lines here.
 */
package com.dalvitra.ravirajm.dishnaryuser;

import java.util.ArrayList;
import java.util.List;

public class tOrderSession {

    private String sessionDate, sessionTotal,sessionID;

    /**
     * Empty by default, so the no-argument constructor never yields a null list; the constructor
     * and setter store the caller's list itself, so edits on either side are shared.
     */
    private List<String> sessionDishLine = new ArrayList<String>();

    public tOrderSession() {
    }

    public tOrderSession(String sessionDate, List<String> sessionDishLine, String sessionTotal, String sessionID) {
        this.sessionDate = sessionDate;
        this.sessionDishLine = sessionDishLine;
        this.sessionTotal = sessionTotal;
        this.sessionID = sessionID;
    }

    public String getsessionDate() {
        return this.sessionDate;
    }

    public void setsessionDate(String sessionDate) {
        this.sessionDate = sessionDate;
    }

    public List<String> getsessionDishLine() {
        return this.sessionDishLine;
    }

    public void setsessionDishLine(List<String> sessionDishLine) {
        this.sessionDishLine = sessionDishLine;
    }

    public String getsessionTotal() {
        return this.sessionTotal;
    }

    public void setsessionTotal(String sessionTotal) {
        this.sessionTotal = sessionTotal;
    }

    public String getsessionID() {
        return this.sessionID;
    }

    public void setsessionID(String sessionID) {
        this.sessionID = sessionID;
    }


}
