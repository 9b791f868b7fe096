/*
 * Bundles the timetables, buildings and vacation dates read from one response, each by its own
 * class's static parser, in that order; a JSONException from any of them aborts the whole call.
 */
package com.melvoto.mobbi.containers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InitialInfo {
    public ArrayList<TimeTable> timeTables;
    public ArrayList<Building> buildings;
    public ArrayList<VacationDate> vacationDates;

    public static InitialInfo setInitialInfo(JSONObject response) throws JSONException {
        InitialInfo initialInfo = new InitialInfo();
        initialInfo.timeTables = TimeTable.setTimeTablesList(response);
        initialInfo.buildings = Building.setBuildings(response);
        initialInfo.vacationDates = VacationDate.setVacationDates(response);
        return initialInfo;
    }
}
