/*
 * Stores the app's local data in SQLite and turns rows back into container objects. The data
 * covers the student's login details, courses with final and mid grades, academic years, weekly
 * timetable slots, exam dates and their calendar event ids, buildings, vacation dates, restaurants
 * and their types, push messages, and a key/value globals table. Public methods that touch the
 * database open it from the helper, run their queries and close it before returning, while private
 * helpers receive an already open database and leave closing to their caller. The bulk replace
 * methods delete the old rows, vacuum, and then insert the new set inside one transaction, which
 * is rolled back and rethrown on failure. Writes go through putStringInCv, which skips null or
 * empty strings, and most reads go through the set...FromDB mappers, which mostly copy only
 * non-NULL columns into the target object.
 */
package com.melvoto.mobbi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.melvoto.mobbi.containers.Building;
import com.melvoto.mobbi.containers.Course;
import com.melvoto.mobbi.containers.CourseTime;
import com.melvoto.mobbi.containers.CoursesListHolder;
import com.melvoto.mobbi.containers.ExamDates;
import com.melvoto.mobbi.containers.FcmMessage;
import com.melvoto.mobbi.containers.FinalGrade;
import com.melvoto.mobbi.containers.InitialInfo;
import com.melvoto.mobbi.containers.LoginInfo;
import com.melvoto.mobbi.containers.MidGrade;
import com.melvoto.mobbi.containers.Restaurant;
import com.melvoto.mobbi.containers.TimeTable;
import com.melvoto.mobbi.containers.VacationDate;

import java.util.ArrayList;
import java.util.Collections;

public class DBManager {

    /**
     * Helper that hands out the readable and writable databases used here; it also supplies the
     * static change steps that setV8Changes, setV13Changes, setV15Changes and createExamDatesTable
     * apply.
     */
    private DBCreator dbc;

    public DBManager(Context context) {
        dbc = new DBCreator(context);
    }

    /**
     * Replaces the stored student details with li, so StudentDetails keeps the single row that
     * getLoginInfo requires. Fields of li that are null or empty are not written to the new row.
     */
    public void insertLoginInfo(LoginInfo li) {
        ContentValues cv = new ContentValues();
        putStringInCv(cv,"cookieStr", li.cookie);
        putStringInCv(cv,"studentID", li.sId);
        putStringInCv(cv, "passwd", li.passwd);
        putStringInCv(cv, "guidCol", li.guid);
        putStringInCv(cv, "average", li.average);
        putStringInCv(cv, "studentName", li.studentName);
        putStringInCv(cv, "gradeDate", li.averageDate);

        SQLiteDatabase sqlDB = dbc.getWritableDatabase();

        //delete the old student details.
        try {
            // A failure of the delete or the vacuum is swallowed so that the insert below still
            // runs. VACUUM rebuilds the database file to reclaim freed space and cannot run inside
            // a transaction, which is why the methods here issue it before beginTransaction.
            sqlDB.execSQL("DELETE FROM StudentDetails");
            sqlDB.execSQL("vacuum");
        }catch (Exception e){}
        //insert the new student details to the DB.
        sqlDB.insert("StudentDetails", null, cv);
        sqlDB.close();
    }

    //deletes the loginInfo in the StudentDetails table
    public void deleteLoginInfo() {
        // After this runs, getLoginInfo finds zero rows and returns null.
        SQLiteDatabase sqlDB = dbc.getWritableDatabase();
        try{
            sqlDB.execSQL("DELETE FROM StudentDetails");
            sqlDB.execSQL("vacuum");
        }catch (Exception e){}
        sqlDB.close();
    }

    //return the loginInfo stored in the StudentDetails table
    public LoginInfo getLoginInfo() {
        SQLiteDatabase sqlDB = dbc.getReadableDatabase();
        // Reads all rows rather than just the first, so that the count below can detect a table
        // that does not hold exactly one row; the fields of li end up holding the last row read.
        Cursor fetchDB = sqlDB.query("StudentDetails", null, null, null, null, null, null);
        LoginInfo li = new LoginInfo();
        int numOfRows = 0;
        while (fetchDB != null && fetchDB.moveToNext()) {
            li.cookie = fetchDB.getString(fetchDB.getColumnIndex("cookieStr"));
            li.sId = fetchDB.getString(fetchDB.getColumnIndex("studentID"));
            li.passwd = fetchDB.getString(fetchDB.getColumnIndex("passwd"));
            li.guid = fetchDB.getString(fetchDB.getColumnIndex("guidCol"));
            li.average = fetchDB.getString(fetchDB.getColumnIndex("average"));
            li.studentName = fetchDB.getString(fetchDB.getColumnIndex("studentName"));
            li.averageDate = fetchDB.getString(fetchDB.getColumnIndex("gradeDate"));
            numOfRows++;
        }
        if (fetchDB != null)
            fetchDB.close();
        sqlDB.close();

        //there is just one student details.
        if (numOfRows != 1) {
            // Both zero rows and several rows yield null, so callers must handle a null result.
            li = null;
        }

        return li;
    }

    /**
     * Deletes one message by its row id, the value getMessages puts in FcmMessage.ID; an id with
     * no row deletes nothing.
     */
    public void deleteFcmMessage(int id){
        SQLiteDatabase sqlDB = dbc.getWritableDatabase();
        sqlDB.delete("FcmMessages", "FcmMessageID=?", new String[] {String.valueOf(id)});
        sqlDB.execSQL("vacuum");
        sqlDB.close();
    }

    public ArrayList<FcmMessage> getMessages(){
        SQLiteDatabase sqlDB = dbc.getReadableDatabase();
        // Ordering by FcmMessageID DESC returns the messages from the highest id to the lowest; an
        // empty table gives an empty list, not null.
        Cursor fetchDB = sqlDB.query("FcmMessages", null, null, null, null, null, "FcmMessageID DESC");
        ArrayList<FcmMessage> list = new ArrayList<>();
        FcmMessage fm;
        while (fetchDB!=null && fetchDB.moveToNext()){
            fm = new FcmMessage();
            setFcmMessageFromDB(fetchDB, fm);
            list.add(fm);
        }
        if(fetchDB!=null)
            fetchDB.close();
        sqlDB.close();
        return list;
    }

    public void insertFcmMessage(FcmMessage fm){
        ContentValues cv = new ContentValues();

        // The FcmMessages table keeps the title, date and text in the roomNum, sDate and building
        // columns, and setFcmMessageFromDB reads the same columns back, so the two must change
        // together. The id is left for the database to assign.
        cv.put("roomNum", fm.mTitle);
        cv.put("sDate", fm.mDate);
        cv.put("building", fm.mMessage);

        SQLiteDatabase sqlDB = dbc.getWritableDatabase();
        sqlDB.insert("FcmMessages", null, cv);
        sqlDB.close();
    }

    //stores the courses, the years and the student name of the holder.
    public void updateCoursesListHolder(CoursesListHolder clh, LoginInfo li) {
        // Both updates below run on this one connection, each inside its own transaction. The
        // student name is written only when non-empty; mStudentName must not be null, and li must
        // not be null when a name is written, because its guid picks the row.
        SQLiteDatabase sqlDB = dbc.getWritableDatabase();

        //update all the courses + years.
        updateCourses(sqlDB, clh.mList);
        updateYears(sqlDB, clh.mYears);
        if (!clh.mStudentName.isEmpty()) {
            ContentValues cv = new ContentValues();
            cv.put("studentName", clh.mStudentName);
            //set the studentName in the studentDB.

            sqlDB.update("StudentDetails", cv, "guidCol=?", new String[]{li.guid});
        }
        sqlDB.close();
    }

    /**
     * Returns the calendar event ids stored for one year and semester by insertCalendarEvents, or
     * an empty list when there are none. Only year, semester and calendarEventID are set on each
     * ExamDates.
     */
    public ArrayList<ExamDates> getCalendarEvents(String semester, String year){
        SQLiteDatabase sqlDB = dbc.getReadableDatabase();
        ArrayList<ExamDates> examDates = new ArrayList<>();
        ExamDates ed;
        Cursor fetchDB = sqlDB.query("examCalendarEvents", null, "year=? AND semester=?", new String[] {year, semester}, null, null, null);
        while (fetchDB!=null && fetchDB.moveToNext()){
            ed = new ExamDates();
            setCalendarEventFromDB(fetchDB, ed);
            examDates.add(ed);
        }
        if(fetchDB!=null){
            fetchDB.close();
        }
        sqlDB.close();
        return examDates;
    }

    public void insertCalendarEvents(String semester, String year, ArrayList<ExamDates> examDates){
        SQLiteDatabase sqlDB = dbc.getWritableDatabase();
        // Only the rows of this year and semester are removed and rewritten; other semesters keep
        // their event ids.
        sqlDB.delete("examCalendarEvents", "year=? AND semester=?", new String[] {year, semester});
        sqlDB.execSQL("vacuum");
        sqlDB.beginTransaction();
        try{


            for(ExamDates ed : examDates){
                ContentValues cv = new ContentValues();
                putStringInCv(cv, "year", year);
                putStringInCv(cv, "semester", semester);
                cv.put("eventID", ed.calendarEventID);
                sqlDB.insert("examCalendarEvents", null, cv);
            }


            sqlDB.setTransactionSuccessful();
        }catch (Exception e){
            sqlDB.endTransaction();
            sqlDB.close();

            throw e;
        }
        sqlDB.endTransaction();


        sqlDB.close();
    }

    //update/insert course to the db.
    //if the course exist, than the new one will override it. (+ it's grades).
    //returns the courseID in the DB of the course.
    public long updateCourse(Course course) {

        SQLiteDatabase sqlDB = dbc.getWritableDatabase();
        Cursor fetchDB;

        //search for the same course in the db, according to the "courseIDStr", semester and year.
        fetchDB = sqlDB.rawQuery(String.format("SELECT %1$s.%2$s FROM %1$s WHERE %1$s.%3$s=? AND %1$s.%4$s=? AND %1$s.%5$s=?", "courses", "courseID", "year", "semester", "courseIDStr")
                , new String[]{course.year, course.semester, course.mGroupStr});
        // A null cursor is reported as -1, the same value SQLiteDatabase.insert returns when an
        // insert fails.
        if (fetchDB == null) {
            sqlDB.close();
            return -1;
        }

        //found course, delete it from the db.
        if (fetchDB.moveToNext()) {
            // Only the first matching row is replaced. Its grades and mid grades are deleted too,
            // because insertCourseService writes fresh ones under the new row id and the old
            // gCourseID links would otherwise stay behind.
            int cID = fetchDB.getInt(fetchDB.getColumnIndex("courseID"));
            sqlDB.execSQL("DELETE FROM courses WHERE courseID=" + cID);
            sqlDB.execSQL("DELETE FROM midGrades WHERE gCourseID=" + cID);
            sqlDB.execSQL("DELETE FROM grades WHERE gCourseID=" + cID);
            sqlDB.execSQL("vacuum");
        }
        fetchDB.close();

        //put the new course in the db, with a transaction
        sqlDB.beginTransaction();
        try {

            // insertCourseService stores the new row id in course.courseId; the return below reads
            // course.getId().
            insertCourseService(course, sqlDB);

            sqlDB.setTransactionSuccessful();
        }catch (Exception e){
            sqlDB.endTransaction();
            sqlDB.close();

            throw e;
        }
        sqlDB.endTransaction();


        sqlDB.close();
        return course.getId();
    }

    /**
     * Loads one course by row id with its final and mid grades, or returns null when no course has
     * that id. The LEFT JOIN yields one row per final grade, each repeating the course columns, or
     * a single row with NULL grade columns when the course has no grades.
     */
    public Course getCourse(long courseID) {
        SQLiteDatabase sqlDB = dbc.getReadableDatabase();
        Cursor fetchDB;
        fetchDB = sqlDB.rawQuery(String.format("SELECT %1$s.*, %2$s.* FROM %1$s LEFT JOIN %2$s ON %2$s.%4$s=%1$s.%3$s WHERE %1$s.%3$s=?", "courses", "grades", "courseID", "gCourseID")
                , new String[]{String.valueOf(courseID)});

        Course c = new Course();
        if (fetchDB != null && fetchDB.moveToNext()) {
            setCourseFromDB(fetchDB, c);
            // Steps back so that the loop below starts again at the first row and reads its grade
            // too; the course columns come from that row only. For a course with no grades, the
            // single NULL-grade row still adds one FinalGrade whose grade and moed are null.
            fetchDB.moveToPrevious();
            while (fetchDB.moveToNext()) {
                FinalGrade fg = new FinalGrade();
                setFinalGradeFromDB(fetchDB, fg);
                c.finalGrades.add(fg);
            }
            fetchDB.close();

            //get the course midGrades
            fetchDB = sqlDB.query(true, "midGrades", null, "gCourseID=?", new String[]{String.valueOf(courseID)}, null, null, "moed", null);
            while (fetchDB != null && fetchDB.moveToNext()) {
                MidGrade mg = new MidGrade();
                setMidGradeFromDB(fetchDB, mg);
                c.midGrades.add(mg);
            }
            if (fetchDB != null)
                fetchDB.close();

            sqlDB.close();
        } else {
            if (fetchDB != null)
                fetchDB.close();
            sqlDB.close();
            c = null;
        }

        return c;
    }

    //delete all courses list and insert this one.
    private void updateCourses(SQLiteDatabase sqlDB, ArrayList<Course> courses) {

        // All three tables are emptied, not just the rows of one year, so courses must hold the
        // complete list for all years. Each insertCourseService call gives its course a new row
        // id.
        sqlDB.execSQL("DELETE FROM courses");
        sqlDB.execSQL("DELETE FROM midGrades");
        sqlDB.execSQL("DELETE FROM grades");
        sqlDB.execSQL("vacuum");

        sqlDB.beginTransaction();
        try {
            for (Course c : courses) {
                insertCourseService(c, sqlDB);
            }

            sqlDB.setTransactionSuccessful();
        } catch (Exception e) {
            sqlDB.endTransaction();

            throw e;
        }
        sqlDB.endTransaction();
    }

    /**
     * year is an index into getYears, which sorts the year strings in descending text order, not a
     * year value. With three stored years, indexes 0 to 2 select a year, 0 being the greatest, and
     * 3 or more returns null. The courses of that year are then sorted by Course's natural order.
     */
    public ArrayList<Course> getYearCoursesList(int year) {
        SQLiteDatabase sqlDB = dbc.getReadableDatabase();

        String[] years = getYears(sqlDB);
        if (years == null || years.length <= year) {
            sqlDB.close();
            return null;
        }
        ArrayList<Course> coursesList = getCoursesList(sqlDB, years[year]);

        Collections.sort(coursesList);
        sqlDB.close();
        return coursesList;
    }

    //returns: next class.
    public CourseTime getNextClass(int day, int hour) {
        // The current home year and semester come from the globals table; if either is missing, no
        // class is returned. Each of these two lookups opens and closes its own database before
        // the one below is opened.
        String semester = getStringGlobalValue(DBConsts.GLOBAL_ID_CURRENT_SEMESTER_HOME);
        String year = getStringGlobalValue(DBConsts.GLOBAL_ID_CURRENT_YEAR_HOME);
        if (semester == null || year == null)
            return null;

        SQLiteDatabase sqlDB = dbc.getReadableDatabase();
        CourseTime time;
        Cursor fetchDB;

        //fetches all the classes that are after this day and hour.
        fetchDB = sqlDB.query(true,"timeTable",null,String.format("(%1$s=?) AND (%2$s=?) AND ((%3$s>?) OR (%3$s=? AND %4$s>?))","year","semester","dayCol","startHour"),new String[]{year, semester, String.valueOf(day), String.valueOf(day), String.valueOf(hour)},null,null,"dayCol, startHour",null);
        // Rows are ordered by day and then start hour, so the first row is the next class.
        // Example: day 2 and hour 14, with classes on day 1 at 10 and on day 2 at 9: the first
        // query finds nothing, since 9 is not after 14, so the fallback below returns the day 1
        // class, wrapping round the week.
        if (fetchDB == null || fetchDB.getCount()==0) {
            if(fetchDB!=null)
                fetchDB.close();
            //no class, therefore, return the first class of an earlier day
            fetchDB = sqlDB.query(true,"timeTable",null,String.format("%1$s=? AND %2$s=? AND %3$s<?","year","semester","dayCol"),new String[]{year, semester, String.valueOf(day)},null,null,"dayCol, startHour",null);
        }
        // Null is returned when neither query finds a row. This includes a timetable whose only
        // classes are earlier on the same day, because the fallback takes only days strictly
        // before day.
        if (fetchDB == null|| !fetchDB.moveToNext()) {
            if (fetchDB != null)
                fetchDB.close();
            sqlDB.close();
            return null;
        }else{
            //found a course
            time = new CourseTime();
            setCourseTimeFromDB(fetchDB, time);
            fetchDB.close();
            sqlDB.close();
            return time;
        }
    }

    /**
     * get all the weekly courses that exist in a given day.
     * @param day -  day of the week, from 0 to 5
     * @param semester - semester
     * @param year - given year
     * @return returns a list of weekly courses
     */
    public ArrayList<CourseTime> getDayTimeTable(int day, String semester, String year){
        // The 0 to 5 range matches the six day lists that updateTimeTable reads; other days return
        // null rather than an empty list.
        if(day<0 || day >= 6)
            return null;
        if(semester==null || year==null)
            return null;
        SQLiteDatabase sqlDB = dbc.getReadableDatabase();
        Cursor fetchDB;

        // Distinct rows ordered by start hour, so the list runs from the earliest slot of the day
        // to the latest.
        fetchDB = sqlDB.query(true,"timeTable",null,"year=? AND semester=? AND dayCol=?",new String[]{year, semester, String.valueOf(day)},null,null,"startHour",null);
        if (fetchDB == null){
            sqlDB.close();
            return null;
        }
        ArrayList<CourseTime> cts = new ArrayList<>();
        while(fetchDB.moveToNext()){
            CourseTime ct = new CourseTime();
            setCourseTimeFromDB(fetchDB, ct);
            cts.add(ct);
        }
        fetchDB.close();
        sqlDB.close();
        return cts;
    }

    /**
     * Overwrites the timetable row whose timeTableID is ct.timeTableID, so ct must come from a
     * read such as getDayTimeTable or getCourseTime that set that id. String fields that are null
     * or empty keep their old column values, because putStringInCv leaves them out.
     */
    public void updateCourseTime(CourseTime ct){
        ContentValues cv = getCourseTimeCv(ct);
        SQLiteDatabase sqlDB = dbc.getWritableDatabase();
        sqlDB.update("timeTable", cv, "timeTableID=?", new String[] {String.valueOf(ct.timeTableID)});
        sqlDB.close();
    }

    /**
     * Looks a slot up by course number, day, year, semester and exact start hour. When exactly one
     * row matches, ct is filled in place from it, including timeTableID, and true is returned; no
     * match or several matches return false and leave ct unchanged.
     */
    public boolean getCourseTime(CourseTime ct) {
        SQLiteDatabase sqlDB = dbc.getReadableDatabase();
        Cursor fetchDB;
        //search for the same course in the db, according to the "courseNumber", day, year, semester and the exact "startHour".
        fetchDB = sqlDB.query(true,"timeTable",null,"courseNumber=? AND dayCol=? AND year=? AND startHour=? AND semester=?",new String[]{ct.number, String.valueOf(ct.day), ct.year, ct.startHour, ct.semester},null,null,null,null);
        if (fetchDB == null) {
            sqlDB.close();
            return false;
        }
        if(fetchDB.getCount()!=1){
            fetchDB.close();
            sqlDB.close();
            return false;
        }
        while(fetchDB.moveToNext()) {
            setCourseTimeFromDB(fetchDB, ct);
        }
        fetchDB.close();
        sqlDB.close();

        //found course
        return true;
    }

    //fill the CourseTime contentValue
    @NonNull
    private ContentValues getCourseTimeCv(CourseTime ct) {
        // Neither timeTableID nor gCourseID is written, so an insert gets a new id from the
        // database and an update keeps the existing id and course link. Day and hours are stored
        // as ints from day, startHourInt and endHourInt, not from the startHour string.
        ContentValues cv = new ContentValues();
        cv.put("dayCol", ct.day);
        putStringInCv(cv, "courseNumber", ct.number);
        putStringInCv(cv, "teacher", ct.teacher);
        putStringInCv(cv, "sName", ct.cName);
        cv.put("startHour", ct.startHourInt);
        cv.put("endHour", ct.endHourInt);
        putStringInCv(cv, "courseType", ct.type);
        putStringInCv(cv, "roomNum", ct.roomNum);
        putStringInCv(cv, "building", ct.building);
        putStringInCv(cv, "year", ct.year);
        putStringInCv(cv, "semester", ct.semester);
        return cv;
    }

    public void insertCourseTime(CourseTime ct){
        ContentValues cv = getCourseTimeCv(ct);

        //insert ct into the db.
        SQLiteDatabase sqlDB = dbc.getWritableDatabase();
        sqlDB.insert("timeTable", null, cv);
        sqlDB.close();
    }

    public void deleteCourseTime(CourseTime ct){
        SQLiteDatabase sqlDB = dbc.getWritableDatabase();
        // Deletes by timeTableID, so ct must carry the id read from the database; an unknown id
        // deletes nothing.
        sqlDB.delete("timeTable", "timeTableID=?", new String[] {String.valueOf(ct.timeTableID)});
        sqlDB.execSQL("vacuum");
        sqlDB.close();
    }

    /**
     * Replaces the slots of one year and semester with the contents of tt, leaving other years and
     * semesters alone. Exactly the first six lists of mTable are read, and get throws if there are
     * fewer; each slot's dayCol comes from its own day field, not from the list index.
     */
    private void updateTimeTable(SQLiteDatabase sqlDB, TimeTable tt) {
        sqlDB.delete("timeTable", "year=? AND semester=?", new String[] {tt.mYear, tt.mSemester});
        sqlDB.execSQL("vacuum");

        sqlDB.beginTransaction();

        try {

            for (int i = 0; i < 6; i++) {
                ArrayList<CourseTime> cts = tt.mTable.get(i);

                for (CourseTime ct : cts) {
                    ContentValues cv = getCourseTimeCv(ct);
                    sqlDB.insert("timeTable", null, cv);
                }
            }
            sqlDB.setTransactionSuccessful();
        }catch (Exception e){
            sqlDB.endTransaction();

            throw e;
        }
        sqlDB.endTransaction();
    }

    /**
     * Returns all stored buildings in no set order, or null only when the query yields no cursor.
     */
    public ArrayList<Building> getAllBuildings() {
        SQLiteDatabase sqlDB = dbc.getReadableDatabase();
        Cursor fetchDB;
        fetchDB = sqlDB.query(true,"buildings",null,null,null,null,null,null,null);
        if (fetchDB == null) {
            sqlDB.close();
            return null;
        }
        ArrayList<Building> buildings = new ArrayList<>();
        while (fetchDB.moveToNext()) {
            Building b = new Building();
            setBuildingFromDB(fetchDB,b);
            buildings.add(b);
        }
        fetchDB.close();
        sqlDB.close();
        return buildings;
    }

    public Building getBuilding(String buildingStr) {
        if (buildingStr == null)
            return null;

        // Building.parseID turns buildingStr into the value compared with buildingNumber; an empty
        // result, like a null argument, returns null without opening the database. A building is
        // returned only when exactly one row has that number.
        String numPart = Building.parseID(buildingStr);
        if(numPart.isEmpty())
            return null;
        SQLiteDatabase sqlDB = dbc.getReadableDatabase();
        Cursor fetchDB;
        fetchDB = sqlDB.query(true,"buildings",null,"buildingNumber=?",new String[]{numPart},null,null,null,null);
        if (fetchDB == null) {
            sqlDB.close();
            return null;
        }
        if (fetchDB.getCount() != 1) {
            fetchDB.close();
            sqlDB.close();
            return null;
        }

        //found a building
        Building b = new Building();
        if (fetchDB.moveToNext()) {
            setBuildingFromDB(fetchDB, b);
            fetchDB.close();
            sqlDB.close();
            return b;
        } else {
            fetchDB.close();
            sqlDB.close();
            return null;
        }
    }

    public void updateInitialInfo(InitialInfo initialInfo){
        // Each part present in initialInfo is replaced in turn on this one connection: buildings,
        // then vacation dates, then each timetable; a null part leaves its table untouched. Unlike
        // the public updateTimeTable, this does not record the current timetable year.
        SQLiteDatabase sqlDB = dbc.getWritableDatabase();

        if (initialInfo.buildings != null)
            updateBuildings(sqlDB, initialInfo.buildings);

        if (initialInfo.vacationDates != null)
            updateVacationDate(sqlDB, initialInfo.vacationDates);

        if (initialInfo.timeTables != null) {
            for (TimeTable tt : initialInfo.timeTables) {
                updateTimeTable(sqlDB, tt);
            }
        }

        sqlDB.close();
    }


    /**
     * Replaces the slots of each listed year and semester, then records the first timetable's year
     * in the globals table under GLOBAL_ID_CURRENT_YEAR_TIME_TABLE with int value 0. An empty list
     * changes nothing and records no year.
     */
    public void updateTimeTable(ArrayList<TimeTable> preProcessObject) {
        SQLiteDatabase sqlDB = dbc.getWritableDatabase();

        for (TimeTable tt : preProcessObject) {
            updateTimeTable(sqlDB, tt);
        }
        //store the year of the first timetable as the time table's current year.
        if(preProcessObject.size()>0){
            updateGlobalValue(sqlDB, DBConsts.GLOBAL_ID_CURRENT_YEAR_TIME_TABLE, 0, preProcessObject.get(0).mYear);
        }

        sqlDB.close();
    }

    public void clearTimeTable() {
        SQLiteDatabase sqlDB = dbc.getWritableDatabase();

        //delete the whole time table.
        sqlDB.execSQL("DELETE FROM timeTable");
        sqlDB.execSQL("vacuum");

        sqlDB.close();
    }



    /**
     * Returns the exams stored for one year and semester, in no set order. Null comes back only
     * when an argument is null or the query yields no cursor; otherwise the list may be empty.
     */
    public ArrayList<ExamDates> getExamsDetails(String semester, String year){
        if(semester==null || year==null)
            return null;
        SQLiteDatabase sqlDB = dbc.getReadableDatabase();
        Cursor fetchDB;

        fetchDB = sqlDB.query(true,"examDates",null,"year=? AND semester=?",new String[]{year, semester},null,null,null,null);
        if (fetchDB == null){
            sqlDB.close();
            return null;
        }
        ArrayList<ExamDates> exams = new ArrayList<>();
        while(fetchDB.moveToNext()){
            ExamDates ed = new ExamDates();
            setExamDatesFromDB(fetchDB, ed);
            exams.add(ed);
        }
        fetchDB.close();
        sqlDB.close();
        return exams;
    }

    public ExamDates getNextExam(String semester, String year){
        ArrayList<ExamDates> list = getExamsDetails(semester, year);
        if(list==null)
            return null;

        // Sorts by ExamDates' natural order and lets ExamDates.getClosestExam pick an index into
        // the sorted list; -1 from it, like a null list, gives null.
        Collections.sort(list);
        int pos = ExamDates.getClosestExam(list);
        if(pos==-1)
            return null;
        return list.get(pos);
    }

    //returns all the vacation dates.
    public ArrayList<VacationDate> getAllVacationDates() {
        // Returns all vacation dates in no set order, as written by updateVacationDate through
        // updateInitialInfo.
        SQLiteDatabase sqlDB = dbc.getReadableDatabase();
        Cursor fetchDB;
        fetchDB = sqlDB.query(true,"vacationDates",null,null,null,null,null,null,null);
        if (fetchDB == null) {
            sqlDB.close();
            return null;
        }
        ArrayList<VacationDate> vacationDates = new ArrayList<>();
        while (fetchDB.moveToNext()) {
            VacationDate vd = new VacationDate();
            setVacationDateFromDB(fetchDB,vd);
            vacationDates.add(vd);
        }
        fetchDB.close();
        sqlDB.close();
        return vacationDates;
    }

    public void setV8Changes(){
        // Opens a writable database, applies DBCreator.addV8Changes to it and closes it; the next
        // two methods do the same with their own change step.
        SQLiteDatabase sqlDB = dbc.getWritableDatabase();

        DBCreator.addV8Changes(sqlDB);

        sqlDB.close();
    }

    public void setV13Changes(){
        SQLiteDatabase sqlDB = dbc.getWritableDatabase();

        DBCreator.addV13Changes(sqlDB);

        sqlDB.close();
    }

    public void setV15Changes(){
        SQLiteDatabase sqlDB = dbc.getWritableDatabase();

        DBCreator.addV15Changes(sqlDB);

        sqlDB.close();
    }

    public void createExamDatesTable(){
        // Applies DBCreator.setExamDatesTable to a writable database and then closes it.
        SQLiteDatabase sqlDB = dbc.getWritableDatabase();

        DBCreator.setExamDatesTable(sqlDB);

        sqlDB.close();
    }

    public void updateRestaurants(ArrayList<Restaurant> restaurants){
        // Replaces all restaurants in one transaction. The two boolean flags are stored as 1 or 0
        // and read back by setRestaurantFromDB as true only for 1; logo is stored as given, and
        // string fields that are null or empty are left out.
        SQLiteDatabase sqlDB = dbc.getWritableDatabase();

        sqlDB.execSQL("DELETE FROM restaurants");
        sqlDB.execSQL("vacuum");


        sqlDB.beginTransaction();

        try {

            for (Restaurant rest : restaurants) {
                ContentValues cv = new ContentValues();
                cv.put("restID", rest.mID);
                cv.put("restType", rest.restTypeInt);
                cv.put("deliveries", rest.deliveries?1:0);
                cv.put("locationLng", rest.lng);
                cv.put("locationLat", rest.lat);
                cv.put("logo", rest.logo);
                cv.put("deliveriesFromApp", rest.deliveriesFromApp?1:0);
                putStringInCv(cv, "isCoupon", rest.isCoupon);
                putStringInCv(cv, "sName", rest.mName);
                putStringInCv(cv, "address", rest.address);
                putStringInCv(cv, "phoneNumber", rest.phoneNumber);
                putStringInCv(cv, "openHour", rest.openHour);
                putStringInCv(cv, "closeHour", rest.closeHour);
                putStringInCv(cv, "kosher", rest.kosher);
                putStringInCv(cv, "fridayOpenHour", rest.fridayOpenHour);
                putStringInCv(cv, "fridayCloseHour", rest.fridayCloseHour);
                putStringInCv(cv, "link", rest.link);
                putStringInCv(cv, "description", rest.description);

                putStringInCv(cv, "isClose", rest.isClose);
                sqlDB.insert("restaurants", null, cv);
            }

            sqlDB.setTransactionSuccessful();
        }catch (Exception e){
            sqlDB.endTransaction();

            throw e;
        }
        sqlDB.endTransaction();

        sqlDB.close();
    }

    public long getRestaurantCount(){
        SQLiteDatabase sqlDB = dbc.getReadableDatabase();
        // Counts rows with DatabaseUtils.queryNumEntries, without reading any of them.
        long count = DatabaseUtils.queryNumEntries(sqlDB, "restaurants");
        sqlDB.close();
        return count;
    }

    public ArrayList<Restaurant> getAllRestaurants(int type) {
        SQLiteDatabase sqlDB = dbc.getReadableDatabase();
        Cursor fetchDB;
        // type is compared with the restType column, which holds restTypeInt as written by
        // updateRestaurants; an unknown type yields an empty list.
        fetchDB = sqlDB.query(true,"restaurants",null,"restType=?",new String[]{String.valueOf(type)},null,null,null,null);
        if (fetchDB == null) {
            sqlDB.close();
            return null;
        }
        ArrayList<Restaurant> restaurants = new ArrayList<>();
        while (fetchDB.moveToNext()) {
            Restaurant rest = new Restaurant();
            setRestaurantFromDB(fetchDB,rest);
            restaurants.add(rest);
        }
        fetchDB.close();
        sqlDB.close();
        return restaurants;
    }

    public Restaurant getRestaurantById(int id) {
        SQLiteDatabase sqlDB = dbc.getReadableDatabase();
        Cursor fetchDB;
        fetchDB = sqlDB.query(true,"restaurants",null,"restID=?",new String[]{String.valueOf(id)},null,null,null,null);
        if (fetchDB == null) {
            sqlDB.close();
            return null;
        }
        // A restaurant is returned only when exactly one row has this restID; none or several give
        // null.
        if(fetchDB.getCount()!=1){
            fetchDB.close();
            sqlDB.close();
            return null;
        }
        Restaurant rest = null;
        while (fetchDB.moveToNext()) {
            rest = new Restaurant();
            setRestaurantFromDB(fetchDB,rest);
        }
        fetchDB.close();
        sqlDB.close();
        return rest;
    }

    public  void updateRestTypes(String[] types){
        // Replaces the stored type names with types, inserting one row per entry inside a single
        // transaction.
        SQLiteDatabase sqlDB = dbc.getWritableDatabase();

        sqlDB.execSQL("DELETE FROM restTypes");
        sqlDB.execSQL("vacuum");


        sqlDB.beginTransaction();

        try {

            for(int i=0;i<types.length;i++){
                ContentValues cv = new ContentValues();
                putStringInCv(cv, "restType", types[i]);
                sqlDB.insert("restTypes", null, cv);
            }

            sqlDB.setTransactionSuccessful();
        }catch (Exception e){
            sqlDB.endTransaction();
            sqlDB.close();

            throw e;
        }
        sqlDB.endTransaction();
        sqlDB.close();
    }

    public String[] getRestTypes(){
        SQLiteDatabase sqlDB = dbc.getReadableDatabase();

        Cursor fetchDB;
        fetchDB = sqlDB.query(true, "restTypes",null,null,null,null,null,null,null);
        if (fetchDB == null) {
            sqlDB.close();
            return null;
        }
        String[] types;
        // The array is sized from the row count and filled in cursor order, so its length equals
        // the number of stored types; an empty table gives an empty array.
        int size = fetchDB.getCount();
        types = new String[size];
        int i=0;
        while (fetchDB.moveToNext()) {
            types[i] = fetchDB.getString(fetchDB.getColumnIndex("restType"));
            i++;
        }
        fetchDB.close();
        sqlDB.close();
        return types;
    }

    /**
     * Updates existing exam rows in place, matching each by course id, moed, semester and year;
     * nothing is inserted when no row matches. All updates commit together or are rolled back
     * together.
     */
    public void updateExamDetails(ArrayList<ExamDates> examDates){
        SQLiteDatabase sqlDB = dbc.getWritableDatabase();
        sqlDB.beginTransaction();

        try {

            for(ExamDates ed: examDates) {
                // Passing null as year keeps each exam's own year, and fields that are null or
                // empty keep their stored values because putStringInCv leaves them out of the
                // update.
                ContentValues cv = setExamDateCv(ed, null);
                sqlDB.update("examDates", cv, "gCourseID=? AND moed=? AND semester=? AND year=?",
                        new String[]{String.valueOf(ed.courseId),
                                ed.moed, ed.semester, ed.year});
            }

            sqlDB.setTransactionSuccessful();
        }catch (Exception e){
            sqlDB.endTransaction();

            throw e;
        }
        sqlDB.endTransaction();

        sqlDB.close();
    }

    /**
     * Builds the exam row. A non-null year overrides ed.year, which lets insertExamDates file
     * every exam under the year it has just cleared; gCourseID is always written.
     */
    private ContentValues setExamDateCv(ExamDates ed, String year) {
        ContentValues cv = new ContentValues();

        putStringInCv(cv, "sDate", ed.mDate);
        putStringInCv(cv, "sName", ed.courseName);
        putStringInCv(cv, "teacher", ed.teacherName);
        putStringInCv(cv, "courseNumber", ed.courseNumber);
        putStringInCv(cv, "building", ed.building);
        putStringInCv(cv, "roomNum", ed.room);
        putStringInCv(cv, "startHour", ed.hour);

        putStringInCv(cv, "moed", ed.moed);
        if(year==null)
            putStringInCv(cv, "year", ed.year);
        else
            putStringInCv(cv, "year", year);
        putStringInCv(cv, "semester", ed.semester);
        cv.put("gCourseID", ed.courseId);
        return cv;
    }

    public void insertExamDates(ArrayList<ExamDates> examDates, String year){
        SQLiteDatabase sqlDB = dbc.getWritableDatabase();
        // Deletes the exams of year in all semesters, not just one, before inserting examDates
        // under that year. Example: if the year holds exams of two semesters and examDates covers
        // only one, the other semester's exams are gone afterwards.
        sqlDB.delete("examDates", "year=?",
                new String[]{year});
        sqlDB.execSQL("vacuum");

        sqlDB.beginTransaction();

        try {

            for(ExamDates ed: examDates) {
                ContentValues cv = setExamDateCv(ed, year);
                sqlDB.insert("examDates", null, cv);
            }

            sqlDB.setTransactionSuccessful();
        }catch (Exception e){
            sqlDB.endTransaction();

            throw e;
        }
        sqlDB.endTransaction();

        sqlDB.close();
    }

    /**
     * Replaces all vacation dates. Only sDate goes through putStringInCv; startHour, endHour and
     * description are put as given, so a null description is stored as NULL.
     */
    private void updateVacationDate(SQLiteDatabase sqlDB, ArrayList<VacationDate> vacationDates) {
        //delete all the old vacation dates.
        sqlDB.execSQL("DELETE FROM vacationDates");
        sqlDB.execSQL("vacuum");

        //insert new vacationDates
        sqlDB.beginTransaction();

        try {

            for (VacationDate vd : vacationDates) {
                ContentValues cv = new ContentValues();
                putStringInCv(cv, "sDate", vd.sDate);
                cv.put("startHour", vd.startHour);
                cv.put("endHour", vd.endHour);
                cv.put("description", vd.description);
                sqlDB.insert("vacationDates", null, cv);
            }

            sqlDB.setTransactionSuccessful();
        }catch (Exception e){
            sqlDB.endTransaction();

            throw e;
        }
        sqlDB.endTransaction();
    }

    //uses the globals table, and returns its integer value.
    public int getIntGlobalValue(int id){
        SQLiteDatabase sqlDB = dbc.getReadableDatabase();

        Cursor fetchDB;
        // -1 is returned when the id has no row or several rows, so a stored value of -1 reads the
        // same as a missing one.
        fetchDB = sqlDB.query(true, "globals", null, "globalsID=?", new String[] {String.valueOf(id)}, null,null,null,null);
        if (fetchDB == null) {
            sqlDB.close();
            return -1;
        }
        if (fetchDB.getCount() != 1) {
            fetchDB.close();
            sqlDB.close();
            return -1;
        }
        //there is one value

        if (fetchDB.moveToNext()) {
            int i = fetchDB.getInt(fetchDB.getColumnIndex("globalsInt"));
            fetchDB.close();
            sqlDB.close();
            return i;
        } else {
            fetchDB.close();
            sqlDB.close();
            return -1;
        }
    }

    //uses the globals table, and returns its string value.
    public String getStringGlobalValue(int id){
        SQLiteDatabase sqlDB = dbc.getReadableDatabase();

        Cursor fetchDB;
        // Returns null when the id does not have exactly one row, as well as when that row's
        // string column is NULL.
        fetchDB = sqlDB.query(true, "globals", null, "globalsID=?", new String[] {String.valueOf(id)}, null,null,null,null);
        if (fetchDB == null) {
            sqlDB.close();
            return null;
        }
        if (fetchDB.getCount() != 1) {
            fetchDB.close();
            sqlDB.close();
            return null;
        }
        //there is one value

        if (fetchDB.moveToNext()) {
            String res = fetchDB.getString(fetchDB.getColumnIndex("globalsString"));
            fetchDB.close();
            sqlDB.close();
            return res;
        } else {
            fetchDB.close();
            sqlDB.close();
            return null;
        }
    }

    /**
     * Creates or replaces the global with this id, using both values, on its own connection.
     */
    public void insertGlobalValue(int id, int intVal, String stringVal){
        SQLiteDatabase sqlDB = dbc.getWritableDatabase();

        updateGlobalValue(sqlDB, id, intVal, stringVal);

        sqlDB.close();
    }

    /**
     * Upserts by trying an update first and inserting only when no row has this id, which keeps
     * one row per id as the getters require. Example: id 5 with 0 and null, over a row holding 3
     * and "x", sets the int to 0 and keeps "x", because a null string is not put.
     */
    private void updateGlobalValue(SQLiteDatabase sqlDB, int id, int intVal, String stringVal){
        ContentValues cv = new ContentValues();
        cv.put("globalsID", id);
        cv.put("globalsInt", intVal);
        if(stringVal!=null)
            cv.put("globalsString", stringVal);
        int updated = sqlDB.update("globals", cv, "globalsID=?", new String[] {String.valueOf(id)});
        if(updated==0)
            sqlDB.insert("globals", null, cv);
    }

    private void updateBuildings(SQLiteDatabase sqlDB, ArrayList<Building> buildings){
        // Replaces all buildings. b.latlng must not be null, since its latitude and longitude are
        // read directly, and a failure rolls back the inserts.
        sqlDB.execSQL("DELETE FROM buildings");
        sqlDB.execSQL("vacuum");

        //insert new buildings.
        sqlDB.beginTransaction();

        try {

            for (Building b : buildings) {
                ContentValues cv = new ContentValues();
                putStringInCv(cv, "sName", b.buildingName);
                cv.put("buildingNumber", b.buildingNum);
                cv.put("locationLat", b.latlng.latitude);
                cv.put("locationLng", b.latlng.longitude);
                sqlDB.insert("buildings", null, cv);
            }

            sqlDB.setTransactionSuccessful();
        }catch (Exception e){
            sqlDB.endTransaction();

            throw e;
        }
        sqlDB.endTransaction();
    }

    //update/insert years to the db, with a transaction.
    private void updateYears(SQLiteDatabase sqlDB, String[] years) {
        //delete all years
        sqlDB.execSQL("DELETE FROM years");
        sqlDB.execSQL("vacuum");


        //put the new years in the db, with a transaction
        sqlDB.beginTransaction();
        try {

            // One row per entry of years; the insert order does not matter to readers, because
            // getYears sorts in descending text order.
            for (int i = 0; i < years.length; i++) {
                ContentValues cv = new ContentValues();
                putStringInCv(cv, "year", years[i]);
                sqlDB.insert("years", null, cv);
            }

            sqlDB.setTransactionSuccessful();
        }catch (Exception e){
            sqlDB.endTransaction();

            throw e;
        }
        sqlDB.endTransaction();
    }

    //put val in the cv, in the column col, if val is not null or empty
    private void putStringInCv(ContentValues cv, String col, String val) {
        // A column left out gets its default on an insert and keeps its previous value on an
        // update; partial updates such as updateCourseTime and updateExamDetails depend on this.
        if (val != null && !val.equals(""))
            cv.put(col, val);
    }

    //insert c to the DB.
    private void insertCourseService(Course c, SQLiteDatabase sqlDB) {
        // courseIDStr is put even when mGroupStr is null, unlike the string fields below. Zero
        // points are left out, and setCourseFromDB calls setPoints only when the points column is
        // not NULL.
        ContentValues cv = new ContentValues();
        //insert course name, teacher, group and date
        cv.put("courseIDStr", c.mGroupStr);
        putStringInCv(cv, "sName", c.courseName);
        putStringInCv(cv, "teacher", c.teacher);
        if (c.getPoints() != 0.0)
            cv.put("points", c.getPoints());
        putStringInCv(cv, "sDate", c.date);
        putStringInCv(cv, "semester", c.semester);
        putStringInCv(cv, "year", c.year);

        // insert returns the new row id, or -1 on failure. It is stored before the loops below,
        // which write c.getId() as each grade's gCourseID so that getCourse and the list readers
        // can join the grades back.
        c.courseId = sqlDB.insert("courses", null, cv);

        //insert the grades from this course to the db.
        for (FinalGrade g : c.finalGrades) {
            ContentValues cv1 = new ContentValues();
            cv1.put("gCourseID", c.getId());
            putStringInCv(cv1, "grade", g.grade);
            putStringInCv(cv1, "moed", g.moed);
            putStringInCv(cv1, "gradeDate", g.date);
            sqlDB.insert("grades", null, cv1);
        }

        //insert the midGrades from this course to the db.
        for (MidGrade g : c.midGrades) {
            ContentValues cv1 = new ContentValues();
            cv1.put("gCourseID", c.getId());
            putStringInCv(cv1, "sName", g.name);
            putStringInCv(cv1, "percentage", g.percentage);
            putStringInCv(cv1, "moed", g.moed);
            putStringInCv(cv1, "grade", g.grade);
            putStringInCv(cv1, "gradeDate", g.date);
            putStringInCv(cv1, "notebookIndex", g.notebookIndex);
            // Stored as 1 or 0 and read back by setMidGradeFromDB as true for any non-zero value.
            cv1.put("notebookExist", g.isNotebookExist?1:0);
            putStringInCv(cv1, "notebookNumber", g.notebookNumber);

            sqlDB.insert("midGrades", null, cv1);
        }
    }


    /**
     * Returns the stored years in descending text order, an empty array when none are stored, or
     * null when the query yields no cursor.
     */
    public String[] getAllYears() {
        SQLiteDatabase sqlDB = dbc.getReadableDatabase();

        String[] years = getYears(sqlDB);

        sqlDB.close();
        return years;
    }

    //returns all years
    private String[] getYears(SQLiteDatabase sqlDB){
        // The array is sized from getCount before reading, so each row fills one slot in cursor
        // order; sqlDB stays open for the caller.
        Cursor fetchDB;
        fetchDB = sqlDB.query(true, "years", null, null, null, null, null, "year DESC", null);
        if(fetchDB!=null){
            String[] years;
            int size = fetchDB.getCount();
            years = new String[size];
            int i=0;
            while (fetchDB.moveToNext()) {
                years[i] = fetchDB.getString(fetchDB.getColumnIndex("year"));
                i++;
            }

            fetchDB.close();

            return years;
        }
        return null;
    }

    //gets all courses of the given year from the DB.
    private ArrayList<Course> getCoursesList(SQLiteDatabase sqlDB, String year) {

        // Final grades are read first because that pass builds the course list; the mid-grade pass
        // only attaches grades to courses already in it.
        ArrayList<Course> allCourses;

        //gets all the courses final grades
        allCourses = getCoursesListWithFinalGrades(sqlDB, year);

        //gets all the courses mid grades
        getCoursesListWithMidGrades(sqlDB, allCourses);


        return allCourses;
    }

    //finds course with courseID=courseID among all the courses in the allCourses List.
    private Course findCourse(ArrayList<Course> allCourses, int courseID){
        for(Course course : allCourses){
            if(course.courseId==courseID){
                return course;
            }
        }
        return null;
    }

    /**
     * Reads the mid grades of all courses in the database, ordered by course id and moed, and
     * attaches each to its course in allCourses. Since one course's rows are contiguous,
     * findCourse runs once per course id rather than once per row; rows whose course is not in the
     * list, such as courses of other years, are skipped through a null c.
     */
    private void getCoursesListWithMidGrades(SQLiteDatabase sqlDB, ArrayList<Course> allCourses) {
        Cursor fetchDB;
        fetchDB = sqlDB.query(true, "midGrades", null, null, null, null, null, "gCourseID, moed", null);
        int courseID, nextCourseID;
        // 0 marks that no course has been looked up yet, so the first row triggers a lookup as
        // long as its course id is not 0.
        courseID = 0;
        Course c=new Course();
        while (fetchDB !=null && fetchDB.moveToNext()){
            nextCourseID = fetchDB.getInt(fetchDB.getColumnIndex("gCourseID"));
            if(nextCourseID!=courseID){
                c = findCourse(allCourses, nextCourseID);
                courseID = nextCourseID;
            }
            if(c!=null){
                MidGrade mg = new MidGrade();
                setMidGradeFromDB(fetchDB, mg);
                c.midGrades.add(mg);
            }
        }
        if (fetchDB != null)
            fetchDB.close();
    }

    //returns all the courses list with their grades.
    private ArrayList<Course> getCoursesListWithFinalGrades(SQLiteDatabase sqlDB, String year) {
        Cursor fetchDB;

        //the query means: select all the data from courses, and grades(if it exists) for each course of the year.
        fetchDB = sqlDB.rawQuery(String.format("SELECT %1$s.*, %2$s.*  FROM %1$s LEFT JOIN %2$s ON %2$s.%4$s=%1$s.%3$s WHERE %6$s=? ORDER BY %4$s, %5$s  ASC", "courses", "grades", "courseID", "gCourseID", "moed", "year"), new String[]{year});
        ArrayList<Course> cList = new ArrayList<>();

        int courseID, nextCourseID;
        courseID = 0;
        Course c=new Course();
        while (fetchDB !=null && fetchDB.moveToNext()){
            //nextCourseID - id of course that I read from my db in the current while round.
            nextCourseID = fetchDB.getInt(fetchDB.getColumnIndex("courseID"));

            //if new Course
            if(nextCourseID!=courseID){
                c = new Course();
                setCourseFromDB(fetchDB, c);
                cList.add(c);
                courseID = nextCourseID;
            }
            // Each row adds one grade, including the first row of a course, which also supplied
            // the course columns.
            FinalGrade fg = new FinalGrade();
            setFinalGradeFromDB(fetchDB, fg);

            c.finalGrades.add(fg);
        }
        if (fetchDB != null)
            fetchDB.close();

        return cList;
    }

    private void setFinalGradeFromDB(Cursor fetchDB, FinalGrade fg) {

        // grade and moed are read without a NULL check, so a joined row with no grade sets them to
        // null; gradeDate is copied only when present.
        fg.grade = fetchDB.getString(fetchDB.getColumnIndex("grade"));

        fg.moed = fetchDB.getString(fetchDB.getColumnIndex("moed"));

        if (!fetchDB.isNull(fetchDB.getColumnIndex("gradeDate")))
            fg.date = fetchDB.getString(fetchDB.getColumnIndex("gradeDate"));
    }

    private void setMidGradeFromDB(Cursor fetchDB, MidGrade mg) {
        // Copies only non-NULL columns, so fields missing from the row keep the values the
        // MidGrade was created with.
        if (!fetchDB.isNull(fetchDB.getColumnIndex("sName")))
            mg.name = fetchDB.getString(fetchDB.getColumnIndex("sName"));

        if (!fetchDB.isNull(fetchDB.getColumnIndex("percentage")))
            mg.percentage = fetchDB.getString(fetchDB.getColumnIndex("percentage"));

        if (!fetchDB.isNull(fetchDB.getColumnIndex("moed")))
            mg.moed = fetchDB.getString(fetchDB.getColumnIndex("moed"));

        if (!fetchDB.isNull(fetchDB.getColumnIndex("grade")))
            mg.grade = fetchDB.getString(fetchDB.getColumnIndex("grade"));

        if (!fetchDB.isNull(fetchDB.getColumnIndex("gradeDate")))
            mg.date = fetchDB.getString(fetchDB.getColumnIndex("gradeDate"));

        if (!fetchDB.isNull(fetchDB.getColumnIndex("notebookExist")))
            mg.isNotebookExist = fetchDB.getInt(fetchDB.getColumnIndex("notebookExist")) != 0;

        if (!fetchDB.isNull(fetchDB.getColumnIndex("notebookIndex")))
            mg.notebookIndex = fetchDB.getString(fetchDB.getColumnIndex("notebookIndex"));

        if (!fetchDB.isNull(fetchDB.getColumnIndex("notebookNumber")))
            mg.notebookNumber = fetchDB.getString(fetchDB.getColumnIndex("notebookNumber"));
    }

    private void setCourseFromDB(Cursor fetchDB, Course c) {
        // courseIDStr and courseID are read without a NULL check; the remaining columns are copied
        // only when present.
        c.mGroupStr = fetchDB.getString(fetchDB.getColumnIndex("courseIDStr"));

        c.courseId = fetchDB.getInt(fetchDB.getColumnIndex("courseID"));

        if (!fetchDB.isNull(fetchDB.getColumnIndex("sName")))
            c.courseName = fetchDB.getString(fetchDB.getColumnIndex("sName"));

        if (!fetchDB.isNull(fetchDB.getColumnIndex("teacher")))
            c.teacher = fetchDB.getString(fetchDB.getColumnIndex("teacher"));

        if (!fetchDB.isNull(fetchDB.getColumnIndex("sDate")))
            c.date = fetchDB.getString(fetchDB.getColumnIndex("sDate"));

        // points goes through setPoints and only when the column is not NULL, matching
        // insertCourseService, which omits zero points.
        if (!fetchDB.isNull(fetchDB.getColumnIndex("points"))) {
            c.setPoints(fetchDB.getDouble(fetchDB.getColumnIndex("points")));
        }

        if (!fetchDB.isNull(fetchDB.getColumnIndex("year")))
            c.year = fetchDB.getString(fetchDB.getColumnIndex("year"));
        if (!fetchDB.isNull(fetchDB.getColumnIndex("semester")))
            c.semester = fetchDB.getString(fetchDB.getColumnIndex("semester"));
    }
    //set the fcm message from the cursor.
    private void setFcmMessageFromDB(Cursor fetchDB, FcmMessage fm) {
        // The column to field mapping mirrors insertFcmMessage: roomNum to mTitle, sDate to mDate
        // and building to mMessage.
        if (!fetchDB.isNull(fetchDB.getColumnIndex("FcmMessageID")))
            fm.ID = fetchDB.getInt(fetchDB.getColumnIndex("FcmMessageID"));
        if (!fetchDB.isNull(fetchDB.getColumnIndex("roomNum")))
            fm.mTitle = fetchDB.getString(fetchDB.getColumnIndex("roomNum"));
        if (!fetchDB.isNull(fetchDB.getColumnIndex("sDate")))
            fm.mDate = fetchDB.getString(fetchDB.getColumnIndex("sDate"));
        if (!fetchDB.isNull(fetchDB.getColumnIndex("building")))
            fm.mMessage = fetchDB.getString(fetchDB.getColumnIndex("building"));
    }

    //set the courseTime from the cursor.
    private void setCourseTimeFromDB(Cursor fetchDB, CourseTime ct) {
        if (!fetchDB.isNull(fetchDB.getColumnIndex("timeTableID")))
            ct.timeTableID = fetchDB.getInt(fetchDB.getColumnIndex("timeTableID"));
        if (!fetchDB.isNull(fetchDB.getColumnIndex("gCourseID")))
            ct.courseID = fetchDB.getInt(fetchDB.getColumnIndex("gCourseID"));
        if (!fetchDB.isNull(fetchDB.getColumnIndex("startHour"))) {
            // The string hours are derived from the stored ints, so a slot stored with start 900
            // gets startHourInt 900 and startHour "900".
            ct.startHourInt = fetchDB.getInt(fetchDB.getColumnIndex("startHour"));
            ct.startHour = String.valueOf(ct.startHourInt);
        }
        if (!fetchDB.isNull(fetchDB.getColumnIndex("endHour"))) {
            ct.endHourInt = fetchDB.getInt(fetchDB.getColumnIndex("endHour"));
            ct.endHour = String.valueOf(ct.endHourInt);
        }
        if (!fetchDB.isNull(fetchDB.getColumnIndex("dayCol")))
            ct.day = fetchDB.getInt(fetchDB.getColumnIndex("dayCol"));
        if (!fetchDB.isNull(fetchDB.getColumnIndex("roomNum")))
            ct.roomNum = fetchDB.getString(fetchDB.getColumnIndex("roomNum"));
        if (!fetchDB.isNull(fetchDB.getColumnIndex("building")))
            ct.building = fetchDB.getString(fetchDB.getColumnIndex("building"));
        if (!fetchDB.isNull(fetchDB.getColumnIndex("courseNumber")))
            ct.number = fetchDB.getString(fetchDB.getColumnIndex("courseNumber"));
        if (!fetchDB.isNull(fetchDB.getColumnIndex("teacher")))
            ct.teacher = fetchDB.getString(fetchDB.getColumnIndex("teacher"));
        if (!fetchDB.isNull(fetchDB.getColumnIndex("sName")))
            ct.cName = fetchDB.getString(fetchDB.getColumnIndex("sName"));
        if (!fetchDB.isNull(fetchDB.getColumnIndex("courseType")))
            ct.type = fetchDB.getString(fetchDB.getColumnIndex("courseType"));
        if (!fetchDB.isNull(fetchDB.getColumnIndex("year")))
            ct.year = fetchDB.getString(fetchDB.getColumnIndex("year"));
        if (!fetchDB.isNull(fetchDB.getColumnIndex("semester")))
            ct.semester = fetchDB.getString(fetchDB.getColumnIndex("semester"));
    }



    //set the building from the cursor.
    private void setBuildingFromDB(Cursor fetchDB, Building b) {
        if (!fetchDB.isNull(fetchDB.getColumnIndex("buildingNumber")))
            b.buildingNum = fetchDB.getInt(fetchDB.getColumnIndex("buildingNumber"));
        if (!fetchDB.isNull(fetchDB.getColumnIndex("sName")))
            b.buildingName = fetchDB.getString(fetchDB.getColumnIndex("sName"));
        // The position is set only when both coordinates are present; otherwise the Building keeps
        // the position it was created with.
        if (!fetchDB.isNull(fetchDB.getColumnIndex("locationLat")) &&
                !fetchDB.isNull(fetchDB.getColumnIndex("locationLng"))) {
            double lat = fetchDB.getDouble(fetchDB.getColumnIndex("locationLat"));
            double lng = fetchDB.getDouble(fetchDB.getColumnIndex("locationLng"));
            b.setLatLng(lat, lng);
        }
    }

    //set the vacation date from fetchDB.
    private void setVacationDateFromDB(Cursor fetchDB,VacationDate vd){
        if(!fetchDB.isNull(fetchDB.getColumnIndex("sDate")))
            vd.sDate = fetchDB.getString(fetchDB.getColumnIndex("sDate"));
        if(!fetchDB.isNull(fetchDB.getColumnIndex("description")))
            vd.description = fetchDB.getString(fetchDB.getColumnIndex("description"));
        // Hours are read as ints, matching updateVacationDate, which puts them as given.
        if(!fetchDB.isNull(fetchDB.getColumnIndex("startHour")))
            vd.startHour = fetchDB.getInt(fetchDB.getColumnIndex("startHour"));
        if(!fetchDB.isNull(fetchDB.getColumnIndex("endHour")))
            vd.endHour = fetchDB.getInt(fetchDB.getColumnIndex("endHour"));
    }


    private void setExamDatesFromDB(Cursor fetchDB,ExamDates ed){
        if(!fetchDB.isNull(fetchDB.getColumnIndex("sDate")))
            ed.mDate = fetchDB.getString(fetchDB.getColumnIndex("sDate"));
        if(!fetchDB.isNull(fetchDB.getColumnIndex("sName")))
            ed.courseName = fetchDB.getString(fetchDB.getColumnIndex("sName"));
        if(!fetchDB.isNull(fetchDB.getColumnIndex("teacher")))
            ed.teacherName = fetchDB.getString(fetchDB.getColumnIndex("teacher"));
        if(!fetchDB.isNull(fetchDB.getColumnIndex("building")))
            ed.building = fetchDB.getString(fetchDB.getColumnIndex("building"));
        if(!fetchDB.isNull(fetchDB.getColumnIndex("roomNum")))
            ed.room = fetchDB.getString(fetchDB.getColumnIndex("roomNum"));
        // startHour is read back as the string ed.hour, the same field setExamDateCv writes to
        // that column.
        if(!fetchDB.isNull(fetchDB.getColumnIndex("startHour")))
            ed.hour = fetchDB.getString(fetchDB.getColumnIndex("startHour"));
        if(!fetchDB.isNull(fetchDB.getColumnIndex("moed")))
            ed.moed = fetchDB.getString(fetchDB.getColumnIndex("moed"));
        if(!fetchDB.isNull(fetchDB.getColumnIndex("year")))
            ed.year = fetchDB.getString(fetchDB.getColumnIndex("year"));
        if(!fetchDB.isNull(fetchDB.getColumnIndex("semester")))
            ed.semester = fetchDB.getString(fetchDB.getColumnIndex("semester"));
        if(!fetchDB.isNull(fetchDB.getColumnIndex("courseNumber")))
            ed.courseNumber = fetchDB.getString(fetchDB.getColumnIndex("courseNumber"));
        if(!fetchDB.isNull(fetchDB.getColumnIndex("gCourseID")))
            ed.courseId = fetchDB.getInt(fetchDB.getColumnIndex("gCourseID"));
    }

    private void setCalendarEventFromDB(Cursor fetchDB,ExamDates ed){
        if(!fetchDB.isNull(fetchDB.getColumnIndex("year")))
            ed.year = fetchDB.getString(fetchDB.getColumnIndex("year"));
        if(!fetchDB.isNull(fetchDB.getColumnIndex("semester")))
            ed.semester = fetchDB.getString(fetchDB.getColumnIndex("semester"));
        // eventID is read as a long, the type of calendarEventID that insertCalendarEvents stores.
        if(!fetchDB.isNull(fetchDB.getColumnIndex("eventID"))){
            ed.calendarEventID = fetchDB.getLong(fetchDB.getColumnIndex("eventID"));
        }
    }

    private void setRestaurantFromDB(Cursor fetchDB,Restaurant rest){
        if(!fetchDB.isNull(fetchDB.getColumnIndex("restID")))
            rest.mID = fetchDB.getInt(fetchDB.getColumnIndex("restID"));
        if(!fetchDB.isNull(fetchDB.getColumnIndex("restType")))
            rest.restTypeInt = fetchDB.getInt(fetchDB.getColumnIndex("restType"));
        // Flags count as true only when stored as exactly 1, as updateRestaurants writes them.
        if(!fetchDB.isNull(fetchDB.getColumnIndex("deliveries")))
            rest.deliveries = fetchDB.getInt(fetchDB.getColumnIndex("deliveries"))==1;
        if(!fetchDB.isNull(fetchDB.getColumnIndex("isCoupon")))
            rest.isCoupon = fetchDB.getString(fetchDB.getColumnIndex("isCoupon"));
        if(!fetchDB.isNull(fetchDB.getColumnIndex("locationLng")))
            rest.lng = fetchDB.getDouble(fetchDB.getColumnIndex("locationLng"));
        if(!fetchDB.isNull(fetchDB.getColumnIndex("locationLat")))
            rest.lat = fetchDB.getDouble(fetchDB.getColumnIndex("locationLat"));
        // logo is read back as the raw blob that updateRestaurants stored.
        if(!fetchDB.isNull(fetchDB.getColumnIndex("logo")))
            rest.logo = fetchDB.getBlob(fetchDB.getColumnIndex("logo"));
        if(!fetchDB.isNull(fetchDB.getColumnIndex("deliveriesFromApp")))
            rest.deliveriesFromApp = fetchDB.getInt(fetchDB.getColumnIndex("deliveriesFromApp"))==1;
        if(!fetchDB.isNull(fetchDB.getColumnIndex("sName")))
            rest.mName = fetchDB.getString(fetchDB.getColumnIndex("sName"));
        if(!fetchDB.isNull(fetchDB.getColumnIndex("address")))
            rest.address = fetchDB.getString(fetchDB.getColumnIndex("address"));
        if(!fetchDB.isNull(fetchDB.getColumnIndex("phoneNumber")))
            rest.phoneNumber = fetchDB.getString(fetchDB.getColumnIndex("phoneNumber"));
        if(!fetchDB.isNull(fetchDB.getColumnIndex("openHour")))
            rest.openHour = fetchDB.getString(fetchDB.getColumnIndex("openHour"));
        if(!fetchDB.isNull(fetchDB.getColumnIndex("closeHour")))
            rest.closeHour = fetchDB.getString(fetchDB.getColumnIndex("closeHour"));
        if(!fetchDB.isNull(fetchDB.getColumnIndex("kosher")))
            rest.kosher = fetchDB.getString(fetchDB.getColumnIndex("kosher"));
        if(!fetchDB.isNull(fetchDB.getColumnIndex("fridayOpenHour")))
            rest.fridayOpenHour = fetchDB.getString(fetchDB.getColumnIndex("fridayOpenHour"));
        if(!fetchDB.isNull(fetchDB.getColumnIndex("fridayCloseHour")))
            rest.fridayCloseHour = fetchDB.getString(fetchDB.getColumnIndex("fridayCloseHour"));
        if(!fetchDB.isNull(fetchDB.getColumnIndex("link")))
            rest.link = fetchDB.getString(fetchDB.getColumnIndex("link"));
        if(!fetchDB.isNull(fetchDB.getColumnIndex("description")))
            rest.description = fetchDB.getString(fetchDB.getColumnIndex("description"));

        if(!fetchDB.isNull(fetchDB.getColumnIndex("isClose")))
            rest.isClose = fetchDB.getString(fetchDB.getColumnIndex("isClose"));
    }
}
