/*
 * Parses a grades response into a course list, the student's name and the available years. The
 * "courses", "studentName" and "years" keys are required: if any is missing, the constructor
 * throws JSONException. The no-argument constructor leaves every field null.
 */
package com.melvoto.mobbi.containers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursesListHolder {
    public ArrayList<Course> mList;
    public String[] mYears;
    public String mStudentName;

    public CoursesListHolder() {

    }
    
    public CoursesListHolder(JSONObject result) throws JSONException {
    	this();
        JSONArray courses = result.getJSONArray("courses");
        mList = new ArrayList<Course>();
        for (int i = 0, arrayLength = courses.length(); i < arrayLength; i++) {
            JSONObject course = courses.getJSONObject(i);
            mList.add(new Course(course));
        }

        mStudentName = result.getString("studentName");

        JSONArray yearsArray = result.getJSONArray("years");
        mYears = new String[yearsArray.length()];
        // Years are copied in server order; nothing here sorts them or removes duplicates.
        for(int i = 0, arrayLength = mYears.length; i < arrayLength; i++){
        	mYears[i] = yearsArray.getString(i);
        }
    }
}
