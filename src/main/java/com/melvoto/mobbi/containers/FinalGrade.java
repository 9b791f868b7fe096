/*
 * Reads one final grade from JSON, where grade and moed are required and date is optional; empty
 * grade or date strings are stored as null.
 */
package com.melvoto.mobbi.containers;

import org.json.JSONException;
import org.json.JSONObject;

public class FinalGrade {

    public String grade;
    public String moed;
    public String date;

    public FinalGrade(){
    }

    public FinalGrade(JSONObject examGrade) throws JSONException {
        this.grade = examGrade.getString("grade");
        this.moed = examGrade.getString("moed");

        if (examGrade.isNull("date") == false) {
            this.date = examGrade.getString("date");
        }
        if (this.grade != null && this.grade.isEmpty()) {//change empty grade to null
            this.grade = null;
        }
        if (this.date != null && this.date.isEmpty()) {//change empty date to null
            this.date = null;
        }
    }

    public int getIntGrade() throws NumberFormatException{
        // Throws NumberFormatException for a null or non-numeric grade; "85" gives 85.
        return Integer.parseInt(this.grade);
    }

}
