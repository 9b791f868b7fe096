/*
 * Runs the home screen for the login stored in the local database: it starts several background
 * ConnectionTask requests, each paired with its own DownloadResponse callback, writes the parsed
 * results through DBManager, and redraws the "next class or next exam" card from that stored data.
 * Each callback's preProcessJSON parses the response root into results.preProcessObject, or
 * records the JSONException, and getJsonResponse reads that object back. The login in li is shared
 * by every callback, click handler and setNextCourse, so onCreate has to load it before any
 * request starts. setNextCourse runs again after each relevant database write and on every resume,
 * so the card follows both fresh data and the clock.
 */
package com.melvoto.mobbi.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvoto.mobbi.BlockVersionDialog;
import com.melvoto.mobbi.ConnectionTask;
import com.melvoto.mobbi.DownloadResponse;
import com.melvoto.mobbi.DrUtils;
import com.melvoto.mobbi.FontUtils;
import com.melvoto.mobbi.HomeMessageDialog;
import com.melvoto.mobbi.MyApp;
import com.melvoto.mobbi.PrivacyDialog;
import com.melvoto.mobbi.R;
import com.melvoto.mobbi.Utils;
import com.melvoto.mobbi.containers.Building;
import com.melvoto.mobbi.containers.CourseTime;
import com.melvoto.mobbi.containers.CoursesListHolder;
import com.melvoto.mobbi.containers.ExamDates;
import com.melvoto.mobbi.containers.HomeMessage;
import com.melvoto.mobbi.containers.InitialInfo;
import com.melvoto.mobbi.containers.LoginInfo;
import com.melvoto.mobbi.containers.TimeTable;
import com.melvoto.mobbi.containers.VacationDate;
import com.melvoto.mobbi.containers.WebApiResult;
import com.melvoto.mobbi.db.DBConsts;
import com.melvoto.mobbi.db.DBManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONException;

public class HomeActivity extends AppCompatActivity {

    /**
     * Non-null while a time-table request is in flight; refreshTimeTable starts a new request only
     * when this is null, and timeTableDr clears it after a success or after the second failure.
     */
    ConnectionTask mRefreshTimeTableTask = null;
    ConnectionTask mTask = null;
    /**
     * Loaded from the database in onCreate; when no login is stored it stays null and onCreate
     * starts no requests.
     */
    LoginInfo li = null;

    /**
     * Handles the startup message request: it shows the home message dialog, or, when there is no
     * message but an "adv" value came back, loads the advert page in a web dialog.
     */
    DownloadResponse msgTaskDr = new DownloadResponse() {
        @Override
        public void preProcessJSON(WebApiResult results) {
            try {
                results.preProcessObject = HomeMessage.setHomeMessage(results.root);
                // isNull is true both for a missing key and for a JSON null, so preProcessObject2
                // stays null unless "adv" carries a real value.
                if (!results.root.isNull("adv")) {
                    results.preProcessObject2 = true;
                }
            } catch (JSONException e) {
                results.exception = e;
            }
        }

        @Override
        public void getJsonResponse(WebApiResult results) {
            // Skips the dialogs once the activity is finishing, because the window they would
            // attach to is going away.
            if (!getThis().isFinishing()) {
                // The message takes precedence: when both a message and an advert arrive, only the
                // message dialog is created.
                if (results.preProcessObject != null) {
                    HomeMessageDialog d = new HomeMessageDialog(getThis(), (HomeMessage) results.preProcessObject);
                    d.show();
                } else if (results.preProcessObject2 != null) {
                    WebViewDialog wvd = new WebViewDialog(getThis());
                    // The advert page is requested with the login's guid and a fixed adLocation
                    // value in the query string.
                    wvd.loadUrl("https://app-backend.example/get_adv.aspx?guid=" + li.guid + "&adLocation=1");
                }
            }
        }

        @Override
        public void onError(WebApiResult results) {

        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Handles the grades-sheet-and-courses request: it stores the parsed courses for the current
     * login and can fill in the greeting from the student name in the response.
     */
    DownloadResponse gradesDr = new DownloadResponse() {
        @Override
        public void preProcessJSON(WebApiResult results) {
            try {
                results.preProcessObject = new CoursesListHolder(results.root);
            } catch (JSONException e) {
                results.exception = e;
            }
        }

        @Override
        public void getJsonResponse(WebApiResult results) {
            // instanceof is also false for null, so a failed parse stores nothing.
            if (results.preProcessObject instanceof CoursesListHolder) {
                DBManager dbm = new DBManager(getThis());
                CoursesListHolder coursesListHolder = (CoursesListHolder) results.preProcessObject;
                dbm.updateCoursesListHolder(coursesListHolder, li);

                // A name already held by the stored login wins; the response's name is used only
                // when the stored one is null or empty.
                if (li.studentName == null || li.studentName.isEmpty()) {
                    if (coursesListHolder.mStudentName != null && !coursesListHolder.mStudentName.isEmpty()) {
                        TextView nameTv = (TextView) findViewById(R.id.nameAndGreeting);
                        nameTv.setText(getString(R.string.student_name_placeholder, coursesListHolder.mStudentName));
                    }
                }
            }
        }

        @Override
        public void onError(WebApiResult results) {
            if (results.exception != null) {
                Utils.errorHandler(results.exception, "error: ", getThis());
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Handles the average request. On success it does not read any average values; it updates li's
     * cookie from the response root and saves li back to the database.
     */
    DownloadResponse averageDr = new DownloadResponse() {

        // True means the next error triggers one silent retry instead of the password dialog.
        private boolean firstTime = true;

        @Override
        public void preProcessJSON(WebApiResult results) {

        }

        @Override
        public void getJsonResponse(WebApiResult results) {

            try {
                // Reset on success so that a later failure again gets one silent retry.
                firstTime = true;
                // The cookie is stored on li and then saved with insertLoginInfo, so later
                // requests built from li can use it.
                li.setCookie(results.root);
                DBManager dbm = new DBManager(getThis());
                dbm.insertLoginInfo(li);
                if (li != null && li.studentName != null && !li.studentName.isEmpty()) {
                    TextView nameText = (TextView) findViewById(R.id.nameAndGreeting);
                    nameText.setText(getString(R.string.student_name_placeholder, li.studentName));
                }
            } catch (Exception e) {
                Utils.errorHandler(e, "error: ", getThis());
            }
        }

        @Override
        public void onError(WebApiResult results) {
            // First failure: resend getAvg with a body built by li.getPostParams, using this same
            // callback, and set firstTime to false. Any further failure opens the password dialog
            // with the server status. firstTime is not reset on this path, so every failure until
            // the next success goes to the dialog.
            if (firstTime) {
                String postData = li.getPostParams("\"getAvg\"", "", "");
                ConnectionTask startUpTask = new ConnectionTask(averageDr);
                startUpTask.execute(postData);
                firstTime = false;
            } else {
                Utils.callPasswordDialog("\"getAvg\"", "", results.status, getThis(), averageDr, li);

            }
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Handles the time-table request, whether it comes from the refresh button or from an upgrade.
     * It restores the refresh button, stores the table and redraws the card.
     */
    DownloadResponse timeTableDr = new DownloadResponse() {

        private boolean firstTime = true;

        @Override
        public void preProcessJSON(WebApiResult results) {
            try {
                results.preProcessObject = TimeTable.setTimeTablesList(results.root);
            } catch (JSONException e) {
                results.exception = e;
            }
        }

        @Override
        public void getJsonResponse(WebApiResult results) {
            // Clearing the task lets refreshTimeTable accept the next refresh.
            mRefreshTimeTableTask = null;
            firstTime = true;
            // Show the refresh button again
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.refreshTimeTableBtnLayout);
            linearLayout.setVisibility(View.VISIBLE);
            View progress = findViewById(R.id.time_table_progress);
            Utils.showProgress(progress, false);
            try {
                // Cookie handling runs before the table is written, so an exception here skips the
                // update and is reported through errorHandler instead.
                DrUtils.handleCookieInSecondTime(getThis(), li, results);
                DBManager dbm = new DBManager(getThis());
                if (results.preProcessObject != null) {
                    // Written only when parsing succeeded; setNextCourse then reads the new table.
                    dbm.updateTimeTable((ArrayList) results.preProcessObject);
                    setNextCourse(dbm);
                }
            } catch (Exception e) {
                Utils.errorHandler(e, "error: ", getThis());
            }
        }

        @Override
        public void onError(WebApiResult results) {
            // On the first failure the request is resent with year -1 through getPostParams.
            // mRefreshTimeTableTask is still set during that retry, so the button stays hidden and
            // further refresh taps are ignored. On the second failure the password dialog opens,
            // the button and progress view are restored, and firstTime goes back to true so the
            // next refresh again gets one retry.
            if (firstTime) {
                String postData = li.getPostParams("\"getTimeTable\"", "\"year\": \"-1\"", "");
                ConnectionTask startUpTask = new ConnectionTask(timeTableDr);
                startUpTask.execute(postData);
                firstTime = false;
            } else {
                firstTime = true;
                Utils.callPasswordDialog("\"getTimeTable\"", "\"year\": \"-1\"", results.status, getThis(), timeTableDr, li);
                View progress = findViewById(R.id.time_table_progress);
                Utils.showProgress(progress, false);
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.refreshTimeTableBtnLayout);
                linearLayout.setVisibility(View.VISIBLE);
                mRefreshTimeTableTask = null;
            }
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Handles the combined vacation-days, buildings and current-semester request. A parse failure
     * in InitialInfo is swallowed and only leaves preProcessObject null.
     */
    DownloadResponse buildingDr = new DownloadResponse() {
        @Override
        public void preProcessJSON(WebApiResult results) {
            try {
                results.preProcessObject = InitialInfo.setInitialInfo(results.root);
            } catch (JSONException e) {

            }
        }

        @Override
        public void getJsonResponse(WebApiResult results) {
            DBManager dbm = new DBManager(getThis());
            if (results.preProcessObject != null) {
                dbm.updateInitialInfo((InitialInfo) results.preProcessObject);
            }

            try {
                // getString and getBoolean throw when a key is missing, and the exception is
                // swallowed. For example, with no "year" key the semester is already saved, but
                // the vacation flag, the restaurant flag and the setNextCourse call are all
                // skipped.
                String semester = results.root.getString("semester");
                dbm.insertGlobalValue(DBConsts.GLOBAL_ID_CURRENT_SEMESTER_HOME, -1, semester);
                String year = results.root.getString("year");
                dbm.insertGlobalValue(DBConsts.GLOBAL_ID_CURRENT_YEAR_HOME, -1, year);
                // The vacation flag is 1 or 0, while show restaurants is 1 or -1. onCreate shows the restaurant
                // button only for 1.
                dbm.insertGlobalValue(DBConsts.GLOBAL_ID_IS_VACATION_HOME, results.root.getBoolean("isVacation") ? 1 : 0, null);

                // "showRest" is optional. When it is present, it is saved and applied to the
                // button at once; when it is absent, both the stored value and the button stay as
                // they were.
                if (!results.root.isNull("showRest")) {
                    boolean showRest = results.root.getBoolean("showRest");
                    dbm.insertGlobalValue(DBConsts.GLOBAL_ID_SHOW_REST, showRest ? 1 : -1, null);
                    findViewById(R.id.homeRestaurantBtn).setVisibility(showRest ? View.VISIBLE : View.GONE);
                }
                // Runs after the writes above, because the vacation branch of setNextCourse reads
                // these semester, year and vacation values.
                setNextCourse(dbm);
            } catch (Exception e) {

            }
        }

        @Override
        public void onError(WebApiResult results) {

        }

        @Override
        public void onCancel() {

        }
    };


    /**
     * Handles the exam-dates request: it stores the exams under the "outYear" value from the
     * response and redraws the card, which in vacation mode shows the next exam.
     */
    DownloadResponse examDatesDr = new DownloadResponse() {

        @Override
        public void preProcessJSON(WebApiResult results) {
            try {
                results.preProcessObject = ExamDates.setExamsList(results.root);
            } catch (JSONException e) {
                results.exception = e;
            }
        }

        @Override
        public void getJsonResponse(WebApiResult results) {
            // Any failure, including a missing "outYear", is ignored silently, and the card is
            // then left unchanged.
            try {
                DBManager dbm = new DBManager(getThis());
                if (results.preProcessObject != null) {
                    String year = results.root.getString("outYear");
                    dbm.insertExamDates((ArrayList<ExamDates>) results.preProcessObject, year);
                    setNextCourse(dbm);
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onError(WebApiResult results) {

        }

        @Override
        public void onCancel() {

        }
    };

    // Activity lifecycle methods -------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the layout, shows blocking dialogs, restores cached flags and, for a stored
        // login, starts all the startup requests.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        DBManager dbm = new DBManager(this);
        // global key 0 holds the blocked version and its message; 16 is this app's version
        int version = dbm.getIntGlobalValue(0);
        // A stored value of -1 is treated as no value. The block dialog only finishes the activity
        // when its button is pressed; the rest of onCreate still runs behind it.
        if (version != -1 && version > 16) {
            String blockVersionDialogMessage = dbm.getStringGlobalValue(0);
            BlockVersionDialog blockVersionDialog = new BlockVersionDialog(this, blockVersionDialogMessage);
            blockVersionDialog.setButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity.this.finish();
                }
            });
            blockVersionDialog.show();
        }

        // show privacy message; cancelling it closes the app
        if (dbm.getIntGlobalValue(DBConsts.GLOBAL_ID_PRIVACY_STATEMENT) == 0) {
            PrivacyDialog privacyDialog = new PrivacyDialog(this);
            privacyDialog.setCancelButton(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity.this.finish();
                }
            });
            privacyDialog.show();
        }

        // Restores the restaurant button from the last saved flag before any network answer
        // arrives; buildingDr may change it later.
        int showRest = dbm.getIntGlobalValue(DBConsts.GLOBAL_ID_SHOW_REST);
        if (showRest == 1) {
            findViewById(R.id.homeRestaurantBtn).setVisibility(View.VISIBLE);
        }

        Utils.setToolBar(HomeActivity.this);

        // With no stored login, nothing below runs and the layout keeps its default visibility.
        li = dbm.getLoginInfo();
        if (li != null) {
            // Applies the icon font to the ten icon text views.
            FontUtils.replaceOneFont(getAssets(), "fonts/Flaticon.ttf", (TextView) findViewById(R.id.homeTimeTableImg));
            FontUtils.replaceOneFont(getAssets(), "fonts/Flaticon.ttf", (TextView) findViewById(R.id.homeGradesListImg));
            FontUtils.replaceOneFont(getAssets(), "fonts/Flaticon.ttf", (TextView) findViewById(R.id.homeExamsDatesImg));
            FontUtils.replaceOneFont(getAssets(), "fonts/Flaticon.ttf", (TextView) findViewById(R.id.homeMessagesImg));
            FontUtils.replaceOneFont(getAssets(), "fonts/Flaticon.ttf", (TextView) findViewById(R.id.homeRestaurantImg));
            FontUtils.replaceOneFont(getAssets(), "fonts/Flaticon.ttf", (TextView) findViewById(R.id.nextClassNavigateLogo));
            FontUtils.replaceOneFont(getAssets(), "fonts/Flaticon.ttf", (TextView) findViewById(R.id.homeInfoImg));
            FontUtils.replaceOneFont(getAssets(), "fonts/Flaticon.ttf", (TextView) findViewById(R.id.refreshTimeTableBtn));
            FontUtils.replaceOneFont(getAssets(), "fonts/Flaticon.ttf", (TextView) findViewById(R.id.homeAvgImg));
            FontUtils.replaceOneFont(getAssets(), "fonts/Flaticon.ttf", (TextView) findViewById(R.id.homeTutorsImg));

            // The message request body is built by hand and carries only the guid, unlike the
            // retries, which use li.getPostParams.
            String msgPostData = "methods=[\"getMessage\"]&parameters={\"guid\":\"" + li.guid + "\"}";
            ConnectionTask msgTask = new ConnectionTask(msgTaskDr);
            msgTask.execute(msgPostData);

            Utils.setShareButtonsListener(this, li.guid);

            findViewById(R.id.design_link).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A statistics call is sent before the browser is opened.
                    Utils.sendStatistics(li.guid, -2, 2);
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://designer-site.example"));
                    getThis().startActivity(i);
                }
            });

            findViewById(R.id.findShuttleLink).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getThis(), UniInfoActivity.class);
                    // UniInfoActivity is opened on tab 0 here, and on tab 1 from onInfoClick.
                    intent.putExtra("tabPosition", 0);
                    startActivity(intent);
                }
            });

            Utils.refreshFCMToken(dbm, li);

            // Migrations run before the name is set and before any request starts; for a student
            // login they can also start a time-table refresh.
            doFirstRunAfterUpgrade();

            setGlobalNames();

            // Stopping the service first means a running instance is torn down and created again,
            // instead of just receiving another start call.
            stopService(MyApp.service);
            startService(MyApp.service);

            // A login without sId gets a reduced screen: no card requests, no refresh button, and
            // a button that deletes the stored login and returns to LoginActivity.
            if (li.sId == null) {
                findViewById(R.id.buttons_line_up).setVisibility(View.GONE);
                findViewById(R.id.refreshTimeTableBtnLayout).setVisibility(View.GONE);
                View loginAsStudent = findViewById(R.id.login_as_student_button);
                loginAsStudent.setVisibility(View.VISIBLE);
                loginAsStudent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dbm.deleteLoginInfo();
                        Intent intent = new Intent(getThis(), LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            } else {
                // Draws the card from cached data first. The exam-dates and building callbacks
                // redraw it after their database writes; the average and grades callbacks do not.
                setNextCourse(dbm);

                String postData = "methods=[\"getAvg\"]&parameters={\"guid\":\"" + li.guid + "\"}";
                mTask = new ConnectionTask(averageDr);
                mTask.execute(postData);

                postData = "methods=[\"getVacationDays\",\"getAllBuildingsDetails\",\"getCurrentSemester\"]&parameters={}";
                ConnectionTask buildingTask = new ConnectionTask(buildingDr, false);
                buildingTask.execute(postData);

                postData = "methods=[\"getExamsDates\"]&parameters={\"guid\":\"" + li.guid + "\",\"year\":\"-1\"}";
                ConnectionTask examDatesTask = new ConnectionTask(examDatesDr);
                examDatesTask.execute(postData);

                postData = "methods=[\"getGradesSheetAndCourses\"]&parameters={\"guid\":\"" + li.guid + "\"}";
                ConnectionTask gradesTask = new ConnectionTask(gradesDr, false);
                gradesTask.execute(postData);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws the card so that "today" and the next class follow the clock. This also runs
        // right after onCreate, and only for student logins.
        if (li != null && li.sId != null) {
            DBManager dbm = new DBManager(this);
            setNextCourse(dbm);
        }
    }

    /**
     * Applies stored-data migrations when the recorded version differs from APP_VERSION. Each step
     * runs when the last-run version is below its threshold; for example, a last run of 12
     * triggers setV13Changes and setV15Changes only.
     */
    private void doFirstRunAfterUpgrade() {
        DBManager dbm = new DBManager(this);
        // GLOBAL_ID_CURRENT_VERSION holds the version of the last run
        int version = dbm.getIntGlobalValue(DBConsts.GLOBAL_ID_CURRENT_VERSION);
        // A fresh install (-1) runs every step from 7 upward, because -1 is below each threshold.
        // Clearing the time table is excluded for -1 by its own check.
        if (version == -1 || version != DBConsts.APP_VERSION) {
            if (version < 6 && version != -1) {
                dbm.clearTimeTable();
            }
            if (version < 7) {
                dbm.createExamDatesTable();
            }
            if (version < 8) {
                dbm.setV8Changes();
            }
            if (version < 13) {
                dbm.setV13Changes();
            }
            if (version < 15) {
                dbm.setV15Changes();
            }
            if (li.sId != null) {
                refreshTimeTable();
            }

            // The version is recorded last, so if the app stops partway through, the steps run
            // again on the next launch.
            dbm.insertGlobalValue(DBConsts.GLOBAL_ID_CURRENT_VERSION, DBConsts.APP_VERSION, null);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Set graphical Objects -------------------------------------------
    private void setGlobalNames() {
        // Fills the greeting only when the stored login has a non-empty name; gradesDr and
        // averageDr can fill it later.
        if (li != null) {
            TextView nameText = (TextView) findViewById(R.id.nameAndGreeting);
            if (li.studentName != null && !li.studentName.isEmpty()) {
                nameText.setText(getString(R.string.student_name_placeholder, li.studentName));
            }
        }
    }

    /**
     * Fills the next-event card from the database. It shows the next exam when the stored vacation
     * flag is 1, and otherwise the next class, with the search shifted past today's vacation.
     */
    private void setNextCourse(DBManager dbm) {

        Calendar cal = Calendar.getInstance();
        // Calendar gives Sunday as 1, so day runs from 0 for Sunday to 6 for Saturday, the scale
        // used by getNextClass and ct.day.
        int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);

        LinearLayout navBtn = (LinearLayout) findViewById(R.id.nextClassNavigateBtn);

        ArrayList<VacationDate> vacationDates = dbm.getAllVacationDates();
        Collections.sort(vacationDates);
        vacationDates = VacationDate.getSingleEventForLongVacation(vacationDates);
        VacationDate vd = null;
        // Only the first vacation flagged isToday is used; its description replaces the vacation
        // text, and otherwise that text is left as it was.
        for (VacationDate vdi : vacationDates) {
            if (vdi.isToday) {
                vd = vdi;
                break;
            }
        }
        if (vd != null) {
            TextView vdTextView = (TextView) findViewById(R.id.currentVacationText);
            vdTextView.setText(vd.description);
        }

        // The vacation flag is stored by buildingDr as 1 or 0. When it is set, the card shows the next
        // exam for the stored semester and year instead of the next class.
        boolean isVacation = dbm.getIntGlobalValue(DBConsts.GLOBAL_ID_IS_VACATION_HOME) == 1;
        if (isVacation) {
            String semester = dbm.getStringGlobalValue(DBConsts.GLOBAL_ID_CURRENT_SEMESTER_HOME);
            String year = dbm.getStringGlobalValue(DBConsts.GLOBAL_ID_CURRENT_YEAR_HOME);

            ExamDates ed = dbm.getNextExam(semester, year);
            // With no upcoming exam, the card keeps whatever it showed before.
            if (ed != null) {

                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.refreshTimeTableBtnLayout);
                linearLayout.setVisibility(View.GONE);

                TextView dayText = (TextView) findViewById(R.id.nextClassDayText);
                if (ed.isToday()) {
                    dayText.setText(getString(R.string.today_str));
                } else {
                    dayText.setText(ed.getDateString(getThis()));
                }

                TextView typeText = (TextView) findViewById(R.id.nextClassTypeText);
                typeText.setText(getString(R.string.next_exam_moed_text, ed.moed));

                TextView labelText = (TextView) findViewById(R.id.nextClassLabel);
                labelText.setText(R.string.next_exam_text);

                TextView timeText = (TextView) findViewById(R.id.nextClassTimeText);
                timeText.setText(ed.hour);

                TextView nameText = (TextView) findViewById(R.id.nextClassNameText);
                nameText.setText(ed.courseName);

                TextView teacherText = (TextView) findViewById(R.id.nextClassTeacherText);
                teacherText.setText(ed.teacherName);

                TextView buildingText = (TextView) findViewById(R.id.nextClassBuildingText);
                // With no building, a placeholder text is shown and the navigate button is not
                // made visible here; if it is already visible, a tap shows the no-such-building
                // error because the lookup below returns null.
                if (ed.building == null) {
                    buildingText.setText(R.string.wait_for_dory);
                } else {
                    buildingText.setText(ed.building);
                    navBtn.setVisibility(View.VISIBLE);
                }

                TextView roomText = (TextView) findViewById(R.id.nextClassRoomText);
                roomText.setText(ed.room);

                final Building edBuilding = dbm.getBuilding(ed.building);

                navBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (edBuilding == null) {
                            Utils.releaseErrorHandler(getString(R.string.no_such_building), getThis());
                        } else {
                            edBuilding.openMap(getThis());
                        }
                    }
                });
            }
        } else {
            CourseTime ct;
            // In the first 15 minutes of an hour the search starts one hour earlier; for example,
            // at 10:05 on a Monday it calls getNextClass(1, 9).
            if (minutes < 15) {   // in the first 15 minutes of the hour, search from the previous hour
                hour--;
            }

            // A vacation starting at hour 0 covers whole days, so the search day moves ahead by
            // its length, wrapped to the week. For example, Tuesday (2) plus 3 days gives 5.
            if (vd != null && vd.startHour == 0) {
                long d = vd.getDaysDuration();
                day = (int) (day + d) % 7;
            }

            ct = dbm.getNextClass(day, hour);
            if (ct != null) {
                if (vd != null && vd.startHour != -1) {
                    // The class's distance in days from today is wrapped into 0 to 6; for example,
                    // today Thursday (4) and a class on Sunday (0) give 3. Only a class inside the
                    // vacation's day span gets shifted.
                    if ((ct.day - (cal.get(Calendar.DAY_OF_WEEK) - 1) + 7) % 7 < vd.getDaysDuration()) {
                        // A class that starts inside the vacation hours moves the search to the
                        // vacation's end hour. When the vacation runs to the end of the day
                        // (endHour 0), the search moves to hour 0 of the next day, or of the day
                        // past the vacation when it started at hour 0.
                        if (ct.startHourInt >= vd.startHour && ct.startHourInt < vd.endHour) {
                            hour = vd.endHour;
                        } else if (ct.startHourInt >= vd.startHour && vd.endHour == 0) {
                            hour = 0;
                            if (vd.startHour == 0) {
                                long d = vd.getDaysDuration();
                                day = (int) (day + d) % 7;
                            } else {
                                day++;
                            }
                        }
                    }

                    // The lookup is repeated for every partial-hour vacation, even when no shift
                    // applied, and the card then shows this second result.
                    ct = dbm.getNextClass(day, hour);
                }
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.refreshTimeTableBtnLayout);
                linearLayout.setVisibility(View.GONE);

                TextView typeText = (TextView) findViewById(R.id.nextClassTypeText);
                typeText.setText(ct.type);
                TextView nameText = (TextView) findViewById(R.id.nextClassNameText);
                nameText.setText(ct.cName);
                TextView timeText = (TextView) findViewById(R.id.nextClassTimeText);
                timeText.setText(getString(R.string.class_time_text, ct.endHour, ct.startHour));
                TextView teacherText = (TextView) findViewById(R.id.nextClassTeacherText);
                teacherText.setText(ct.teacher);
                TextView buildingText = (TextView) findViewById(R.id.nextClassBuildingText);
                buildingText.setText(ct.building);
                TextView roomText = (TextView) findViewById(R.id.nextClassRoomText);
                roomText.setText(ct.roomNum);
                TextView labelText = (TextView) findViewById(R.id.nextClassLabel);
                labelText.setText(R.string.next_class_label);
                TextView dayText = (TextView) findViewById(R.id.nextClassDayText);
                // A fresh Calendar is used because cal may be changed just below; the day name
                // comes from the class itself.
                if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1 == ct.day) {
                    dayText.setText(getString(R.string.today_str));
                } else {
                    cal.set(Calendar.DAY_OF_WEEK, ct.day);
                    dayText.setText(getString(ct.getHebrewDay()));
                }
                navBtn.setVisibility(View.VISIBLE);

                // The building is looked up once now, and the listener keeps the result.
                final Building building = dbm.getBuilding(ct.building);

                navBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (building == null) {
                            Utils.releaseErrorHandler(getString(R.string.no_such_building), getThis());
                        } else {
                            building.openMap(getThis());
                        }
                    }
                });
            }
        }
    }

    public void onRefreshTimeTable(View view) {
        refreshTimeTable();
    }

    /**
     * Starts at most one time-table request at a time, shows the progress view and hides the
     * refresh button until timeTableDr restores it.
     */
    private void refreshTimeTable() {
        if (mRefreshTimeTableTask == null) {
            String postJson = "methods=[\"getTimeTable\"]&parameters={\"guid\": \"" + li.guid + "\", \"year\": \"-1\"}";
            mRefreshTimeTableTask = new ConnectionTask(timeTableDr);
            mRefreshTimeTableTask.execute(postJson);
            View progress = findViewById(R.id.time_table_progress);
            Utils.showProgress(progress, true);

            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.refreshTimeTableBtnLayout);
            linearLayout.setVisibility(View.GONE);
        }
    }

    public void onUrlLinkClick(View view) {
        Utils.onUrlClick(view, this);
    }

    public void onGradesListClick(View view) {
        Intent intent = new Intent(this, CourseListActivity.class);
        startActivity(intent);
    }

    public void onExamsDatesClick(View view) {
        Intent intent = new Intent(this, ExamDatesActivity.class);
        startActivity(intent);
    }

    public void onTimeTableClick(View view) {
        Intent intent = new Intent(this, TimeTableActivity.class);
        startActivity(intent);
    }

    public void onRestaurantsClick(View view) {
        Intent intent = new Intent(this, RestActivity.class);
        startActivity(intent);
    }

    public void onFcmMessagesClick(View view) {
        Intent intent = new Intent(this, FcmMessagesActivity.class);
        startActivity(intent);
    }

    public void onInfoClick(View view) {
        Intent intent = new Intent(this, UniInfoActivity.class);
        intent.putExtra("tabPosition", 1);
        startActivity(intent);
    }

    /**
     * Opens the bundled tutors page with URL-encoded login parameters, plus the name and guid as
     * they are. Any exception is swallowed, and the tap then does nothing.
     */
    public void onTutorsClick(View view) {
        try {
            Intent intent = new Intent(this, WebViewActivity.class);
            String liJson = URLEncoder.encode(li.getPostParams("", "", ""), "UTF-8");
            intent.putExtra("webActivityURLExtra", "file:///android_asset/html/tutors-home.html?li=" + liJson + "&name=" + li.studentName + "&guid=" + li.guid);
            intent.putExtra("webActivityUseMenuExtra", false);
            intent.putExtra("roomNum", getString(R.string.tutors_page_title));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Same as onTutorsClick, but for the average page: it also passes sId and turns the web
     * activity's menu on.
     */
    public void onAverageClick(View view) {
        try {
            Intent intent = new Intent(this, WebViewActivity.class);
            String liJson = URLEncoder.encode(li.getPostParams("", "", ""), "UTF-8");
            intent.putExtra("webActivityURLExtra", "file:///android_asset/html/average.html?li=" + liJson + "&guid=" + li.guid + "&name=" + li.studentName + "&sid=" + li.sId);
            intent.putExtra("webActivityUseMenuExtra", true);
            intent.putExtra("roomNum", getString(R.string.average_page_title));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Gives the anonymous callbacks and listeners the activity, since inside them "this" is the
     * inner object.
     */
    private HomeActivity getThis() {
        return this;
    }
}
