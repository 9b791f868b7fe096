/*
 * Exercises DBManager on the Robolectric application. A course with final and mid grades is stored
 * through a CoursesListHolder and updateCourse, then read back whole by id and through the
 * per-year list. Other checks pick the next class from stored course times, round-trip global
 * values and run the upgrade steps on a new database.
 */
package com.melvoto.mobbi.db;

import com.melvoto.mobbi.containers.Course;
import com.melvoto.mobbi.containers.CourseTime;
import com.melvoto.mobbi.containers.CoursesListHolder;
import com.melvoto.mobbi.containers.LoginInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    /**
     * JUnit builds one test-class instance per test method, so each test gets its own DBManager.
     */
    private final DBManager dbm = new DBManager(RuntimeEnvironment.getApplication());

    private static final String COURSE = "{\"group1\":\"88\",\"group2\":\"101\",\"group3\":\"01\",\"name\":\"מבוא\",\"teacher\":\"לוי\","
            + "\"points\":\"4\",\"semester\":\"א\",\"year\":\"תשפ״ז\",\"finalGrades\":[{\"grade\":\"70\",\"moed\":\"א\"},{\"grade\":\"91\",\"moed\":\"ב\",\"date\":\"01/02/2027\"}],"
            + "\"midGrades\":[{\"name\":\"תרגיל\",\"percentage\":\"10\",\"moed\":\"א\",\"grade\":\"95\",\"notebookExist\":true,\"notebookNumber\":\"77\"}]}";

    @Test
    public void courseComesBackWholeFromGetCourseAndTheYearList() throws Exception {
        // The holder lists two years but only one course. updateCourse then returns the row id
        // that getCourse reads back.
        dbm.updateCoursesListHolder(new CoursesListHolder(new JSONObject(
                "{\"courses\":[" + COURSE + "],\"studentName\":\"\",\"years\":[\"תשפ״ו\",\"תשפ״ז\"]}")), new LoginInfo());
        // A course pushed again replaces the stored one.
        long id = dbm.updateCourse(new Course(new JSONObject(COURSE)));

        Course c = dbm.getCourse(id);
        // The three group fields are joined with dashes, and points arrive as the string 4 but
        // read back as a double.
        assertEquals("88-101-01", c.mGroupStr);
        assertEquals(4.0, c.getPoints(), 0);
        assertEquals(2, c.finalGrades.size());
        // getFinalGrade must give the second entry (91 with its date), not the first (70).
        assertEquals("91", c.getFinalGrade().grade);
        assertEquals("01/02/2027", c.getFinalGrade().date);
        assertEquals(1, c.midGrades.size());
        assertEquals("77", c.midGrades.get(0).notebookNumber);
        assertEquals(true, c.midGrades.get(0).isNotebookExist);

        // Years come newest first: index 0 is תשפ״ז.
        ArrayList<Course> year = dbm.getYearCoursesList(0);
        assertEquals(1, year.size());
        assertEquals(2, year.get(0).finalGrades.size());
        assertEquals("תרגיל", year.get(0).midGrades.get(0).name);
        // Index 1 is a listed year with no courses and gives an empty list. Index 2 is past the
        // two years and gives null, as does an id past the stored course.
        assertEquals(0, dbm.getYearCoursesList(1).size());
        assertNull(dbm.getYearCoursesList(2));
        assertNull(dbm.getCourse(id + 1));
    }

    private void addClass(String name, int day, int start) {
        CourseTime ct = new CourseTime();
        ct.cName = name;
        ct.day = day;
        ct.startHourInt = start;
        // Every class lasts two hours and uses the same semester and year strings the next-class
        // test stores as global values 6 and 8.
        ct.endHourInt = start + 2;
        ct.semester = "א";
        ct.year = "תשפ״ז";
        dbm.insertCourseTime(ct);
    }

    @Test
    public void nextClassIsTheFirstAfterTheDayAndHourAndWrapsToAnEarlierDay() {
        dbm.insertGlobalValue(6, -1, "א");
        dbm.insertGlobalValue(8, -1, "תשפ״ז");
        addClass("יום ב מאוחר", 1, 14);
        addClass("יום ב", 1, 10);
        addClass("יום ד", 3, 8);
        addClass("יום א", 0, 12);

        // Days count from 0. From day 1 at hour 9 the next start is day 1 at 10. At hour 10 a
        // class starting exactly then is passed over, so 14 wins. At 14 the search moves on to day
        // 3 at 8.
        assertEquals("יום ב", dbm.getNextClass(1, 9).cName);
        // Hours compare as numbers: 10 is after 9.
        assertEquals("יום ב מאוחר", dbm.getNextClass(1, 10).cName);
        assertEquals("יום ד", dbm.getNextClass(1, 14).cName);
        // Nothing later in the week: the earliest class of an earlier day.
        assertEquals("יום א", dbm.getNextClass(4, 0).cName);
        assertEquals(10, dbm.getNextClass(1, 9).startHourInt);
    }

    @Test
    public void globalValuesRoundTripAndAnAbsentOneIsMinusOneAndNull() {
        assertEquals(-1, dbm.getIntGlobalValue(9));
        assertNull(dbm.getStringGlobalValue(9));
        dbm.insertGlobalValue(0, 17, "גרסה חדשה");
        // Writing key 0 again replaces the int with 18 but keeps the earlier string, because the
        // new string is null.
        dbm.insertGlobalValue(0, 18, null);
        assertEquals(18, dbm.getIntGlobalValue(0));
        assertEquals("גרסה חדשה", dbm.getStringGlobalValue(0));
        // Nothing was put in the time table here, so there is no next class.
        assertNull(dbm.getNextClass(0, 0));
    }

    @Test
    public void upgradeStepsRunTwiceOnAFreshDatabase() {
        // The second pass checks that each step copes with running on a database it has already
        // changed. Afterwards the restaurant and message tables read back empty.
        for (int i = 0; i < 2; i++) {
            dbm.clearTimeTable();
            dbm.createExamDatesTable();
            dbm.setV8Changes();
            dbm.setV13Changes();
            dbm.setV15Changes();
        }
        assertEquals(0, dbm.getRestaurantCount());
        assertEquals(0, dbm.getMessages().size());
    }
}
