/*
 * Creates the "mobbi.db" database at version 1. onCreate makes the core tables for login, globals,
 * years, courses, grades, mid grades, time table, buildings and vacations, then calls the four
 * static steps for exams, push messages, restaurants and calendar events. onUpgrade does nothing,
 * so new tables come only from the static steps, which take an open database and can be called
 * from outside. Every statement is CREATE TABLE IF NOT EXISTS: running one again leaves an
 * existing table and its rows untouched, and it also never adds a column to a table that already
 * exists.
 */
package com.melvoto.mobbi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the app's tables. The tables added by later app versions are made by the static steps,
 * which HomeActivity.doFirstRunAfterUpgrade runs again on a fresh install and after an upgrade, so
 * each step only creates what does not exist yet.
 */
public class DBCreator extends SQLiteOpenHelper {

    /**
     * The file name on the device; a different name opens a separate, empty database.
     */
    private static final String DB_NAME = "mobbi.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which does nothing, so a higher number
     * alone adds no table.
     */
    private static final int DB_VERSION = 1;

    public DBCreator(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // cookieID is an INTEGER PRIMARY KEY, which SQLite fills with the rowid when an insert
        // gives no value.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DBConsts.student_details_t + " ("
                + DBConsts.cookieID_tc + " INTEGER PRIMARY KEY, "
                + DBConsts.cookieStr_tc + " TEXT, "
                + DBConsts.studentID_tc + " TEXT, "
                + DBConsts.password_tc + " TEXT, "
                + DBConsts.guid_tc + " TEXT, "
                + DBConsts.average_tc + " TEXT, "
                + DBConsts.student_name_tc + " TEXT, "
                + DBConsts.g_date_tc + " TEXT)");

        // A key-value table in which each id, such as the restaurant tab position RestActivity
        // saves, keys one int and one string value.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DBConsts.globals_t + " ("
                + DBConsts.globals_id_tc + " INTEGER PRIMARY KEY, "
                + DBConsts.globals_int_value_tc + " INTEGER, "
                + DBConsts.globals_string_value_tc + " TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + DBConsts.years_t + " ("
                + DBConsts.yearID_tc + " INTEGER PRIMARY KEY, "
                + DBConsts.year_tc + " TEXT)");

        // points is REAL, so fractional points are kept, while year and semester are text.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DBConsts.courses_t + " ("
                + DBConsts.courseID_tc + " INTEGER PRIMARY KEY, "
                + DBConsts.course_id_str_tc + " TEXT, "
                + DBConsts.name_tc + " TEXT, "
                + DBConsts.teacher_tc + " TEXT, "
                + DBConsts.points_tc + " REAL, "
                + DBConsts.date_tc + " TEXT, "
                + DBConsts.semester_tc + " TEXT, "
                + DBConsts.year_tc + " TEXT)");

        // No column name is shared with courses, which DBManager joins with this table.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DBConsts.grades_t + " ("
                + DBConsts.gradeID_tc + " INTEGER PRIMARY KEY, "
                + DBConsts.gCourseID_tc + " INTEGER, "
                + DBConsts.grade_tc + " TEXT, "
                + DBConsts.moed_tc + " TEXT, "
                + DBConsts.g_date_tc + " TEXT)");

        // Uses the same column names as grades for the id, course, moed, grade and date. It adds a
        // name, a percentage and notebook fields, and only notebook_exist among those is an
        // INTEGER.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DBConsts.mid_grades_t + " ("
                + DBConsts.gradeID_tc + " INTEGER PRIMARY KEY, "
                + DBConsts.gCourseID_tc + " INTEGER, "
                + DBConsts.name_tc + " TEXT, "
                + DBConsts.percentage_tc + " TEXT, "
                + DBConsts.moed_tc + " TEXT, "
                + DBConsts.grade_tc + " TEXT, "
                + DBConsts.g_date_tc + " TEXT, "
                + DBConsts.notebookIndex_tc + " TEXT, "
                + DBConsts.notebook_exist_tc + " INTEGER, "
                + DBConsts.notebook_number_tc + " TEXT)");

        // day and both hours are INTEGER here, while course number, room, building, year and
        // semester are text.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DBConsts.time_table_t + " ("
                + DBConsts.time_table_id_tc + " INTEGER PRIMARY KEY, "
                + DBConsts.gCourseID_tc + " INTEGER, "
                + DBConsts.day_tc + " INTEGER, "
                + DBConsts.course_number_tc + " TEXT, "
                + DBConsts.teacher_tc + " TEXT, "
                + DBConsts.name_tc + " TEXT, "
                + DBConsts.start_hour_tc + " INTEGER, "
                + DBConsts.end_hour_tc + " INTEGER, "
                + DBConsts.course_type_tc + " TEXT, "
                + DBConsts.room_num_tc + " TEXT, "
                + DBConsts.building_tc + " TEXT, "
                + DBConsts.year_tc + " TEXT, "
                + DBConsts.semester_tc + " TEXT)");

        // Has no INTEGER PRIMARY KEY, so its rows carry only SQLite's implicit rowid, and nothing
        // in the table stops two rows from having the same building number.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DBConsts.buildings_t + " ("
                + DBConsts.name_tc + " TEXT, "
                + DBConsts.building_number_tc + " INTEGER, "
                + DBConsts.location_lat_tc + " REAL, "
                + DBConsts.location_lng_tc + " REAL)");

        // Each vacation row holds a date as text plus a start and end hour as integers, under its
        // own primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DBConsts.vacation_dates_t + " ("
                + DBConsts.vacation_id_tc + " INTEGER PRIMARY KEY, "
                + DBConsts.date_tc + " TEXT, "
                + DBConsts.start_hour_tc + " INTEGER, "
                + DBConsts.end_hour_tc + " INTEGER, "
                + DBConsts.description_tc + " TEXT)");

        // The order of these calls does not matter, since no table refers to another through a
        // constraint.
        setExamDatesTable(db);
        addV8Changes(db);
        addV13Changes(db);
        addV15Changes(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The schema has one version; app upgrades run the steps from HomeActivity.
    }

    /**
     * examDates.startHour holds the exam's hour as text, such as "09:00".
     */
    public static void setExamDatesTable(SQLiteDatabase db) {
        // start_hour is TEXT in this table, while time_table and vacation_dates declare the same
        // column INTEGER, so code that reads the hour must know which table it came from.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DBConsts.exam_dates_t + " ("
                + DBConsts.exam_dates_id_tc + " INTEGER PRIMARY KEY, "
                + DBConsts.gCourseID_tc + " INTEGER, "
                + DBConsts.date_tc + " TEXT, "
                + DBConsts.name_tc + " TEXT, "
                + DBConsts.teacher_tc + " TEXT, "
                + DBConsts.course_number_tc + " TEXT, "
                + DBConsts.building_tc + " TEXT, "
                + DBConsts.room_num_tc + " TEXT, "
                + DBConsts.start_hour_tc + " TEXT, "
                + DBConsts.moed_tc + " TEXT, "
                + DBConsts.year_tc + " TEXT, "
                + DBConsts.semester_tc + " TEXT)");
    }

    /**
     * The push messages table.
     */
    public static void addV8Changes(SQLiteDatabase db) {
        // Each push message row holds a title, a date and the message body, all as text, under an
        // INTEGER PRIMARY KEY.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DBConsts.fcm_messages_t + " ("
                + DBConsts.fcm_messages_id_tc + " INTEGER PRIMARY KEY, "
                + DBConsts.title_tc + " TEXT, "
                + DBConsts.date_tc + " TEXT, "
                + DBConsts.message_tc + " TEXT)");
    }

    /**
     * The restaurants and their types. restTypes.restType holds the type's name, while
     * restaurants.restType holds the index of that type.
     */
    public static void addV13Changes(SQLiteDatabase db) {
        // rest_auto_id is the local key and rest_id a separate column. logo is a BLOB, so the
        // image bytes are stored in the row itself.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DBConsts.restaurants_t + " ("
                + DBConsts.rest_auto_id_tc + " INTEGER PRIMARY KEY, "
                + DBConsts.rest_id_tc + " INTEGER, "
                + DBConsts.restType_tc + " INTEGER, "
                + DBConsts.name_tc + " TEXT, "
                + DBConsts.address_tc + " TEXT, "
                + DBConsts.deliveries_tc + " INTEGER, "
                + DBConsts.deliveriesFromApp_tc + " INTEGER, "
                + DBConsts.isCoupon_tc + " TEXT, "
                + DBConsts.phoneNumber_tc + " TEXT, "
                + DBConsts.openHour_tc + " TEXT, "
                + DBConsts.closeHour_tc + " TEXT, "
                + DBConsts.fridayOpenHour_tc + " TEXT, "
                + DBConsts.fridayCloseHour_tc + " TEXT, "
                + DBConsts.kosher_tc + " TEXT, "
                + DBConsts.location_lat_tc + " REAL, "
                + DBConsts.location_lng_tc + " REAL, "
                + DBConsts.logo_tc + " BLOB, "
                + DBConsts.link_tc + " TEXT, "
                + DBConsts.description_tc + " TEXT, "
                + DBConsts.isClose_tc + " TEXT)");

        // rest_type_id is an INTEGER PRIMARY KEY, so rows inserted without an id get rowids in
        // insert order, starting from 1 in an empty table.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DBConsts.rest_type_t + " ("
                + DBConsts.rest_type_id_tc + " INTEGER PRIMARY KEY, "
                + DBConsts.restType_tc + " TEXT)");
    }

    /**
     * The calendar events made from the exams, kept so the next sync can delete them.
     */
    public static void addV15Changes(SQLiteDatabase db) {
        // The table name is a literal here, not a DBConsts constant, and the table has no primary
        // key. Each row pairs a year and a semester with one calendar event id.
        db.execSQL("CREATE TABLE IF NOT EXISTS examCalendarEvents ("
                + DBConsts.year_tc + " TEXT, "
                + DBConsts.semester_tc + " TEXT, "
                + DBConsts.event_ID_tc + " INTEGER)");
    }
}
