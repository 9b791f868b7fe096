package com.melvoto.mobbi.activities;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melvoto.mobbi.AppTest;
import com.melvoto.mobbi.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CourseListActivityTest extends AppTest {

    private CourseListActivity openGrades() {
        logIn();
        HomeActivity home = startHome();
        ((View) home.findViewById(R.id.homeGradesListImg).getParent()).performClick();
        // Home's click started the grades screen; building it from that intent is what the phone
        // would do.
        Intent intent = shadowOf(home).getNextStartedActivity();
        CourseListActivity grades = Robolectric.buildActivity(CourseListActivity.class, intent).setup().get();
        // Delivers the replies to the requests the grades screen sent while starting.
        idle();
        return grades;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** The list of the first year's page, laid out. */
    private static RecyclerView page(CourseListActivity grades) {
        return laidOut((RecyclerView) grades.findViewById(R.id.grades_list_rv));
    }

    @Test
    public void gradesShowATabPerYearAndACardOpensTheCourseWithItsMidGrades() {
        CourseListActivity grades = openGrades();

        TabLayout tabs = (TabLayout) grades.findViewById(R.id.tab_layout);
        // One tab per year in the data.
        assertEquals(2, tabs.getTabCount());
        assertEquals("תשפ״ז", text(tabs.getTabAt(0).getCustomView(), R.id.custom_text));
        assertEquals("תשפ״ו", text(tabs.getTabAt(1).getCustomView(), R.id.custom_text));

        RecyclerView rv = page(grades);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Position 1 of the first year's list is the course with final grade 91.
        View card = rv.getLayoutManager().findViewByPosition(1);
        assertEquals("מבוא למדעי המחשב", text(card, R.id.course_name_text_view));
        assertEquals("91", text(card, R.id.course_grade_text_view));

        card.findViewById(R.id.course_card_view).performClick();
        Intent intent = shadowOf(grades).getNextStartedActivity();
        CourseInfoActivity info = Robolectric.buildActivity(CourseInfoActivity.class, intent).setup().get();
        assertEquals("מבוא למדעי המחשב", ((TextView) info.findViewById(R.id.course_name_text_view)).getText().toString());
        // The final-grades line begins with the grade, here 91.
        assertTrue(((TextView) info.findViewById(R.id.course_final_grades_text_view)).getText().toString().startsWith("91"));
        View mid = laidOut((RecyclerView) info.findViewById(R.id.mid_grades_rv)).getLayoutManager().findViewByPosition(0);
        assertEquals("95", text(mid, R.id.midGradeGradeTextView));
        assertEquals(View.VISIBLE, mid.findViewById(R.id.midGradeNBDownload).getVisibility());
    }

    @Test
    public void aReusedMidGradeRowShowsNothingOfThePreviousGrade() throws Exception {
        // Adds a mid grade that has only a name to the first course of the first student, while
        // holding the server's lock.
        synchronized (server) {
            server.getData().getJSONArray("students").getJSONObject(0).getJSONArray("courses").getJSONObject(0)
                    .getJSONArray("midGrades").put(new JSONObject().put("name", "בוחן"));
        }
        CourseListActivity grades = openGrades();
        page(grades).getLayoutManager().findViewByPosition(1).findViewById(R.id.course_card_view).performClick();
        CourseInfoActivity info = Robolectric.buildActivity(CourseInfoActivity.class, shadowOf(grades).getNextStartedActivity()).setup().get();
        RecyclerView rv = laidOut((RecyclerView) info.findViewById(R.id.mid_grades_rv));
        // full is the position of the row showing 95; if row 0 shows 95, full is 0 and that row is
        // rebound below with position 1, the name-only grade.
        int full = "95".equals(text(rv.getLayoutManager().findViewByPosition(0), R.id.midGradeGradeTextView)) ? 0 : 1;
        View row = rv.getLayoutManager().findViewByPosition(full);

        // Rebinding a used holder to other data is what a scrolling RecyclerView does when it
        // recycles a row.
        rv.getAdapter().bindViewHolder(rv.getChildViewHolder(row), 1 - full);
        assertEquals("בוחן", text(row, R.id.midGradeTypeTextView));
        // Every field the name-only grade lacks must be empty, so nothing of 95 stays on the row.
        for (int id : new int[]{R.id.midGradeGradeTextView, R.id.midGradeDateTextView, R.id.midGradePercentageTextView,
                R.id.midGradeMoedTextView, R.id.midGradeNBTextView}) {
            assertEquals("", text(row, id));
        }
    }

    @Test
    public void syncReplacesTheStoredCourses() throws Exception {
        CourseListActivity grades = openGrades();
        synchronized (server) {
            // Changes the first final grade of the student's second course to 75, after the screen
            // has already stored the old data.
            JSONObject course = server.getData().getJSONArray("students").getJSONObject(0).getJSONArray("courses").getJSONObject(1);
            course.getJSONArray("finalGrades").getJSONObject(0).put("grade", "75");
        }

        // Fetches the courses again; idle() delivers the reply.
        grades.syncCoursesList();
        idle();

        View card = page(grades).getLayoutManager().findViewByPosition(0);
        // That course now heads the first year's list with the new grade, so the stored courses
        // were replaced.
        assertEquals("אלגברה", text(card, R.id.course_name_text_view));
        assertEquals("75", text(card, R.id.course_grade_text_view));
    }

    @Test
    public void aRecreatedScreenListsTheCoursesOfTheChosenYear() {
        logIn();
        startHome();
        ActivityController<CourseListActivity> controller = Robolectric.buildActivity(CourseListActivity.class).setup();
        idle();
        ((TabLayout) controller.get().findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The second year's tab is chosen before re-creation.
        idle();
        // recreate() swallows the resent request, so the new screen can only show stored courses
        // and the year it kept.
        ViewPager pager = (ViewPager) recreate(controller).findViewById(R.id.courseListPageViewer);
        View card = shownList(pager, R.id.grades_list_rv).getLayoutManager().findViewByPosition(0);
        assertEquals("לוגיקה", text(card, R.id.course_name_text_view));
    }

    @Test
    public void unknownCourseClosesTheCourseScreen() {
        CourseInfoActivity info = Robolectric.buildActivity(CourseInfoActivity.class,
                new Intent(app, CourseInfoActivity.class).putExtra("courseID", 999L)).setup().get();
        // Course id 999 is not in the data, so the screen finishes during setup.
        assertTrue(info.isFinishing());
    }
}
