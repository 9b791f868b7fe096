/*
 * Shows the signed-in user's exam dates for a chosen year and semester as expandable cards, and
 * can copy them into a device calendar. Exam lists and per-exam room details come from web
 * requests through ConnectionTask. Their results are stored with DBManager, and the list is then
 * rebuilt by a fresh adapter that reads the database. The chosen year and semester are kept as
 * global values so the spinners and the adapter agree across launches. Calendar sync checks
 * calendar permissions and picks a calendar through CalendarSelectorDialog. It then deletes the
 * events recorded for that semester and year, inserts new ones and stores their IDs.
 */
package com.melvoto.mobbi.activities;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvoto.mobbi.ConnectionTask;
import com.melvoto.mobbi.DownloadResponse;
import com.melvoto.mobbi.DrUtils;
import com.melvoto.mobbi.FontUtils;
import com.melvoto.mobbi.R;
import com.melvoto.mobbi.Utils;
import com.melvoto.mobbi.containers.Building;
import com.melvoto.mobbi.containers.ExamDates;
import com.melvoto.mobbi.containers.LoginInfo;
import com.melvoto.mobbi.containers.WebApiResult;
import com.melvoto.mobbi.db.DBConsts;
import com.melvoto.mobbi.db.DBManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;

import org.json.JSONException;

public class ExamDatesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_dates);
        Utils.setToolBar(this);

        FontUtils.replaceOneFont(getAssets(), "fonts/Flaticon.ttf", (TextView) findViewById(R.id.refreshExamsBtn));
        FontUtils.replaceOneFont(getAssets(), "fonts/Flaticon.ttf", (TextView) findViewById(R.id.sync_with_calendar_logo));

        // Final so the spinner listeners below can keep using the same manager.
        final DBManager dbm = new DBManager(this);
        li = dbm.getLoginInfo();
        mProgress = findViewById(R.id.refresh_list_progress);
        mYearSelector = (Spinner) findViewById(R.id.exams_year_spinner);
        // Read before fillYearsSpinner, which looks this value up in the year list to restore the
        // last choice; null falls back to the last year in the list.
        mYear = dbm.getStringGlobalValue(DBConsts.GLOBAL_ID_CURRENT_YEAR_EXAMS);
        mYearSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                mYear = parentView.getItemAtPosition(position).toString();
                // Store the year before setAdapter, because the new adapter reads it back from
                // GLOBAL_ID_CURRENT_YEAR_EXAMS.
                dbm.insertGlobalValue(DBConsts.GLOBAL_ID_CURRENT_YEAR_EXAMS, -1, mYear);
                setAdapter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });
        // Runs after the year listener is attached, so any selection event the spinner reports
        // goes through that listener, which stores the year and rebuilds the list.
        fillYearsSpinner(dbm);

        mSemesterSelector = (Spinner) findViewById(R.id.exams_semester_spinner);
        // -1 means no semester position was stored, so the spinner keeps its first item.
        int semesterPosition = dbm.getIntGlobalValue(DBConsts.GLOBAL_ID_CURRENT_SEMESTER_EXAMS);
        if (semesterPosition != -1)
            mSemesterSelector.setSelection(semesterPosition);
        mSemesterSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Unlike the year, the semester is passed straight to the adapter, so storing the
                // position after setAdapter does not change what is shown.
                setAdapter();
                dbm.insertGlobalValue(DBConsts.GLOBAL_ID_CURRENT_SEMESTER_EXAMS, position, null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        mRv = (RecyclerView)findViewById(R.id.messages_list_rv);
        mRv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mRv.setLayoutManager(llm);

        final View noExamsTextView = findViewById(R.id.noExamsTextView);
        final LinearLayout refreshBtn = (LinearLayout) findViewById(R.id.refreshExamListBtnLayout);
        // Shows the exams already stored in the database at once; the refresh started below
        // replaces them when its response arrives.
        setAdapter();
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the empty-state views while the request runs; setAdapter shows them again
                // if the list is still empty afterwards.
                syncCoursesList();
                refreshBtn.setVisibility(View.GONE);
                noExamsTextView.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.sync_with_calendar_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncCalendar();
            }
        });
        // Every creation of the screen starts a refresh; syncCoursesList ignores the call while an
        // earlier request is still running.
        syncCoursesList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.exams_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true; any other item is passed to the base class and its
        // result is returned.
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.refresh_exams_menu_btn:
                syncCoursesList();
                break;

            case R.id.replace_cal_exams_menu_btn: {
                CalendarSelectorDialog d = new CalendarSelectorDialog(getThis());
                d.getCalendars();
                d.initDialog();
                d.setButtons(new CalendarSelectorDialog.OkBtnListener() {
                    @Override
                    public void onClick(long calID) {
                    }
                });
                d.show();
                break;

            }

            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    /**
     * Builds a new adapter from stored data on every call and switches between the list and the
     * empty state. With five exams where the closest is at index 3, the list scrolls so that card
     * is in view.
     */
    private void setAdapter() {
        String semester = mSemesterSelector.getSelectedItem().toString();

        mAdapter = new ExamDatesAdapter(this, semester);
        if (mAdapter.getItemCount() != 0) {
            findViewById(R.id.noExamsTextView).setVisibility(View.GONE);
            findViewById(R.id.refreshExamListBtnLayout).setVisibility(View.GONE);
            mRv.setVisibility(View.VISIBLE);
            mRv.setAdapter(mAdapter);
            mRv.getLayoutManager().scrollToPosition(mAdapter.todayPosition);
        }
        else {
            findViewById(R.id.noExamsTextView).setVisibility(View.VISIBLE);
            findViewById(R.id.refreshExamListBtnLayout).setVisibility(View.VISIBLE);
            mRv.setVisibility(View.GONE);
        }
    }

    /**
     * Restores mYear in the year spinner, or falls back to the last year. With years
     * ["2017","2018","2019"] and mYear "2018", index 1 is selected; with mYear null or "2015",
     * mYear becomes "2019" and index 2 is selected. With no years the spinner is hidden and mYear
     * is left as it was.
     */
    private void fillYearsSpinner(DBManager dbm) {
        String[] years = dbm.getAllYears();
        if (years == null || years.length == 0) {
            mYearSelector.setVisibility(View.GONE);
        }
        else {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, years);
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
            // default value - select last year in list
            mYear = years[years.length - 1];
            mYearSelector.setSelection(years.length - 1);
        }
    }

    private String getCurrentYear() {
        // A missing year is sent as "-1".
        String tempYear = mYear == null ? "-1" : mYear;
        String encodedYear = "-1";
        try {
            // Double quotes are backslash-escaped so the year stays inside the JSON string in the
            // request, then the whole value is URL-encoded for the form body. UTF-8 is a charset
            // every Java platform must support, so the catch is not expected to run.
            encodedYear = URLEncoder.encode(tempYear.replace("\"", "\\\""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        return encodedYear;
    }

    private void syncCoursesList() {
        // A non-null mRefreshList marks a request in flight; it is cleared only when the response
        // or the final error has been handled.
        if (mRefreshList == null) {
            // Form body with a methods list and a JSON parameters object holding the login guid
            // and the encoded year.
            String post = "methods=[\"getExamsDates\"]&parameters={\"guid\":\""+li.guid+"\",\"year\":\"" + getCurrentYear() + "\"}";
            mRefreshList = new ConnectionTask(examDatesDr);
            mRefreshList.execute(post);
            Utils.showProgress(mProgress, true);
        }
    }

    private void syncCalendar() {
        // The request code given here is the one onRequestPermissionsResult matches to resume the
        // sync once both calendar permissions are granted.
        if (Utils.checkPermission(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, permissionForCalendar, this)) {
            syncCalendarHelper();
        }
    }

    /**
     * Takes one of three paths. A calendar already stored by the dialog is used directly.
     * Otherwise the calendars are loaded, and the user is asked through the dialog, whose OK
     * button starts the sync. If the dialog says not to ask, the selection is read again, and it
     * is synced or a failure message is shown if it is still -1.
     */
    private void syncCalendarHelper() {
        CalendarSelectorDialog d = new CalendarSelectorDialog(getThis());
        long calID = d.getSelectedCalendar();
        if (calID == -1) {
            d.getCalendars();
            if (d.shouldAskForCalendar()) {
                d.initDialog();
                d.setButtons(new CalendarSelectorDialog.OkBtnListener() {
                    @Override
                    public void onClick(long calID) {
                        addSemesterToCalendar(calID);
                    }
                });
                d.show();
            }
            else {
                calID = d.getSelectedCalendar();
                if (calID == -1) {
                    Utils.releaseErrorHandler(getString(R.string.calendar_sync_fail_message), this);
                }
                else {
                    addSemesterToCalendar(calID);
                }
            }
        }
        else {
            addSemesterToCalendar(calID);
        }
    }

    /**
     * Deletes the calendar events recorded in the database for the selected semester and mYear,
     * then inserts one event per exam in the current adapter. It writes each new event ID back
     * into that exam and stores the list so the next sync can delete these events. Any exception
     * shows the failure message and leaves done deletions and insertions in place. An insert that
     * fails stores -1 as its ID.
     */
    private void addSemesterToCalendar(long calID) {
        try {
            ContentResolver cr = getContentResolver();
            DBManager dbm = new DBManager(this);
            String semester = mSemesterSelector.getSelectedItem().toString();
            // first - delete old exams
            ArrayList<ExamDates> examDates = dbm.getCalendarEvents(semester, mYear);
            for (ExamDates ed : examDates) {
                deleteEventFromCalendar(cr, ed.calendarEventID);
            }

            // second - insert new
            for (ExamDates ed : mAdapter.dates) {
                ed.calendarEventID = addEventToCalendar(cr, ed, calID);
            }
            // third - update db
            dbm.insertCalendarEvents(semester, mYear, mAdapter.dates);

            Utils.releaseErrorHandler(getString(R.string.calendar_sync_complete_message), this);
        }
        catch (Exception e) {
            Utils.releaseErrorHandler(getString(R.string.calendar_sync_fail_message), this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case permissionForCalendar: {
                // Starts true and is ANDed with each result, so one denial blocks the sync:
                // [GRANTED, DENIED] gives false.
                boolean approved = true;
                for (int gr : grantResults) {
                    approved &= (gr == PackageManager.PERMISSION_GRANTED);
                }
                if (approved) {
                    syncCalendarHelper();
                }

                break;
            }
        }
    }

    /**
     * Builds the event's content URI from its ID and returns the number of rows the provider
     * removed, which is 0 when no event has that ID.
     */
    public int deleteEventFromCalendar(ContentResolver cr, long eventID) {
        Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
        return cr.delete(deleteUri, null, null);
    }

    /**
     * Inserts one event into the given calendar and returns its ID, or -1 when the provider
     * returns no URI or a SecurityException is thrown.
     */
    public long addEventToCalendar(ContentResolver cr, ExamDates ed, long calID) {
        Uri insertedEventDBUri = null;
        long eventID = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, ed.getDate());
            // The end is one millisecond after the start, since the calendar provider takes both
            // as milliseconds.
            values.put(CalendarContract.Events.DTEND, ed.getDate() + 1L);
            values.put(CalendarContract.Events.TITLE, ed.courseName + " (Mobbi)");
            values.put(CalendarContract.Events.DESCRIPTION, ed.courseNumber + " - " + getString(R.string.course_mid_grade_moed_label) + " " + ed.moed);
            values.put(CalendarContract.Events.CALENDAR_ID, calID);
            values.put(CalendarContract.Events.EVENT_LOCATION, ed.getLocation());
            // The device's current time zone is stored with the event, as the provider needs one
            // for each event.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            insertedEventDBUri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            if (insertedEventDBUri == null) {
                eventID = -1;
            }
            else {
                // The new event's ID is the last segment of the returned URI: a URI ending in
                // /events/42 gives 42.
                eventID = Long.parseLong(insertedEventDBUri.getLastPathSegment());
            }
        }
        catch (SecurityException e) {
        }
        return eventID;
    }

    /**
     * Holds the exams of one semester and year read from the database when it is created; a new
     * adapter is built whenever the selection or the stored data changes.
     */
    private class ExamDatesAdapter extends RecyclerView.Adapter<EViewHolder> {

        /**
         * Index of the exam given by getClosestExam; it stays 0 when nothing was loaded. That card
         * is shown in bold and the list scrolls to it.
         */
        public int todayPosition = 0;
        private Context mContext;
        private ArrayList<ExamDates> dates;
        Typeface tf;
        Typeface tfBold;
        ArrayList<Building> mBuildings;

        public ExamDatesAdapter(Context context, String semester) {
            mContext = context;
            tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/Assistant-Light.ttf");
            tfBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/Assistant-Bold.ttf");

            DBManager dbm = new DBManager(mContext);
            // The adapter reads the year from the stored exams year, not from mYear. Any caller must
            // store the year there before calling setAdapter.
            String year = dbm.getStringGlobalValue(DBConsts.GLOBAL_ID_CURRENT_YEAR_EXAMS);
            dates = dbm.getExamsDetails(semester, year);
            if (dates != null) {
                // Sorted by the ExamDates ordering before the closest exam is found, so
                // todayPosition indexes the same order the list shows.
                Collections.sort(dates);
                todayPosition = ExamDates.getClosestExam(dates);
            }
            // Loaded once per adapter so the navigation button can match a card's building text to
            // a building.
            mBuildings = dbm.getAllBuildings();
        }

        @Override
        public EViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.exam_dates_card_view, parent, false);
            // Each new card gets the light font on all of its views before the course name font is
            // chosen in onBindViewHolder.
            FontUtils fontChanger = new FontUtils(mContext.getAssets(), "fonts/Assistant-Light.ttf");
            fontChanger.replaceFonts((ViewGroup)v);
            return new EViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final EViewHolder holder, int position) {
            final ExamDates ed = dates.get(position);
            // The holder keeps the bound exam so its details response can check that the card
            // still shows the same exam.
            holder.mEd = ed;
            holder.setExamCardInfo(ed);
            // A recycled card starts closed, so it shows no room of the exam it held before.
            holder.detailsIsOpen = false;
            holder.mBuilding.setVisibility(View.GONE);
            holder.mRoom.setVisibility(View.GONE);
            holder.mNavBtn.setVisibility(View.GONE);

            FontUtils.replaceOneFont(mContext.getAssets(), "fonts/Flaticon.ttf", holder.mNavBtnLogo);

            // Parses the building text shown on the card and opens the map of the first building
            // with that number. When nothing matches or parsing throws, the no-such-building
            // message is shown.
            holder.mNavBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        for (Building b : mBuildings) {
                            if (Building.parseIDFull(holder.mBuilding.getText().toString()) == b.buildingNum) {
                                b.openMap(mContext);
                                return;
                            }
                        }

                    }
                    catch (Exception e){

                    }
                    Utils.releaseErrorHandler(getString(R.string.no_such_building), mContext);

                }
            });

            if (ed.building != null) {
                holder.setBuildingText(ed);
            }
            else {
                holder.mBuilding.setText("");
            }
            // Only the card at todayPosition gets the bold face; all others are reset to light,
            // because cards are reused.
            if (todayPosition == position) {
                holder.mCourseName.setTypeface(tfBold);
            }
            else {
                holder.mCourseName.setTypeface(tf);
            }

            // Toggles the card open or closed each tap. Opening a card with no building starts a
            // details request for that course, moed, year and semester, with moed and semester
            // URL-encoded. The room and navigation button appear only when a room is already
            // known. Otherwise they stay hidden until setBuildingText fills them from the
            // response.
            holder.mCv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.detailsIsOpen = !holder.detailsIsOpen;
                    // An exam without a building asks for its details, unless a request runs.
                    if (holder.detailsIsOpen && ed.building == null && holder.detailsTask == null) {
                        try {
                            String post = "methods=[\"getExamDetails\"]&parameters={\"guid\":\"" + li.guid + "\",\"courseNumber\":\"" + ed.courseNumber
                                    + "\",\"moed\":\"" + URLEncoder.encode(ed.moed, "UTF-8") + "\",\"year\":\"" + getCurrentYear()
                                    + "\",\"semester\":\"" + URLEncoder.encode(ed.semester, "UTF-8") + "\"}";
                            holder.detailsTask = new ConnectionTask(holder.detailsDr);
                            holder.detailsTask.execute(post);
                            Utils.showProgress(holder.mDetailsProgress, true);
                        } catch (UnsupportedEncodingException e) {
                        }
                    }
                    holder.mBuilding.setVisibility(holder.detailsIsOpen ? View.VISIBLE : View.GONE);
                    if (ed.room != null && holder.detailsIsOpen) {
                        holder.mRoom.setVisibility(View.VISIBLE);
                        holder.mNavBtn.setVisibility(View.VISIBLE);
                    }
                    else if (!holder.detailsIsOpen) {
                        holder.mRoom.setVisibility(View.GONE);
                        holder.mNavBtn.setVisibility(View.GONE);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, which makes setAdapter show the no-exams views.
            return dates == null ? 0 : dates.size();
        }

    }

    /**
     * Keeps the card's views along with the card's own request state: whether it is open, its
     * running details request, its response handler and the exam it shows. Each holder has its own
     * handler, so a details response updates the card that asked for it.
     */
    public class EViewHolder extends RecyclerView.ViewHolder {
        CardView mCv;
        TextView mCourseName;
        TextView mCourseInfo;
        TextView mDate;
        TextView mTime;
        TextView mBuilding;
        TextView mRoom;
        LinearLayout mNavBtn;
        TextView mNavBtnLogo;
        View mDetailsProgress;
        boolean detailsIsOpen = false;

        public EViewHolder(View itemView) {
            super(itemView);
            mCv = (CardView)itemView.findViewById(R.id.exams_card_view);
            mCourseName = (TextView)itemView.findViewById(R.id.course_name_text_view);
            mCourseInfo = (TextView)itemView.findViewById(R.id.course_info_text_view);
            mDate = (TextView)itemView.findViewById(R.id.date_text_view);
            mTime = (TextView)itemView.findViewById(R.id.time_text_view);
            mBuilding = (TextView)itemView.findViewById(R.id.building_text_view);
            mRoom = (TextView)itemView.findViewById(R.id.room_text_view);
            mNavBtn = (LinearLayout)itemView.findViewById(R.id.courseNavigateBtn);
            mNavBtnLogo = (TextView)itemView.findViewById(R.id.courseNavigateLogo);

            mDetailsProgress = itemView.findViewById(R.id.exam_details_progress);
        }

        private void setExamCardInfo(ExamDates ed) {
            mCourseName.setText(ed.courseName);
            // The course info string is filled with the teacher name, course number and moed in
            // that order.
            mCourseInfo.setText(getString(R.string.exam_dates_course_info, ed.teacherName, ed.courseNumber, ed.moed) );
            mDate.setText(ed.getDateString(getThis()));
            mTime.setText(ed.hour);
        }

        /**
         * Non-null while a details request for this card runs, including its retry; the card click
         * checks it so no second request starts.
         */
        ConnectionTask detailsTask = null;
        DownloadResponse detailsDr = new DownloadResponse() {
            private boolean firstTime = true;

            @Override
            public void preProcessJSON(WebApiResult results) {
                try {
                    results.preProcessObject = ExamDates.setExamsDetailsList(results.root);
                } catch (JSONException e) {
                    results.exception = e;
                }
            }

            @Override
            public void getJsonResponse(WebApiResult results) {
                // Stores every returned detail in the database so later adapters show it. It then
                // updates this card only where a returned entry matches the exam now bound. Null
                // parsed data shows the no-result text. The progress is hidden and the task
                // cleared even when handling throws, and firstTime is reset so the next request
                // gets its retry again.
                try {
                    DrUtils.handleCookieInSecondTime(getThis(), li, results);
                    DBManager dbm = new DBManager(getThis());
                    if (results.preProcessObject != null) {
                        dbm.updateExamDetails((ArrayList<ExamDates>) results.preProcessObject);
                        expandHolderDetails((ArrayList<ExamDates>) results.preProcessObject);
                    } else {
                        mBuilding.setText(getString(R.string.no_exam_building_result));
                    }


                }
                catch (Exception e) {
                }
                Utils.showProgress(mDetailsProgress, false);
                detailsTask = null;
                firstTime = true;
            }

            @Override
            public void onError(WebApiResult results) {
                // first failure: retry once before asking for the password
                if (firstTime) {
                    // The retry posts a body that LoginInfo rebuilds from the original request,
                    // and it replaces detailsTask so the card still counts as busy.
                    String post = li.getPostParamFromOrigPost(results.origPost);
                    detailsTask = new ConnectionTask(detailsDr);
                    detailsTask.execute(post);
                    firstTime = false;
                }
                else {
                    // firstTime is reset only by a successful response, so after this point any
                    // later failure also goes straight to the password dialog.
                    Utils.callPasswordDialogOrig(results.origPost, results.status, getThis(), this, li);
                    Utils.showProgress(mDetailsProgress, false);
                    if (mEd.building == null) {
                        mBuilding.setText(getString(R.string.no_connection));
                    }
                    detailsTask = null;
                }
            }

            @Override
            public void onCancel() {

            }
        };

        /**
         * Starts as an empty ExamDates so it is never null before the first bind; onBindViewHolder
         * replaces it.
         */
        ExamDates mEd = new ExamDates();
        /**
         * Finds the first returned entry with the same courseId and moed as the bound exam and
         * refreshes the card from it; with no match the card is left as it is.
         */
        private void expandHolderDetails(ArrayList<ExamDates> examDates) {
            for (ExamDates ed : examDates) {
                if (ed.courseId == mEd.courseId && ed.moed.equals(mEd.moed)) {
                    setBuildingText(ed);
                    setExamCardInfo(ed);
                    break;
                }
            }
        }

        /**
         * Always sets the building and room text. Visibility changes only while the card is open,
         * so a response reaching a closed card does not open it. A null building shows the
         * no-result text and leaves the room text unchanged.
         */
        public void setBuildingText(ExamDates ed) {
            if (ed.building != null) {
                mBuilding.setText(ed.building);
                mRoom.setText(ed.room);
                if (detailsIsOpen) {
                    mBuilding.setVisibility(View.VISIBLE);
                    mRoom.setVisibility(View.VISIBLE);
                    mNavBtn.setVisibility(View.VISIBLE);
                }
            }
            else {
                mBuilding.setText(getString(R.string.no_exam_building_result));
            }
        }
    }

    /**
     * Inside the anonymous listeners and handlers, this is the inner object, so they use this
     * method to get the activity as a Context.
     */
    private ExamDatesActivity getThis() {
        return this;
    }

    Spinner mYearSelector;
    Spinner mSemesterSelector;
    RecyclerView mRv;
    ExamDatesAdapter mAdapter;
    View mProgress;
    /**
     * Non-null while the exam list request or its retry is running; syncCoursesList starts nothing
     * while it is set.
     */
    ConnectionTask mRefreshList;

    /**
     * Request code for the calendar permission request, matched in onRequestPermissionsResult.
     */
    final int permissionForCalendar = 98;
    LoginInfo li;
    /**
     * Year shown in the year spinner and sent with requests; set from the stored value, the
     * spinner, or fillYearsSpinner's fallback.
     */
    String mYear = null;

    DownloadResponse examDatesDr = new DownloadResponse() {

        private boolean firstTime = true;

        @Override
        public void preProcessJSON(WebApiResult results) {
            try {
                results.preProcessObject = ExamDates.setExamsList(results.root);
            } catch (JSONException e) {
                results.exception = e;
            }
        }

        // Stores the year the server answered for as the current exams year, then saves the dates
        // under that year. It refills the year spinner so a new year appears, and rebuilds the
        // list, which reads that stored year. Any exception is swallowed, but the progress is
        // hidden and the request marker cleared either way.
        @Override
        public void getJsonResponse(WebApiResult results) {
            try {
                DrUtils.handleCookieInSecondTime(getThis(), li, results);
                DBManager dbm = new DBManager(getThis());
                if (results.preProcessObject != null) {
                    String year = results.root.getString("outYear");
                    dbm.insertGlobalValue(DBConsts.GLOBAL_ID_CURRENT_YEAR_EXAMS, -1, year);
                    dbm.insertExamDates((ArrayList<ExamDates>) results.preProcessObject, year);
                    fillYearsSpinner(dbm);
                    setAdapter();
                }
            }
            catch (Exception e) {
            }
            Utils.showProgress(mProgress, false);
            mRefreshList = null;
            firstTime = true;
        }

        @Override
        public void onError(WebApiResult results) {
            // first failure: retry once before asking for the password
            if (firstTime) {
                // The retry posts a body that LoginInfo rebuilds from the original request and
                // keeps mRefreshList set, so no other refresh starts meanwhile.
                String post = li.getPostParamFromOrigPost(results.origPost);
                mRefreshList = new ConnectionTask(examDatesDr);
                mRefreshList.execute(post);
            }
            else {
                // After the retry has failed, the password dialog is shown with the original
                // request, and the list falls back to whatever is stored.
                Utils.callPasswordDialogOrig(results.origPost, results.status, getThis(), this, li);
                Utils.showProgress(mProgress, false);
                setAdapter();
                mRefreshList = null;
            }
            // Set on both paths and reset only by a successful response, so once a retry has
            // failed, later errors skip the retry.
            firstTime = false;
        }

        @Override
        public void onCancel() {

        }

    };

}
