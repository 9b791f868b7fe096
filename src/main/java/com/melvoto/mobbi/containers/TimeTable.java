/*
 * Parses weekly timetables, one per semester: mTable holds one list per element of the table
 * array, in order, each listing the CourseTime entries of that element. setTimeTablesList builds
 * every semester's table and stamps each with the year from the response's top-level sYear, since
 * the constructor does not read a year.
 */
package com.melvoto.mobbi.containers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeTable {
    public String mSemester;
    public String mYear;
    public ArrayList<ArrayList<CourseTime>> mTable;

    public TimeTable(){
        mTable = new ArrayList<>();
    }

    public TimeTable(JSONObject JSONtimeTable) throws JSONException{
        this();

        // semester and table are required; a missing one throws JSONException.
        mSemester = JSONtimeTable.getString("semester");
        JSONArray JSONtimeTableArray = JSONtimeTable.getJSONArray("table");
        int numOfDays = JSONtimeTableArray.length();
        for (int j=0 ;  j<numOfDays; ++j) {
            ArrayList<CourseTime> courseTimeList = new ArrayList<>();
            JSONArray JSONcourseTimeArray = JSONtimeTableArray.getJSONArray(j);
            int numOfCourses = JSONcourseTimeArray.length();
            for (int k=0 ;  k<numOfCourses; ++k) {
                CourseTime reTime = new CourseTime(JSONcourseTimeArray.getJSONObject(k));
                courseTimeList.add(reTime);
            }
            mTable.add(courseTimeList);
        }
    }

    public static ArrayList<TimeTable> setTimeTablesList(JSONObject response) throws JSONException{
        ArrayList<TimeTable> timeTablesList = null;
        if(response.isNull("timeTable") == false) {
            JSONArray JSONtimeTablesList = response.getJSONArray("timeTable");
            // sYear is required whenever timeTable is present, and every table in the list gets
            // the same value.
            String hebYear = response.getString("sYear");
            int numOfSemesters = JSONtimeTablesList.length();
            timeTablesList = new ArrayList<>();
            for (int i=0 ;  i<numOfSemesters; ++i) {
                TimeTable timeTl = new TimeTable(JSONtimeTablesList.getJSONObject(i));
                timeTl.mYear = hebYear;
                timeTablesList.add(timeTl);
            }
        }
        return timeTablesList;
    }
}
