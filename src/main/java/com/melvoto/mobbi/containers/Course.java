/*
 * Represents one course a student took: its name, teacher, group code, points, term and the lists
 * of final and mid grades. It is built from a JSON object whose group, name, teacher and
 * grade-array keys are required. Courses sort by name and count as equal when their courseId
 * values match.
 */
package com.melvoto.mobbi.containers;

import android.support.annotation.NonNull;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Course implements Comparable<Course>{
    private double points;

    public String courseName = null;
    public String teacher = null;

    public ArrayList<FinalGrade> finalGrades = new ArrayList<FinalGrade>();
    public ArrayList<MidGrade> midGrades = new ArrayList<MidGrade>();
    public long courseId;
    public String mGroupStr;
    public String date;
    public String semester;
    public String year;
    
    public Course(){

    }


    /**
     * points, date, semester and year are optional. A non-numeric points value throws
     * NumberFormatException out of the constructor. An empty year becomes null, so callers need to
     * test only for null.
     */
    public Course(JSONObject c) throws JSONException {
        String g1 = c.getString("group1");
        String g2 = c.getString("group2");
        String g3 = c.getString("group3");
        // Joins the three group parts with dashes, for example "10", "2" and "1" give "10-2-1".
        this.setGroupStr(g1, g2, g3);
        this.courseName = c.getString("name");
        this.teacher = c.getString("teacher");

        if (!c.isNull("points")) {
            this.setPoints(c.getString("points"));
        }
        if (!c.isNull("date")) {
            this.date= c.getString("date");
        }
        if (!c.isNull("semester")) {
            this.semester= c.getString("semester");
        }
        if (!c.isNull("year")) {
           this.year= c.getString("year");
        }
        if(this.year!=null&&this.year.isEmpty()){
        	this.year=null;
        }
        JSONArray finalGrades = c.getJSONArray("finalGrades");
        for (int i = 0, arrayLength = finalGrades.length(); i < arrayLength; i++) {
            this.addGrade(finalGrades.getJSONObject(i));
        }

        JSONArray midGrades = c.getJSONArray("midGrades");
        for (int i = 0, arrayLength = midGrades.length(); i < arrayLength; i++) {
            this.addMidGrade(midGrades.getJSONObject(i));
        }
    }

    public void addGrade(JSONObject g) throws JSONException {
    	this.finalGrades.add(new FinalGrade(g));
    }

    public void addMidGrade(JSONObject g) throws JSONException {
    	this.midGrades.add(new MidGrade(g));
    }

    public String getCourseName() {
        if (this.courseName != null) {
            return this.courseName;
        }

        return "";
    }

    public String getTeacherName() {
        if (this.teacher != null) {
            return this.teacher;
        }

        return "";
    }

    /**
     * Scans from the last grade backwards and returns the first one whose grade text is not empty.
     * If none qualifies, it returns the element at index 0, or null when the list is empty.
     */
    public FinalGrade getFinalGrade() {
        FinalGrade retFg = null;
        for (int i = finalGrades.size()-1; i >= 0; i--) {
            retFg = finalGrades.get(i);
            if (retFg != null && retFg.grade != null && !retFg.grade.equals("")) {
                break;
            }
        }

        return retFg;
    }

    public double getPoints() {
        return this.points;
    }

    public void setPoints(double points) {
        this.points = points;
    }

    public void setPoints(String points) {
        this.points = Double.parseDouble(points);
    }
    
    public long getId() {
    	return this.courseId;
    }

	public void setGroupStr(String g1, String g2, String g3) {
		this.mGroupStr = g1 + "-" + g2 + "-" + g3;
	}

	/**
	 * getCourseName never returns null, so courses without a name sort as an empty string, ahead
	 * of named ones.
	 */
	@Override
	public int compareTo(@NonNull Course another) {
		String name1 = this.getCourseName();
		String name2 = another.getCourseName();
		if(name1 == null){
			name1 = "";
		}
		if(name2 == null){
			name2 = "";
		}
		return name1.compareTo(name2);
	}
	
	/**
	 * Identity rests on courseId alone, and the JSON constructor does not set that field.
	 */
	@Override
	public boolean equals(Object o) {
		if(this == o){
			return true;
		}
		if(!(o instanceof Course)){
			return false;
		}
		Course c = (Course)o;
		return c.getId() == this.courseId;
	}
}
