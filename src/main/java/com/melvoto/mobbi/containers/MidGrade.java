package com.melvoto.mobbi.containers;

import org.json.JSONException;
import org.json.JSONObject;

public class MidGrade {

    public String name;
    public String percentage;
    public String moed;
    public String grade;
    public String date;
    public boolean isNotebookExist;
    public String notebookIndex;
    public String notebookNumber;

    public MidGrade() {
    }

    /**
     * Every key is optional. Missing keys leave the strings null and isNotebookExist false.
     */
    public MidGrade(JSONObject course) throws JSONException {
        this();

        if (course.isNull("name") == false) {
            this.name = course.getString("name");
        }
        if (course.isNull("percentage") == false) {
            this.percentage = course.getString("percentage");
        }
        if (course.isNull("moed") == false) {
            this.moed = course.getString("moed");
        }
        if (course.isNull("grade") == false) {
            this.grade = course.getString("grade");
        }
        if (course.isNull("date") == false) {
            this.date = course.getString("date");
        }
        if (course.isNull("notebookExist") == false) {
            this.isNotebookExist = course.getBoolean("notebookExist");
        }
        if (course.isNull("notebookIndex") == false) {
            this.notebookIndex = course.getString("notebookIndex");
        }
        if (course.isNull("notebookNumber") == false) {
            this.notebookNumber = course.getString("notebookNumber");
        }
    }


}
