/*
 * Shows a six-day course timetable as swipeable pages with day tabs, filtered by a year and a
 * semester picked from two spinners whose choices are saved as global values in DBManager.
 * onCreate loads the login info, sets up both spinners, may show a course-change dialog from an
 * intent extra, builds the pages from stored data, then asks the server for a fresh timetable. The
 * shared DownloadResponse saves the server's timetables to the database and rebuilds the pages; on
 * error it retries once, then falls back to a password dialog. The menu offers a manual refresh
 * and a chained pair of dialogs that add a course both on the server and locally.
 */
package com.melvoto.mobbi.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvoto.mobbi.ConnectionTask;
import com.melvoto.mobbi.CourseTimeDialog;
import com.melvoto.mobbi.DownloadResponse;
import com.melvoto.mobbi.DrUtils;
import com.melvoto.mobbi.FontUtils;
import com.melvoto.mobbi.GlobalTabSelectedListener;
import com.melvoto.mobbi.R;
import com.melvoto.mobbi.Utils;
import com.melvoto.mobbi.containers.CourseTime;
import com.melvoto.mobbi.containers.LoginInfo;
import com.melvoto.mobbi.containers.TimeTable;
import com.melvoto.mobbi.containers.WebApiResult;
import com.melvoto.mobbi.db.DBConsts;
import com.melvoto.mobbi.db.DBManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeTableActivity extends AppCompatActivity {

    /**
     * Current semester and year filters, handed to every day fragment each time setAdapter
     * rebuilds the pages; mYear can stay null when no years are stored.
     */
    private String mSemester;
    private String mYear;
    /**
     * Non-null while a timetable request is in flight, so refreshTimeTable starts no second one;
     * cleared on success and after the final error.
     */
    ConnectionTask mRefreshTimeTableTask = null;
    /**
     * Stored login details; its guid is placed in every request body built here.
     */
    LoginInfo li = null;
    Spinner mYearSelector;
    Spinner mSemesterSelector;
    /**
     * Kept as a field so every setAdapter call adds the same listener instance.
     */
    GlobalTabSelectedListener mTabSelectedListener = new GlobalTabSelectedListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_table);
        Utils.setToolBar(this);
        // Final so the spinner listeners and the course-change dialog can use the same manager.
        final DBManager dbm = new DBManager(this);

        li = dbm.getLoginInfo();

        //Set the default year
        mYearSelector = (Spinner) findViewById(R.id.tt_year_spinner);
        // Read before fillYearsSpinner so that method can match it against the stored year list.
        mYear = dbm.getStringGlobalValue(DBConsts.GLOBAL_ID_CURRENT_YEAR_TIME_TABLE);
        // The listener is attached before fillYearsSpinner sets the adapter and selection, so the
        // spinner's own selection also stores the year and rebuilds the pages.
        mYearSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mYear = parent.getItemAtPosition(position).toString();
                dbm.insertGlobalValue(DBConsts.GLOBAL_ID_CURRENT_YEAR_TIME_TABLE, -1, mYear);
                setAdapter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        fillYearsSpinner(dbm);

        //set the default semester
        mSemesterSelector = (Spinner) findViewById(R.id.tt_semester_spinner);
        // -1 means no semester position was saved, so the spinner keeps its current selection.
        int semesterPosition = dbm.getIntGlobalValue(DBConsts.GLOBAL_ID_CURRENT_SEMESTER_TIME_TABLE);
        if (semesterPosition != -1) {
            mSemesterSelector.setSelection(semesterPosition);
        }
        // Read before the listener is attached so a value exists even when no selection event
        // fires.
        mSemester = mSemesterSelector.getSelectedItem().toString();
        mSemesterSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSemester = parent.getItemAtPosition(position).toString();
                // The semester is saved by spinner position, unlike the year, which is saved as
                // its text.
                dbm.insertGlobalValue(DBConsts.GLOBAL_ID_CURRENT_SEMESTER_TIME_TABLE, position, null);
                setAdapter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Order matters: the optional dialog is set up first, then pages are built from local
        // data, then the server refresh starts.
        checkFCMMessage(dbm);
        setAdapter();
        refreshTimeTable();
    }

    /**
     * Loads the stored years into the year spinner and selects mYear if present. For example, with
     * years {"2016","2017"} and a saved "2015", no entry matches, so mYear becomes "2017" and
     * position 1 is selected.
     */
    private void fillYearsSpinner(DBManager dbm) {
        String[] years = dbm.getAllYears();
        // With no stored years, the year spinner is hidden and mYear keeps the value read from
        // GLOBAL_ID_CURRENT_YEAR_TIME_TABLE, which may be null.
        if (years == null || years.length == 0) {
            mYearSelector.setVisibility(View.GONE);
        } else {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, years);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mYearSelector.setVisibility(View.VISIBLE);
            mYearSelector.setAdapter(dataAdapter);

            if (mYear != null) {
                for (int i = 0; i < years.length; i++) {
                    if (mYear.equals(years[i])) {
                        mYearSelector.setSelection(i);
                        return;
                    }
                }
            }
            //if this line is reached - setSelection of current year failed so we choose the last year in list by default
            mYear = years[years.length - 1];
            mYearSelector.setSelection(years.length - 1);
        }
    }

    /**
     * Returns the year for request bodies, "-1" when none is set; the result is also "-1" if UTF-8
     * encoding throws.
     */
    private String getCurrentYear() {
        String year;
        if (mYear == null) {
            year = "-1";
        } else {
            year = mYear;
        }

        String eYear = "-1";
        try {
            // Double quotes are backslash-escaped before URL-encoding because the value is placed
            // inside a JSON string in the post body.
            eYear = URLEncoder.encode(year.replace("\"", "\\\""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            /*can't handle this exception.*/
        }
        return eYear;
    }

    /* check for FCM message about course modification and pops up dialog if needed */
    private void checkFCMMessage(final DBManager dbm) {

        // The extra is JSON holding headLine, content and an obj array with the old and new
        // course.
        String fcmString = getIntent().getStringExtra("modifyCourseIntent");

        if (fcmString != null) {
            try {
                final JSONObject root = new JSONObject(fcmString);
                String headLine = root.getString("headLine");
                String content = root.getString("content");

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(headLine);
                builder.setMessage(content);
                builder.setPositiveButton(R.string.dialog_update_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            JSONArray courses = root.getJSONArray("obj");
                            // Only an array of exactly two entries, old first and new second, is
                            // acted on; any other length does nothing.
                            if (courses.length() == 2) {
                                CourseTime old = new CourseTime(courses.getJSONObject(0));
                                CourseTime nCourse = new CourseTime(courses.getJSONObject(1));
                                // No DownloadResponse is passed, so the server's reply to this
                                // change is not handled here.
                                ConnectionTask task = new ConnectionTask(null);
                                String postJson = "methods=[\"modifyCourse\"]&parameters={\"guid\":\"" + li.guid + "\",\"oldCourse\":" + old.getJson() + ",\"newCourse\":" + nCourse.getJson() + ",\"delete\":false,\"tellTheWorld\":false}";
                                task.execute(postJson);
                                // The local copy is changed only when DBManager.getCourseTime
                                // reports the old course exists; the server request is sent either
                                // way.
                                if (dbm.getCourseTime(old)) {
                                    old.weakCopy(nCourse);
                                    dbm.updateCourseTime(old);
                                    setAdapter();
                                }
                            }
                        } catch (Exception e) {
                            /*the information wasn't found in the JSonObject - no need to do anything :)*/
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.dialog_cancel_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Not cancelable, so the dialog closes only through its two buttons.
                builder.setCancelable(false);
                builder.show();
            } catch (Exception e) {
                /*the information wasn't found in the JSonObject - no need to do anything :)*/
            }
        }
    }

    /**
     * Shared handler for every timetable request: preProcessJSON parses the reply into a list of
     * TimeTable, getJsonResponse stores it, and onError retries once before asking for the
     * password.
     */
    DownloadResponse timeTableDr = new DownloadResponse() {
        // True means the next error triggers a silent retry; reset to true on success and after
        // the password fallback.
        private boolean firstTime = true;

        @Override
        public void preProcessJSON(WebApiResult results) {
            try {
                results.preProcessObject = TimeTable.setTimeTablesList(results.root);
            } catch (JSONException e) {
                // A parse failure leaves preProcessObject unset, so getJsonResponse skips the
                // database update.
                results.exception = e;
            }
        }

        @Override
        public void getJsonResponse(WebApiResult results) {
            // Cleared first so a manual refresh is allowed again even if storing the result fails.
            mRefreshTimeTableTask = null;
            firstTime = true;

            try {
                DrUtils.handleCookieInSecondTime(getThis(), li, results);
                DBManager dbm = new DBManager(getThis());
                // A null result leaves both the database and the current pages unchanged.
                if (results.preProcessObject != null) {
                    ArrayList<TimeTable> ttList = (ArrayList<TimeTable>) results.preProcessObject;
                    dbm.updateTimeTable(ttList);
                    setAdapter();
                }
            } catch (Exception e) {
                Utils.errorHandler(e, "error: ", getThis());
            }
            View progress = findViewById(R.id.time_table_progress);
            Utils.showProgress(progress, false);
        }

        @Override
        public void onError(WebApiResult results) {
            // The retry reuses this handler, and mRefreshTimeTableTask stays set, so manual
            // refreshes are ignored until the retry ends.
            if (firstTime) {
                String postData = li.getPostParams("\"getTimeTable\"", "\"year\": \"" + getCurrentYear() + "\"", "");
                ConnectionTask startUpTask = new ConnectionTask(timeTableDr);
                startUpTask.execute(postData);
                firstTime = false;
            } else {
                firstTime = true;
                // Second failure in a row: the password dialog takes over using the same method,
                // year and handler, and the progress indicator is hidden.
                Utils.callPasswordDialog("\"getTimeTable\"", "\"year\": \"" + getCurrentYear() + "\"", results.status,
                        getThis(), timeTableDr, li);
                View progress = findViewById(R.id.time_table_progress);
                Utils.showProgress(progress, false);
                mRefreshTimeTableTask = null;
                Utils.releaseErrorHandler(getString(R.string.no_connection), getThis());
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Lets the anonymous listeners and the DownloadResponse reach the activity, where a bare this
     * would mean the inner object.
     */
    private TimeTableActivity getThis() {
        return this;
    }


    /**
     * Rebuilds the pager with a new adapter so pages pick up the current mSemester and mYear, then
     * gives each of the six tabs a custom view with a day label, a font and a colored bottom line.
     */
    public void setAdapter() {
        TimeTablePagerAdapter ttpa = new TimeTablePagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.courseListPageViewer);
        viewPager.setAdapter(ttpa);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        //traverse over all tabs
        for (int i = 0; i < 6; i++) {
            // Tabs run in reverse: tab 0 shows day 5 and tab 5 shows day 0, matching
            // TimeTablePagerAdapter.getItem.
            int realPos = (5 - i);
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View customTab = LayoutInflater.from(this).inflate(R.layout.custom_tab, null, false);
            TextView tv = (TextView) customTab.findViewById(R.id.custom_text);
            View bottomLine = customTab.findViewById(R.id.custom_bottom_line);
            tv.setText(getString(Utils.getShortHebrewDayRes(realPos)));
            FontUtils fontChanger = new FontUtils(getAssets(), "fonts/Assistant-Regular.ttf");
            fontChanger.replaceFonts((ViewGroup) customTab);
            // The label and font are set in every case, but the color and custom view are applied
            // only when the tab exists.
            if (tab != null) {
                bottomLine.setBackgroundColor(ContextCompat.getColor(this, Utils.getNextColorRes(realPos)));
                tab.setCustomView(customTab);
            }
        }
        // One listener for all rebuilds; TabLayout adds a listener it already holds only once.
        tabLayout.addOnTabSelectedListener(mTabSelectedListener);
        //move to today date (sunday = 1)
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (day == 7)//Saturday has no tab, show Sunday instead
            day = 1;
        // DAY_OF_WEEK minus one gives the day index, and 5 minus that gives the tab. For example,
        // Tuesday is 3, giving day 2 and tab 3, whose realPos is also 2.
        TabLayout.Tab sTab = tabLayout.getTabAt(5 - (day - 1));
        if (sTab != null)
            sTab.select();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.time_table_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.refresh_time_table_menu_btn:
                refreshTimeTable();
                return true;
            case R.id.add_new_course_btn:
                // Two dialogs are chained: addNewCourseDialog yields a base CourseTime, then
                // CourseTimeDialog edits it in insert mode before it is saved.
                final addNewCourseDialog addCourseDialog = new addNewCourseDialog(this, li.guid, mSemester, mYear);
                addCourseDialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final CourseTimeDialog ctDialog = new CourseTimeDialog(getThis());
                        final CourseTime ct = addCourseDialog.getCourseTime();
                        ctDialog.populateDialog(ct, li.guid);
                        ctDialog.setPopupAsInsert();
                        ctDialog.setOKButton(null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final CourseTime nct = ctDialog.getCourseTime();
                                // A null result from the dialog leaves it open and saves nothing.
                                if (nct != null) {
                                    ct.weakCopy(nct);
                                    ConnectionTask task = new ConnectionTask(null);
                                    // A start hour equal to or after the end hour is rejected with
                                    // an error, and the dialog stays open.
                                    if (ct.startHourInt >= ct.endHourInt) {
                                        Utils.releaseErrorHandler(getThis().getString(R.string.course_hours_error), getThis());
                                    } else {
                                        // A new course is sent as oldCourse with an empty
                                        // newCourse object.
                                        String postJson = "methods=[\"modifyCourse\"]&parameters={\"guid\":\"" + li.guid + "\",\"oldCourse\":" + ct.getJson() + ",\"newCourse\":{},\"delete\":false,\"tellTheWorld\":false}";
                                        task.execute(postJson);
                                        DBManager dbm = new DBManager(getThis());
                                        // When the semester equals this first value, the course is
                                        // inserted twice, once with each of the two single values,
                                        // with the second insert done by the shared call below.
                                        if (ct.semester.equals("\u05e9\u05e0\u05ea\u05d9")) {
                                            ct.semester = "\u05d0";
                                            dbm.insertCourseTime(ct);
                                            ct.semester = "\u05d1";
                                        }
                                        dbm.insertCourseTime(ct);
                                        ctDialog.dismiss();
                                        setAdapter();
                                    }
                                }
                            }
                        });
                        ctDialog.show();
                        addCourseDialog.dismiss();
                    }
                });
                addCourseDialog.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Starts a request only when none is running; the body carries the guid and the encoded year,
     * and the progress indicator stays shown until timeTableDr finishes.
     */
    private void refreshTimeTable() {
        if (mRefreshTimeTableTask == null) {

            String postJson = "methods=[\"getTimeTable\"]&parameters={\"guid\": \"" + li.guid + "\", \"year\": \""
                    + getCurrentYear() + "\"}";
            mRefreshTimeTableTask = new ConnectionTask(timeTableDr);
            mRefreshTimeTableTask.execute(postJson);
            View progress = findViewById(R.id.time_table_progress);
            Utils.showProgress(progress, true);
        }
    }


    /**
     * Provides six day pages; page position p shows day 5 minus p for the current semester and
     * year.
     */
    public class TimeTablePagerAdapter extends FragmentStatePagerAdapter {
        public TimeTablePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 5 give null; getCount keeps the pager within that range.
            return (position >= 0 && position < 6) ? TimeTableDayFragment.newInstance(5 - position, mSemester, mYear) : null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate its fragments whenever it refreshes
            // its pages, rather than keeping old ones.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return 6;
        }
    }
}
