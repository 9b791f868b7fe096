/*
 * Turns server JSON into exam records, each copying its identifying fields from a Course, and
 * gives them an ordering and time checks built on one parsed moment. The JSON constructor parses
 * the date and hour strings once into calDate. compareTo, isBefore and getDate parse on demand
 * when calDate is still null, as it is for objects made by the no-arg constructor. The two static
 * list builders share one helper that gives every exam of a course the same Course object and id.
 * getClosestExam and isToday work from the current clock.
 */
package com.melvoto.mobbi.containers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.melvoto.mobbi.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamDates implements Comparable<ExamDates>{

    public long calendarEventID;
    public Course mCourse = new Course();
    public long courseId;
    public String courseName;
    public String teacherName;
    public String semester;
    public String year;
    public String courseNumber;
    public String room;
    public String building;
    public String mDate;
    public String hour;
    public String moed;
    public String state;
    /**
     * Moment of the exam, built from mDate and hour; null until setDate runs, and set to the time
     * of parsing when the strings do not match the pattern.
     */
    private Date calDate = null;

    public ExamDates() {
    }

    public ExamDates(Course course, JSONObject JSONexamDate) throws JSONException {
        this();
        this.mCourse = course;
        this.courseId = course.courseId;
        this.courseName = course.courseName;
        this.teacherName = course.teacher;
        this.courseNumber = course.mGroupStr;
        this.semester = course.semester;
        this.year = course.year;

        if (JSONexamDate.isNull("moed") == false) {
            this.moed = JSONexamDate.getString("moed");
        }

        if (JSONexamDate.isNull("date") == false) {
            this.mDate = JSONexamDate.getString("date");
        }
        if (JSONexamDate.isNull("hour") == false) {
            this.hour = JSONexamDate.getString("hour");
        }
        // Runs only after date and hour are read, since it parses both; a missing one becomes the
        // text null, the parse fails and the exam takes the current time.
        setDate();

        if (JSONexamDate.isNull("building") == false) {
            this.building = JSONexamDate.getString("building");
        }
        if (JSONexamDate.isNull("room") == false) {
            this.room = JSONexamDate.getString("room");
        }
        if (JSONexamDate.isNull("state") == false) {
            this.state = JSONexamDate.getString("state");
        }
    }

    private void setDate(){
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm",  Locale.ENGLISH);
            calDate = simpleDateFormat.parse(this.mDate + " " + this.hour);
        } catch (ParseException e) {
            calDate = new Date();
        }

    }

    /**
     * Returns null unless detailsExist is present and true and courseResult is not null; otherwise
     * returns a list holding the exams of that single course.
     */
    public static ArrayList<ExamDates> setExamsDetailsList(JSONObject response) throws JSONException {
        ArrayList<ExamDates> examDatesList = null;
        if (response.isNull("detailsExist") == false) {
            if (response.getBoolean("detailsExist") && response.isNull("courseResult") == false) {
                examDatesList = new ArrayList<>();

                JSONObject JSONcourseDate = response.getJSONObject("courseResult");

                setExamsListHelper(examDatesList, JSONcourseDate);
            }
        }
        return examDatesList;
    }

    private static void setExamsListHelper(ArrayList<ExamDates> examDatesList,
                                            JSONObject JSONcourseDate) throws JSONException {
        Course course = new Course(JSONcourseDate);
        // The database tells exams apart by course (gCourseID), so the course gets an id from its
        // number, the same for its exams in the list and in the details.
        course.courseId = course.mGroupStr.hashCode();

        // examDetails is required here: getJSONArray throws when it is missing, and an empty array
        // adds nothing.
        JSONArray JSONexamDates = JSONcourseDate.getJSONArray("examDetails");

        int numOfExams = JSONexamDates.length();
        for (int j=0 ;  j<numOfExams; ++j) {
            ExamDates examDate = new ExamDates(course, JSONexamDates.getJSONObject(j));

            examDatesList.add(examDate);
        }
    }

    /**
     * Returns null when courses is absent or null; otherwise returns all exams of all courses, in
     * response order, in one flat list.
     */
    public static ArrayList<ExamDates> setExamsList(JSONObject response) throws JSONException {
        ArrayList<ExamDates> examDatesList = null;
        if (response.isNull("courses") == false) {
            examDatesList = new ArrayList<>();
            JSONArray JSONcoursesList = response.getJSONArray("courses");
            int numOfCourses = JSONcoursesList.length();
            for (int i=0 ;  i<numOfCourses; ++i) {
                JSONObject JSONcourseDate = JSONcoursesList.getJSONObject(i);
                setExamsListHelper(examDatesList, JSONcourseDate);
            }
        }
        return examDatesList;
    }

    @Override
    public int compareTo(@NonNull ExamDates otherDates) {
        if(this.calDate == null){
            this.setDate();
        }
        if(otherDates.calDate == null){
            otherDates.setDate();
        }
        return this.calDate.compareTo(otherDates.calDate);
    }

    public boolean isBefore(Date now){
        if(this.calDate == null){
            this.setDate();
        }
        return this.calDate.before(now);
    }
    /**
     * The 15 minute shift is 15 * 60 * 1000 = 900000 ms, so an exam at 10:00 still counts as not
     * before until 10:15.
     */
    public boolean isBeforeWithDelay(Date now){//15min delay
        final int ONE_MINUTE = 60*1000;
        final int MINUTES_DELAY = 15;
        Date delayedNow = new Date(now.getTime() - MINUTES_DELAY*ONE_MINUTE);
        return this.isBefore(delayedNow);
    }

    /**
     * Returns the index of the first exam, in list order, that began no more than 15 minutes ago
     * or lies ahead. It returns -1 for an empty list or when every exam is past, and gives the
     * nearest exam only if the list is sorted.
     */
    public static int getClosestExam(ArrayList<ExamDates> examDatesList){
        int size = examDatesList.size();
        int index = -1;
        Date now = new Date();
        for(int i=0; i<size; ++i){
            if(examDatesList.get(i).isBeforeWithDelay(now) == false){
                index = i;
                break;
            }
        }
        return index;
    }

    public boolean isToday(){
        return Utils.trimDates(calDate).equals(Utils.trimDates(new Date()));
    }

    public long getDate(){
        if(this.calDate == null){
            this.setDate();
        }
        return this.calDate.getTime();
    }

    /**
     * Gives an empty string without a building, the building alone without a room, and otherwise
     * both joined by one space.
     */
    public String getLocation() {
        String location = "";
        if(building == null){
            return location;
        }
        if(room == null){//without room
            location = building;
        } else {//with room
            location = building + " " + room;
        }
        return location;
    }

    public String getDateString(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getDate());
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so day runs 0 to 6; for a Monday
        // exam, day is 1.
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        int dayResId = Utils.getLongHebrewDayRes(day);
        // When no day resource is found the plain date string is shown; otherwise the date is
        // followed by the day name in parentheses.
        if (dayResId == -1) {
            return this.mDate;
        } else {
            return String.format("%1$s (%2$s)", this.mDate, context.getString(dayResId));
        }
    }
}
