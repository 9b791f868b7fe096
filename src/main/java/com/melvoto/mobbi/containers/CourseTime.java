/*
 * Represents one scheduled meeting of a course: number, teacher, name, hours, room, building,
 * term, type and weekday. A value of -1 or null marks a field that is not set. It is built from a
 * JSON object and written back by getJson as JSON whose values are URL-encoded. weakCopy merges in
 * only the fields another instance has set, and instances sort by start hour.
 */
package com.melvoto.mobbi.containers;

import android.support.annotation.NonNull;

import com.melvoto.mobbi.Utils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseTime implements Comparable<CourseTime>{
	public int timeTableID = -1;
	public int courseID = -1;
	public String number;
	public String teacher;
	public String cName;
	public String startHour;
	public String endHour;
	public int startHourInt = -1;
	public int endHourInt = -1;
	public String roomNum;
	public String building;
	public String year;
	public String semester;
	public String type;
	public int day = -1;
	
	/**
	 * Each text value has its quotes escaped and is then URL-encoded, and null is written as an
	 * empty string. day is written as a quoted number, -1 when unset. On any exception the result
	 * is "{}".
	 */
	public String getJson(){
		String retStr = "{}";
		try{
			retStr = String
					.format(JSON_FORMAT,
							URLEncoder
									.encode(number == null ? "" : number
											.replace("\"", "\\\""),
											"UTF-8"), URLEncoder
									.encode(teacher == null ? "" : teacher
											.replace("\"", "\\\""), "UTF-8"),
							URLEncoder.encode(
									cName == null ? "" : cName.replace("\"",
											"\\\""), "UTF-8"),
							URLEncoder.encode(
									startHour == null ? "" : startHour
											.replace("\"", "\\\""), "UTF-8"),
							URLEncoder.encode(
									endHour == null ? "" : endHour.replace("\"",
											"\\\""), "UTF-8"),
							URLEncoder
									.encode(roomNum == null ? "" : roomNum
											.replace("\"", "\\\""), "UTF-8"),
							URLEncoder.encode(
									building == null ? "" : building.replace(
											"\"", "\\\""), "UTF-8"),
							URLEncoder.encode(
									type == null ? "" : type
											.replace("\"", "\\\""), "UTF-8"),
									
							URLEncoder.encode(year == null ? "" : year.replace(
											"\"", "\\\""), "UTF-8"),
							URLEncoder.encode(semester == null ? "" : semester
											.replace("\"", "\\\""), "UTF-8"),
							String.valueOf(day));
						
		} catch (Exception e){
			
		}
		return retStr;
	}
	
	public CourseTime(){
		
	}
	
	/**
	 * Fields still unset on ct leave this object's values in place; for example, ct.day of -1
	 * keeps this.day.
	 */
	public void weakCopy(CourseTime ct){
		if(ct.timeTableID != -1){
			this.timeTableID = ct.timeTableID;
		}
		
		if(ct.courseID != -1){
			this.courseID = ct.courseID;
		}
		
		if(ct.number != null){
			this.number = ct.number;
		}
		
		if(ct.teacher != null){
			this.teacher = ct.teacher;
		}
		
		if(ct.cName != null){
			this.cName = ct.cName;
		}
		
		if(ct.startHour != null){
			this.startHour = ct.startHour;
		}
		
		if(ct.endHour != null){
			this.endHour = ct.endHour;
		}
		
		if(ct.startHourInt != -1){
			this.startHourInt = ct.startHourInt;
		}
		
		if(ct.endHourInt != -1){
			this.endHourInt = ct.endHourInt;
		}
		
		if(ct.roomNum != null){
			this.roomNum = ct.roomNum;
		}
		
		if(ct.building != null){
			this.building = ct.building;
		}
		
		if(ct.year != null){
			this.year = ct.year;
		}
		
		if(ct.semester != null){
			this.semester = ct.semester;
		}
		
		if(ct.type != null){
			this.type = ct.type;
		}
		
		if(ct.day != -1){
			this.day = ct.day;
		}
	}
	
	/**
	 * Returns the value Utils gives for this day index, which is an int rather than the day's
	 * text.
	 */
	public int getHebrewDay(){
		return Utils.getLongHebrewDayRes(this.day);
	}
	
	/**
	 * Dashes are dropped before parsing, so "12-345-67" gives 1234567, and unparsable text gives
	 * -1. A null argument throws, because replace runs outside the try.
	 */
	public void setID(String courseNumber){
		String numStr = courseNumber.replace("-", "");
		try{
			this.courseID = Integer.parseInt(numStr);
		} catch (Exception e){
			this.courseID = -1;
		}
	}
	
	/**
	 * If startHour is not a plain integer, endHourInt is never parsed; if only endHour fails,
	 * startHourInt has already changed.
	 */
	public void setHoursInt(){
		try{
			this.startHourInt = Integer.parseInt(this.startHour);
			this.endHourInt = Integer.parseInt(this.endHour);
		} catch (Exception e){
			
		}
	}
	
	/**
	 * Every key is optional; a missing key or a JSON null leaves the default. setHoursInt runs
	 * only after both hour strings have been read.
	 */
	public CourseTime(JSONObject cObject) throws JSONException{
		this();
		if(!cObject.isNull("number")){
			this.number = cObject.getString("number");
			this.setID(this.number);
		}
		 if(!cObject.isNull("teacher")){
			 this.teacher = cObject.getString("teacher");
		 }
		 if(!cObject.isNull("name")){
			 this.cName = cObject.getString("name");
		 }
		 if(!cObject.isNull("startHour")){
			 this.startHour = cObject.getString("startHour");
		 }
		 if(!cObject.isNull("endHour")){
			 this.endHour = cObject.getString("endHour");
		 }
		 this.setHoursInt();
		 if(!cObject.isNull("classNum")){
			 this.roomNum = cObject.getString("classNum");
		 }
		 if(!cObject.isNull("building")){
			 this.building = cObject.getString("building");
		 }
		 if(!cObject.isNull("year")){
			 this.year = cObject.getString("year");
		 }
		 if(!cObject.isNull("semester")){
			 this.semester = cObject.getString("semester");
		 }
		 if(!cObject.isNull("type")){
			 this.type = cObject.getString("type");
		 }
		 if(!cObject.isNull("day")){
			 this.day = cObject.getInt("day");
		 }
	}
	
	/**
	 * The placeholders are filled in getJson's argument order, with day as the eleventh.
	 */
	private static final String JSON_FORMAT = "{\"number\":\"%1$s\",\"teacher\":\"%2$s\",\"name\":\"%3$s\",\"startHour\":\"%4$s\",\"endHour\":\"%5$s\",\"classNum\":\"%6$s\",\"building\":\"%7$s\",\"type\":\"%8$s\",\"year\":\"%9$s\",\"semester\":\"%10$s\",\"day\":\"%11$s\"}";

	/**
	 * Orders by startHourInt only, so unset hours (-1) come first and two meetings at the same
	 * hour compare as equal, even on different days.
	 */
	@Override
	public int compareTo(@NonNull CourseTime another) {
		if(this.startHourInt == another.startHourInt){
			return 0;
		} else if(this.startHourInt < another.startHourInt){
			return -1;
		}
		
		return 1;
	}
	
}
