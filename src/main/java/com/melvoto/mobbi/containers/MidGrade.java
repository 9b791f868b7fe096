/*
 * Reads one graded component of a course from JSON: its name, percentage, exam round, grade, date
 * and notebook details.
 */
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
     * Every key is optional: an absent or JSON null key leaves its string field null and
     * isNotebookExist false. A present key must have a type the getter accepts, or a JSONException
     * is thrown. getString returns numbers as text, so a numeric grade arrives as a string such as
     * 90.
     */
    public MidGrade(JSONObject midGrade) throws JSONException {
        this();

        if (midGrade.isNull("name") == false) {
            this.name = midGrade.getString("name");
        }
        if (midGrade.isNull("percentage") == false) {
            this.percentage = midGrade.getString("percentage");
        }
        if (midGrade.isNull("moed") == false) {
            this.moed = midGrade.getString("moed");
        }
        if (midGrade.isNull("grade") == false) {
            this.grade = midGrade.getString("grade");
        }
        if (midGrade.isNull("date") == false) {
            this.date = midGrade.getString("date");
        }
        if (midGrade.isNull("notebookExist") == false) {
            this.isNotebookExist = midGrade.getBoolean("notebookExist");
        }
        if (midGrade.isNull("notebookIndex") == false) {
            this.notebookIndex = midGrade.getString("notebookIndex");
        }
        if (midGrade.isNull("notebookNumber") == false) {
            this.notebookNumber = midGrade.getString("notebookNumber");
        }
    }


}
