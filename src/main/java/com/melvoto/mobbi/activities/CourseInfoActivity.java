/*
 * Loads the course named by the intent's "courseID" and the stored login through DBManager. It
 * fills the text views with the name, teacher, points and date, and joins the final grades into
 * one multi-line text. The mid grades, the login and the course go to MidGradeAdapter in a
 * vertical list.
 */
package com.melvoto.mobbi.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melvoto.mobbi.MidGradeAdapter;
import com.melvoto.mobbi.R;
import com.melvoto.mobbi.Utils;
import com.melvoto.mobbi.containers.Course;
import com.melvoto.mobbi.containers.FinalGrade;
import com.melvoto.mobbi.containers.LoginInfo;
import com.melvoto.mobbi.db.DBManager;

/**
 * One course: its details, its final grades, and its mid grades through MidGradeAdapter. An
 * unknown "courseID" closes the screen.
 */
public class CourseInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DBManager dbm = new DBManager(this);
        // Without the extra the id is -1. Whatever the id, a null course ends the screen before
        // any layout is set.
        Course course = dbm.getCourse(getIntent().getLongExtra("courseID", -1));
        if (course == null) {
            finish();
            return;
        }
        LoginInfo li = dbm.getLoginInfo();

        setContentView(R.layout.activity_course_info);
        Utils.setToolBar(this);

        ((TextView) findViewById(R.id.course_name_text_view)).setText(course.getCourseName());
        ((TextView) findViewById(R.id.course_teacher_text_view)).setText(course.getTeacherName());
        ((TextView) findViewById(R.id.course_points_text_view)).setText(getString(R.string.course_points_text, String.valueOf(course.getPoints())));
        Utils.setTextViewText(course.date, (TextView) findViewById(R.id.course_date_text_view));

        // One line per final grade; the LEFT JOIN gives a course without grades one empty row.
        StringBuilder finalGrades = new StringBuilder();
        for (FinalGrade fg : course.finalGrades) {
            // The moed test is what drops the join's empty row. A grade that has a moed but no
            // grade value still shows, using the no_grade text.
            if (fg.moed == null) {
                continue;
            }
            // A newline goes only between entries, so two grades give "a\nb" with no trailing
            // newline.
            if (finalGrades.length() > 0) {
                finalGrades.append('\n');
            }
            // A null date prints as empty text.
            finalGrades.append(getString(R.string.final_grade_text,
                    fg.grade == null ? getString(R.string.no_grade) : fg.grade, fg.moed, fg.date == null ? "" : fg.date));
        }
        // When no row has a moed, this passes an empty string.
        Utils.setTextViewText(finalGrades.toString(), (TextView) findViewById(R.id.course_final_grades_text_view));

        RecyclerView rv = (RecyclerView) findViewById(R.id.mid_grades_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(new MidGradeAdapter(this, course.midGrades, li, course));
    }
}
